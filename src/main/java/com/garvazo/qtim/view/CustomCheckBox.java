/*
 * Adds nothing to CheckBox; the two-argument constructor is the one layout inflation calls.
 */
package com.garvazo.qtim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The check box of the settings rows.
 */
public class CustomCheckBox extends CheckBox {

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
