/*
 * Base class for screens that share a title bar and the app's message broadcast. onCreate hides
 * the window title, takes the Client and its output thread from QTIMApplication, and registers
 * msgReceiver for "com.garvazo.message". Subclasses get each message through getMessage and call
 * initView after their layout is set. close() broadcasts an intent with no message, which makes
 * every registered BaseActivity finish.
 */
package com.garvazo.qtim.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garvazo.qtim.R;
import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.message.Client;
import com.garvazo.qtim.message.ClientOutputThread;

public abstract class BaseActivity extends Activity {

	protected QTIMApplication application;

	protected Client client;

	/**
	 * Null if the application had no Client when this screen was created; calling
	 * checkAndCreateClient again can fill it.
	 */
	protected ClientOutputThread out;

	protected TextView ivTitleNameTextView;

	protected TextView ivTitleBtnLeftTextView;

	protected TextView ivTitleBtnRightText;
	
	protected TextView ivTitleBtnLeftButtonTextView;
	
	protected LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the subclass sets its content view, because requestWindowFeature throws
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = getLayoutInflater();
		application = (QTIMApplication) getApplication();
		checkAndCreateClient();
		// Registered before the subclass sends its first request, so that no reply is missed.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garvazo.message");
		registerReceiver(msgReceiver, intentFilter);
	}

	/**
	 * Fills only the fields still missing, so repeat calls keep existing references and cost
	 * little.
	 */
	protected void checkAndCreateClient() {
		if (client == null) {
			client = application.getClient();
		}
		if (out == null && client!= null) {
			out = client.getClientOutputThread();
		}
	}

	/**
	 * The layout must contain all four ids; if any one is missing, attaching its listener throws
	 * NullPointerException.
	 */
	protected void initView() {
		ivTitleNameTextView = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnLeftTextView = (TextView) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRightText = (TextView) findViewById(R.id.ivTitleBtnRightText);
		ivTitleBtnLeftButtonTextView = (TextView) findViewById(R.id.ivTitleBtnLeftButton);
		ivTitleBtnLeftTextView.setOnClickListener(listener);
		ivTitleBtnRightText.setOnClickListener(listener);
		ivTitleBtnLeftButtonTextView.setOnClickListener(listener);
	}

	protected void setLeftTextView(String leftTextView) {
		ivTitleBtnLeftTextView.setText(leftTextView);
	}

	protected void setLeftTextView(int resId) {
		ivTitleBtnLeftTextView.setText(resId);
	}

	protected void setMiddleTextView(String middleTextView) {
		ivTitleNameTextView.setText(middleTextView);
	}

	protected void setMiddleTextView(int resId) {
		ivTitleNameTextView.setText(resId);
	}
	
	protected void setRightTextView(String middleTextView) {
		ivTitleBtnRightText.setText(middleTextView);
	}

	protected void setRightTextView(int resId) {
		ivTitleBtnRightText.setText(resId);
	}
	
	protected void setLeftButtonTextView(String leftButtonTextView) {
		ivTitleBtnLeftButtonTextView.setText(leftButtonTextView);
	}
	
	protected void setLeftButtonTextView(int resId) {
		ivTitleBtnLeftButtonTextView.setText(resId);
	}
	
	protected void setRightTextViewVisible(int visibility) {
		ivTitleBtnRightText.setVisibility(visibility);
	}
	
	protected void setLeftTextViewVisible(int visibility) {
		ivTitleBtnLeftTextView.setVisibility(visibility);
	}
	
	protected void setLeftButtonTextViewVisible(int visibility) {
		ivTitleBtnLeftButtonTextView.setVisibility(visibility);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The left text and the left button both finish the screen; the right text calls the
			// overridable hook.
			switch (v.getId()) {
			case R.id.ivTitleBtnLeft:
				BaseActivity.this.finish();
				break;
			case R.id.ivTitleBtnLeftButton:
			    BaseActivity.this.finish();
			    break;
			case R.id.ivTitleBtnRightText:
				handlerBtnRightTextView();
				break;
			}
		}
	};

	/**
	 * Does nothing by default; subclasses override it to react to the right title text.
	 */
	protected void handlerBtnRightTextView() {

	};
	
	/**
	 * Called on the main thread for every broadcast that carries a message, including ones meant
	 * for other screens.
	 */
	public abstract void getMessage(String message);
	
	public BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = (String) intent.getSerializableExtra("message");
			if (msg != null) {
				getMessage(msg);
			}else{
				// close() of another screen: this one closes too, without sending it on again.
				finish();
			}
		}
	};
	
	/**
	 * The broadcast also reaches this activity's own receiver, and QTIMApplication ignores it
	 * because it has no message.
	 */
	public void close() {
		Intent i = new Intent();
		i.setAction("com.garvazo.message");
		sendBroadcast(i);
		this.finish();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The receiver is released only here, so a screen in the background still gets messages
		// and close() broadcasts until it is destroyed.
		unregisterReceiver(msgReceiver);
	}

}
