/*
 * Android service that turns friend online and offline state messages into a short-lived
 * status-bar notice. msgReceiver takes the raw message string from a broadcast's message extra.
 * getMessage parses getTrackedFriend messages into UserState entries and hands them, with the
 * department list cached in the application, to handleStateMessage. That method matches state user
 * ids against every department's users and posts one notification per match under a single id, so
 * each replaces the last. A background thread then cancels it one second later. onStartCommand
 * returns START_STICKY, so the system may restart the service after killing it.
 */
package com.garvazo.qtim.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.garvazo.qtim.R;
import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.bean.Department;
import com.garvazo.qtim.bean.DepartmentResult;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.bean.UserState;
import com.garvazo.qtim.util.XMLUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifyUsersStateService extends Service {

	private static final String TAG = "NotifyUsersStateService";
	/**
	 * Re-read from the application on each getTrackedFriend message, so a later load of the
	 * departments is picked up.
	 */
	private DepartmentResult mDepartments;
	public class LocalBinder extends Binder {
		NotifyUsersStateService getService() {
			return NotifyUsersStateService.this;
		}
	}

	// Unique Identification Number for the Notification.
	// We use it on Notification start, and to cancel it.

	// Notification表示状态栏通知
	private NotificationManager mNM;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * A single fixed id: each state notice replaces the previous one, and cancelNotification
	 * removes whichever is showing.
	 */
	private static final int NOTIFICATION_ID = 264252;
	// 定时器的时间间隔

	private static final int TIME_INTERVAL = 1000;

	/**
	 * Reads the extra as Serializable; a String put with putExtra is Serializable, so this matches
	 * the string GetMsgService broadcasts.
	 */
	public BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = (String) intent.getSerializableExtra("message");
			if (msg != null) {
				getMessage(msg);
			}
		}
	};

	protected void getMessage(String msg) {
		// Null or empty messages are ignored, and of the rest only the getTrackedFriend command is
		// handled.
		if (msg == null || "".equals(msg)) {

		} else {
			Log.i("tag", "msg=====" + msg);
			String cmd = XMLUtils.getCMD(msg);
			
			 if ("getTrackedFriend".equals(cmd)) {
				ArrayList<UserState> stateArray = XMLUtils.parseUserState(msg);
				if (stateArray == null) {
					return;
				}
				// The departments that the contacts tab loaded into the application. Without them no
				// user can be matched, so the states are dropped.
				mDepartments = ((QTIMApplication) getApplication()).getDepartmentResult();
				if(mDepartments != null)
					handleStateMessage(mDepartments,stateArray);
			} 
		}
	}

	/**
	 * For each state, every user of every department is compared by id, so a user listed in two
	 * departments produces two notices. The cancel is scheduled even when nothing matched.
	 */
	protected void handleStateMessage(DepartmentResult departmentResult,
			ArrayList<UserState> stateArray) {
		if (stateArray != null && departmentResult != null) {
			for (int k = 0; k < stateArray.size(); k++) {
				List<Department> departments = departmentResult.getDepartments();
				for (int i = 0; i < departments.size(); i++) {
					List<User> users = departments.get(i).getUsers();
					for (int j = 0; j < users.size(); j++) {
						User user = users.get(j);
						if (user.getId() == stateArray.get(k).getUserId()) {
							showNotification(user.getName(), stateArray.get(k).getUserState());
						}
					}
				}
			}
		}
		
		// Runs after all notices are posted, so the last one stays for about one second.
		cancelNotification();
	}

	/**
	 * Ticker text is set only for online (您的好友X上线了, your friend X came online) or offline (下线了,
	 * went offline); any other state posts a notice with no ticker.
	 */
	protected void showNotification(String userName, int state) {
		Notification notification = new Notification();
		notification.icon = R.drawable.notification_icon;
		if(state == UserState.STATE_ONLINE)
			notification.tickerText = "您的好友"+userName+"上线了";
		else if(state == UserState.STATE_OFFLINE)
			notification.tickerText = "您的好友"+userName+"下线了";
		mNM.notify(NOTIFICATION_ID, notification);
     
}

	/**
	 * 通知停留1秒后消失
	 */
	public void cancelNotification() {
		// Sleeps on its own thread so the caller is not blocked; an interrupt only ends the wait
		// early, and the cancel still runs.
		new Thread() {
			@Override
			public void run() {

				try {
					sleep(TIME_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mNM.cancel(NOTIFICATION_ID);
			}

		}.start();

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "-----------------onBind()");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "-----------------onCreate()");

		// Get the Notification Manager
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "-----------------onDestroy()");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("NotifyUsersStateService", "onStartCommand start id " + startId
				+ ": " + intent);
		return Service.START_STICKY;
	}

}
