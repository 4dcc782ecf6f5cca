/*
 * Make the dialog with createDialog, which sets its layout. setMessage looks up dialogText in that
 * layout, so a dialog built with the bare constructor has no such view and setMessage fails on it.
 */
package com.garvazo.qtim.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garvazo.qtim.R;

/**
 * A waiting dialog with a message, on layout custom_progress_dialog.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context, int theme) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, theme);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.dialogText)).setText(message);
	}
}
