/*
 * Shows the profile_person layout only. It ignores server messages and binds no data.
 */
package com.garvazo.qtim;

import android.os.Bundle;

import com.garvazo.qtim.base.BaseActivity;

/**
 * 个人信息
 * 
 */
public class PersonProfileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_person);
	}
	@Override
	public void getMessage(String msg) {
		
	}

}
