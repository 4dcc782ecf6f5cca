/*
 * Settings screen for sound and vibration notifications. It reads three stored values through
 * SharePreferenceUtil when created and shows them as two checkbox states, the visibility of the
 * sound-type panel, and which of two marker images is shown. After that, each checkbox toggle or
 * sound-type row tap writes its new value straight back through preferenceUtil. The cached fields
 * are only used to set up the first view state.
 */
package com.garvazo.qtim;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.util.SharePreferenceUtil;
import com.garvazo.qtim.view.CustomCheckBox;

public class SoundAndVibrateActivity extends BaseActivity{
	
	private SharePreferenceUtil preferenceUtil;
	private CustomCheckBox soundCheckBox;
	private CustomCheckBox vibrateCheckBox;
	
	private LinearLayout soundTypeLayout;
	private LinearLayout type1LinearLayout;
	private RelativeLayout type2RelativeLayout;
	private ImageView type1ImageView;
	private ImageView type2ImageView;
	
	/**
	 * These three fields are read once in onCreate to set the initial view state. Later changes
	 * bypass them and go to preferenceUtil directly.
	 */
	private boolean soundNotify;
	private boolean vibrateNotify;
	private int soundType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_and_vibrate);
		initView();
		setMiddleTextView(R.string.sound_and_vibrate);
		setLeftTextView(R.string.function);
		// preferenceUtil and soundTypeLayout are both in place before the checkbox listener is
		// attached and setChecked is called. Any change event that setChecked raises can then run
		// the listener without hitting a null field.
		preferenceUtil = new SharePreferenceUtil(SoundAndVibrateActivity.this);
		soundType = preferenceUtil.getSoundType();
		soundNotify = preferenceUtil.getSoundNotify();
		vibrateNotify = preferenceUtil.getVibrateNotify();
		soundCheckBox = (CustomCheckBox)findViewById(R.id.soundSetting);
		soundTypeLayout = (LinearLayout)findViewById(R.id.sound_type);
		soundCheckBox.setOnCheckedChangeListener(listener);
		soundCheckBox.setChecked(soundNotify);
		vibrateCheckBox = (CustomCheckBox)findViewById(R.id.vibrateSetting);
		vibrateCheckBox.setOnCheckedChangeListener(listener);
		vibrateCheckBox.setChecked(vibrateNotify);
		type1LinearLayout =(LinearLayout)findViewById(R.id.type1);
		type2RelativeLayout = (RelativeLayout)findViewById(R.id.type2);
		// INVISIBLE keeps the panel's space in the layout. Unchecking sound later in the listener
		// uses GONE, which collapses it instead.
		if(soundNotify){
			soundTypeLayout.setVisibility(View.VISIBLE);
		}else{
			soundTypeLayout.setVisibility(View.INVISIBLE);
		}
		type1ImageView = (ImageView)findViewById(R.id.imageview1);
		type2ImageView = (ImageView)findViewById(R.id.imageview2);
		// A stored value of 1 marks the first row. Any other value, 2 or otherwise, marks the
		// second row.
		if(1 == soundType){
			type1ImageView.setVisibility(View.VISIBLE);
			type2ImageView.setVisibility(View.INVISIBLE);
		}else{
			type1ImageView.setVisibility(View.INVISIBLE);
			type2ImageView.setVisibility(View.VISIBLE);
		}
		type1LinearLayout.setOnClickListener(clickListener);
		type2RelativeLayout.setOnClickListener(clickListener);
	}

	/**
	 * Dispatches on the toggled view's id. The sound toggle both shows or hides the sound-type
	 * panel and persists the flag. The vibrate toggle only persists its flag.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
			case R.id.soundSetting:
				if(isChecked){
					soundTypeLayout.setVisibility(View.VISIBLE);
					preferenceUtil.setSoundNotify(true);
				}else{
					soundTypeLayout.setVisibility(View.GONE);
					preferenceUtil.setSoundNotify(false);
				}
				break;
			case R.id.vibrateSetting:
				if(isChecked){
					preferenceUtil.setVibrateNotify(true);
				}else{
					preferenceUtil.setVibrateNotify(false);
				}
				break;
			}
		}
	};
	
	/**
	 * The two rows behave as a two-way choice. A tap swaps which marker image is visible and
	 * stores 1 or 2, the same values the check in onCreate uses to pick the initial marker.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.type1:
				type1ImageView.setVisibility(View.VISIBLE);
				type2ImageView.setVisibility(View.INVISIBLE);
				preferenceUtil.setSoundType(1);
				break;
			case R.id.type2:
				type1ImageView.setVisibility(View.INVISIBLE);
				type2ImageView.setVisibility(View.VISIBLE);
				preferenceUtil.setSoundType(2);
				break;

			default:
				break;
			}
			
		}
	};
	/**
	 * Overrides a BaseActivity hook; this screen does nothing with the message.
	 */
	@Override
	public void getMessage(String message) {
		
	}

}
