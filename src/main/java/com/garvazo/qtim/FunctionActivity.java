/*
 * Settings screen that shows the logged-in user's name and presence and sends each tapped row to
 * its screen, to logout or to a contact sync with the server. All taps share one OnClickListener
 * that switches on the view id. Backup walks application.getContacts() on a worker thread and
 * queues one XML message per contact on the client's output thread, reporting the end through the
 * Handler. Restore sends one request, and each "restoreFriend" reply that reaches getMessage is
 * written as a new device contact through the ContentResolver. The output thread is read once in
 * onCreate, so both sync actions do nothing if it was null then.
 */
package com.garvazo.qtim;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.base.BaseActivity;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.bean.ContactInfo;
import com.garvazo.qtim.message.Client;
import com.garvazo.qtim.message.ClientOutputThread;
import com.garvazo.qtim.util.XMLUtils;

/**
 * 类说明：全局设置类（包括 帐户设置 消息推送设置 提示音震动设置）
 */
public class FunctionActivity extends BaseActivity {
	private RelativeLayout accountSettingLayout;
	private RelativeLayout my_profileLayout;
	private RelativeLayout notifypushsettingLayout;
	private RelativeLayout sound_and_vibrateLayout;
	private RelativeLayout aboutLayout;
	private Button logoutBtn;

	private ImageView stateIconImageView;
	private TextView nickTextView;
	private TextView statusTextView;
	
	private QTIMApplication application;

	private RelativeLayout tongxunlubeifenLayout;
	private RelativeLayout tongxunluhuanyuanLayout;
	
	private Client client;
	private ClientOutputThread out;
	
