/*
 * Shows the about layout with the title bar set: the about string in the middle, the function
 * string on the left and the right text hidden; server messages are ignored here.
 */
package com.garvazo.qtim;

import android.os.Bundle;
import android.view.View;

import com.garvazo.qtim.base.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initView();
		setMiddleTextView(R.string.about);
		setLeftTextView(R.string.function);
		setRightTextViewVisible(View.INVISIBLE);
	}

	@Override
	public void getMessage(String msg) {
	}
}
