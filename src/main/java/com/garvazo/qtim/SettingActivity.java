/*
 * Sets no content view and ignores server messages, so it shows an empty screen.
 */
package com.garvazo.qtim;

import android.os.Bundle;

import com.garvazo.qtim.base.BaseActivity;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void getMessage(String msg) {

	}

}