	/**
	 * What 0 is sent when a contact backup starts and 1 when it ends; the end is shown to the
	 * user.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;

			case 1:
				// Posted from the backup thread, but handled on the looper of the thread that
				// created this Handler, here the UI thread, so the Toast can be shown.
				Toast.makeText(FunctionActivity.this, "back contact success", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function);
		application = (QTIMApplication) getApplication();
		// client and out are read once here, and every later tap uses these same references.
		client = application.getClient();
		out = client.getClientOutputThread();
		initView();
		setLeftTextViewVisible(View.INVISIBLE);
		setRightTextViewVisible(View.INVISIBLE);
		setMiddleTextView(R.string.function);

		accountSettingLayout = (RelativeLayout) findViewById(R.id.accountSetting);
		accountSettingLayout.setOnClickListener(listener);
		
		my_profileLayout = (RelativeLayout) findViewById(R.id.my_profile);
		my_profileLayout.setOnClickListener(listener);
		
		
		notifypushsettingLayout = (RelativeLayout) findViewById(R.id.notifypushsetting);
		notifypushsettingLayout.setOnClickListener(listener);
		
		sound_and_vibrateLayout = (RelativeLayout) findViewById(R.id.sound_and_vibrate);
		sound_and_vibrateLayout.setOnClickListener(listener);
	
		
		aboutLayout = (RelativeLayout) findViewById(R.id.about);
		aboutLayout.setOnClickListener(listener);
		
		nickTextView = (TextView) findViewById(R.id.nick);
		// The name is set once; unlike the presence icon, it is not refreshed in onResume.
		nickTextView.setText(application.getLoginUser().getName());
		stateIconImageView = (ImageView) findViewById(R.id.statusIcon);
		statusTextView = (TextView) findViewById(R.id.status);
		updatestateIcon();
		
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(listener);
		
		tongxunlubeifenLayout = (RelativeLayout) findViewById(R.id.tongxunlubeifen);
		tongxunlubeifenLayout.setOnClickListener(listener);
		
		tongxunluhuanyuanLayout = (RelativeLayout) findViewById(R.id.tongxunluhuanyuan);
		tongxunluhuanyuanLayout.setOnClickListener(listener);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes presence each time the screen returns, so a state changed on another screen
		// shows here.
		if (stateIconImageView != null) {
			updatestateIcon();
		}
	}
	
	/**
	 * Sets the icon and the text together from the login user's state; an unknown state leaves
	 * both as they were.
	 */
	private void updatestateIcon() {
		int state = application.getLoginUser().getState();
		switch (state) {
		case Constants.USER_STATE_ONLINE:
			stateIconImageView
					.setImageResource(R.drawable.onlinestatus_online);
			statusTextView.setText(R.string.info_online);
			break;
		case Constants.USER_STATE_LEAVE:
			stateIconImageView.setImageResource(R.drawable.onlinestatus_leave);
			statusTextView.setText(R.string.info_away);
			break;
		case Constants.USER_STATE_HIDE:
			stateIconImageView
					.setImageResource(R.drawable.onlinestatus_invisible);
			statusTextView.setText(R.string.info_hide);
			break;

		default:
			break;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_profile:
				startActivity(new Intent(FunctionActivity.this, PersonProfileActivity.class));
				break;
			case R.id.logoutBtn:
				// Every open screen closes, then the login screen is shown.
				close();
				startActivity(new Intent(FunctionActivity.this, LoginActivity.class));
				break;
			case R.id.accountSetting:
				Intent accountSettingProfileIntent = new Intent(
						FunctionActivity.this, AccountSettingActivity.class);
				startActivity(accountSettingProfileIntent);
				break;
			case R.id.notifypushsetting:
				Intent notifypushSettingIntent = new Intent(
						FunctionActivity.this,
						NotifyPushSettingActivity.class);
				startActivity(notifypushSettingIntent);
				break;
			case R.id.sound_and_vibrate:
				Intent soundAndVibrateIntent = new Intent(
						FunctionActivity.this,
						SoundAndVibrateActivity.class);
				startActivity(soundAndVibrateIntent);
				break;
	
			case R.id.about:
				Intent aboutIntent = new Intent(FunctionActivity.this,
						AboutActivity.class);
				startActivity(aboutIntent);
				break;
				
			// Sends one backup message per contact, carrying only the first email and the first
			// phone, or "" when the list is empty. The sends are spaced 200 ms apart, so 50
			// contacts keep this loop running for about 10 s, on its own thread.
			case R.id.tongxunlubeifen:
				// What 0 has no visible effect in handleMessage.
				handler.sendEmptyMessage(0);
				if(out != null){
					new Thread() {
						public void run() {
							for(ContactInfo contactInfo :application.getContacts()){
								String msg = XMLUtils.createbackUpContactsXML(application.getSessionID(),
										contactInfo.getName(),
										contactInfo.getEmail().size()>0?contactInfo.getEmail().get(0).email:"",
										contactInfo.getPhoneList().size()>0?contactInfo.getPhoneList().get(0).number:"");
								// Each contact's XML is handed to the shared output thread, and
								// the sleep below spaces it from the next one.
								out.setMsg(msg);
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Sent after the last contact, and also at once when the contact list
							// is empty.
							handler.sendEmptyMessage(1);
						}
					}.start();
				}
				
				break;
			case R.id.tongxunluhuanyuan:
				// Restore only sends the request; the contacts arrive later as separate
				// restoreFriend replies handled in getMessage.
				if(out != null){
					String msg = XMLUtils.createHuanyuanContactsXML(application.getSessionID());
					out.setMsg(msg);
				}
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Handles incoming server XML; null or empty text is dropped, and only the restoreFriend
	 * command is acted on.
	 */
	@Override
	public void getMessage(String msg) {
		if(msg == null || "".equals(msg)){
			return;
		}
		String cmd = XMLUtils.getCMD(msg);
		Log.i("tag", "get restore Contacts==========================");
		if("restoreFriend".equals(cmd)){
			Log.i("tag", "insert Contacts===begin==================");
			// Each reply carries one contact, so restoring n contacts gives n inserts and n
			// Toasts.
			ContactInfo contactInfo = XMLUtils.getContactInfoResult(msg);
			insertContact(contactInfo);
		}
	}

	/**
	 * Creates an empty raw contact, takes its id from the returned URI, then adds name, phone and
	 * email data rows linked to it by raw_contact_id. Only the first phone and the first email are
	 * written, and a missing one is stored as an empty string rather than skipped.
	 */
	private void insertContact(ContactInfo contactInfo){
		ContentResolver resolver = getContentResolver(); 
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentValues values = new ContentValues();
		// parseId reads the trailing number of the returned URI; for example, a URI ending in
		// /raw_contacts/42 gives 42, and every data row below refers to that id.
		long id = ContentUris.parseId(resolver.insert(uri, values));
		uri = Uri.parse("content://com.android.contacts/data");
		//插入姓名
		values.put("raw_contact_id", id);
		// In a name row, data2 is the given-name column, so the whole name is stored there.
		values.put("data2", contactInfo.getName());
		values.put("mimetype", "vnd.android.cursor.item/name");  
		resolver.insert(uri, values);
		// values is reused for each row, so it is cleared to keep one row's columns out of the
		// next.
		values.clear();
		//插入手机号
		values.put("raw_contact_id", id);
		values.put("data1", contactInfo.getPhoneList().size()>0?contactInfo.getPhoneList().get(0).number:"");
		// In a phone row, data2 holds the type, and 2 marks the number as mobile.
		values.put("data2", "2");
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		resolver.insert(uri, values);
		values.clear();
		//插入邮箱
		values.put("raw_contact_id", id);
		values.put("data1", contactInfo.getEmail().size()>0?contactInfo.getEmail().get(0).email :"");
		// For an email row, type 1 marks the address as home.
		values.put("data2", "1");
		values.put("mimetype", "vnd.android.cursor.item/email_v2");
		
		resolver.insert(uri, values);
		Toast.makeText(this, "insert contact success", Toast.LENGTH_SHORT).show();
	}
	
	private boolean ifEmpty(String str) {
		if (str == null || str.length() == 0 || "".equals(str)
				|| "".equals(str.trim())) {
			return true;
		}
		return false;
	}
	
	private String formatPhoneNumber(String phone) {
		if (phone.startsWith("1")) {
			if (phone.length() == 1) {
				return phone;
			} else if (phone.length() > 1 && phone.length() < 5) {
				phone = phone.substring(0, 1) + "-"
						+ phone.substring(1, phone.length());
				return phone;
			} else if (phone.length() >= 5 && phone.length() < 8) {
				phone = phone.substring(0, 1) + "-" + phone.substring(1, 4)
						+ "-" + phone.substring(4, phone.length());
				return phone;
			} else if (phone.length() >= 8) {
				phone = phone.substring(0, 1) + "-" + phone.substring(1, 4)
						+ "-" + phone.substring(4, 7) + "-"
						+ phone.substring(7, phone.length());
				return phone;
			}
		} else {
			if (phone.length() <= 3) {
				return phone;
			} else if (phone.length() > 3 && phone.length() < 7) {
				phone = phone.substring(0, 3) + "-"
						+ phone.substring(3, phone.length());
				return phone;
			} else if (phone.length() >= 7) {
				phone = phone.substring(0, 3) + "-" + phone.substring(3, 6)
						+ "-" + phone.substring(6, phone.length());
				return phone;
			}
		}
		return "";
	}
}
