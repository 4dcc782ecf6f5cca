/*
 * Shows three toggles: troop messages, department messages and the new-message sound. Each toggle
 * starts from the value stored in SharePreferenceUtil, and every change is written back at once,
 * with no separate save step. One shared listener maps each checkbox id to its setter. Server
 * messages delivered through getMessage are ignored here.
 */
package com.garvazo.qtim;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.util.SharePreferenceUtil;
import com.garvazo.qtim.view.CustomCheckBox;

public class LoginSettingActivity extends BaseActivity{
	private CustomCheckBox troopMessageCheckBox;
	private CustomCheckBox departmentMessageCheckBox;
	private CustomCheckBox newMessageSoundCheckBox;
	private SharePreferenceUtil preferenceUtil;
	/**
	 * These three flags hold the values read once in onCreate and are not updated when the boxes
	 * change.
	 */
	private boolean receiveTroopMessage;
	private boolean receiveDepartmentMessage;
	private boolean soundNotify;
	
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ids other than the three checkboxes fall to default and change nothing.
				switch (buttonView.getId()) {
				case R.id.troopMessageCheckBox:
					preferenceUtil.setReceiveTroopMessage(isChecked);
					break;
				case R.id.departmentMessageCheckBox:
					preferenceUtil.setReceiveDepartmentMessage(isChecked);
					break;
				case R.id.newMessageSoundCheckBox:
					preferenceUtil.setSoundNotify(isChecked);
					break;

				default:
					break;
				}
			}
		};

	@Override
	public void getMessage(String msg) {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_setting);
		initView();
		setMiddleTextView(R.string.login_setting);
		setLeftTextView(R.string.login);
		// preferenceUtil must exist before any checkbox can fire the listener, because the
		// listener writes through it.
		preferenceUtil = new SharePreferenceUtil(this);
		troopMessageCheckBox = (CustomCheckBox) findViewById(R.id.troopMessageCheckBox);
		departmentMessageCheckBox = (CustomCheckBox) findViewById(R.id.departmentMessageCheckBox);
		newMessageSoundCheckBox = (CustomCheckBox) findViewById(R.id.newMessageSoundCheckBox);
		// The listeners are attached before the stored values are applied. If setChecked notifies
		// them, they write the same values straight back.
		troopMessageCheckBox.setOnCheckedChangeListener(listener);
		departmentMessageCheckBox.setOnCheckedChangeListener(listener);
		newMessageSoundCheckBox.setOnCheckedChangeListener(listener);
		
		receiveTroopMessage = preferenceUtil.getReceiveTroopMessage();
		receiveDepartmentMessage = preferenceUtil.getReceiveDepartmentMessage();
		soundNotify = preferenceUtil.getSoundNotify();
		troopMessageCheckBox.setChecked(receiveTroopMessage);
		departmentMessageCheckBox.setChecked(receiveDepartmentMessage);
		newMessageSoundCheckBox.setChecked(soundNotify);
	}

}
