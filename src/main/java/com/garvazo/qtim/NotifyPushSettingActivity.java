/*
 * Shows a single toggle for receiving troop messages. The toggle starts from the stored
 * SharePreferenceUtil value, and every change is saved at once. Server messages are ignored.
 */
package com.garvazo.qtim;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.util.SharePreferenceUtil;
import com.garvazo.qtim.view.CustomCheckBox;

/**
 * 通知（推送）设置
 *
 */
public class NotifyPushSettingActivity extends BaseActivity {

	private CustomCheckBox troopMessageCheckBox;
	private SharePreferenceUtil preferenceUtil;
	private boolean receiveTroopMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifypushsetting);
		initView();
		setMiddleTextView(R.string.set_push);
		setLeftTextView(R.string.function);
		preferenceUtil = new SharePreferenceUtil(this);
		troopMessageCheckBox = (CustomCheckBox) findViewById(R.id.troopMessageCheckBox);
		receiveTroopMessage = preferenceUtil.getReceiveTroopMessage();
		// The stored value is applied before the listener is attached, so this initial setChecked
		// writes nothing back.
		troopMessageCheckBox.setChecked(receiveTroopMessage);
		troopMessageCheckBox.setOnCheckedChangeListener(listener);
	}
	/**
	 * As a field initializer, this listener exists from construction, before onCreate attaches it.
	 * It relies on preferenceUtil having been set in onCreate first.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
			preferenceUtil.setReceiveTroopMessage(isChecked);
		}
	};
	
	@Override
	public void getMessage(String msg) {
		
	}

}
