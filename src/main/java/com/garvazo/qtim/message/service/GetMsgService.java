/*
 * Android service that starts the application's shared Client on a background thread and installs
 * a listener on its input thread. Each fetchMsg or fetchGroupMsg message is parsed into a
 * conversation and a list of chat messages. The conversation is inserted or updated, and the
 * messages are inserted into the local databases. Depending on mNotififyFlag, the service then
 * plays a sound or posts a status-bar notification. Every message, whatever its command, is then
 * rebroadcast inside the app under the action com.garvazo.message. Bound components reach the
 * service through LocalBinder and switch the flag with setApplicationBackground and
 * setApplicationForeground. onDestroy cancels the notification, stops both client threads if the
 * connection started, and releases the player.
 */
package com.garvazo.qtim.message.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.garvazo.qtim.ChatActivity;
import com.garvazo.qtim.R;
import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.data.ChatMessageData;
import com.garvazo.qtim.data.ConversationData;
import com.garvazo.qtim.db.ChartmessageDao;
import com.garvazo.qtim.db.ConversationsDao;
import com.garvazo.qtim.db.UsersDao;
import com.garvazo.qtim.message.Client;
import com.garvazo.qtim.message.ClientInputThread;
import com.garvazo.qtim.message.ClientOutputThread;
import com.garvazo.qtim.message.MessageListener;
import com.garvazo.qtim.util.XMLUtils;

import java.util.ArrayList;

/**
 * service服务 实时接收聊天消息
 */
public class GetMsgService extends Service
{

	/**
	 * Returned from onBind; a bound component calls getService to reach this instance and its flag
	 * setters.
	 */
	public class LocalBinder extends Binder
	{
		public GetMsgService getService()
		{
			return GetMsgService.this;
		}
	}

	private static final int MSG = 1;
	private static final String TAG = "GetMsgService";

	/**
	 * Holds the result of client.start(), written on the worker thread; onDestroy stops the client
	 * threads only when it is true.
	 */
	private boolean isStart = false;
	private Client client;
	// about notification
	private Context mContext = this;
	private boolean registered = false;

	/**
	 * Plays the message sound; created in onCreate, restarted by playSound and released in
	 * onDestroy.
	 */
	private MediaPlayer mp = null;

	private QTIMApplication application;

	/**
	 * True means background mode, where incoming chat messages raise a notification; false means
	 * foreground, where only the sound plays. It starts true.
	 */
	private boolean mNotififyFlag = true;

	private NotificationManager mNM;// 声明通知工具类
	private Notification mNotification;

	/**
	 * Shows a toast saying QTIM has moved to the background, then calls setMsgNotification;
	 * onDestroy unregisters it only when registered is true.
	 */
	private BroadcastReceiver backKeyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, "QTIM进入后台运行", Toast.LENGTH_SHORT).show();
			setMsgNotification();
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	private final IBinder mBinder = new GetMsgService.LocalBinder();

	/**
	 * Called when the app goes to the background; later incoming messages produce status-bar
	 * notifications instead of the bare sound.
	 */
	public void setApplicationBackground() {
		Log.v(TAG, "setApplicationBackground() mNotififyFlag=true");
		mNotififyFlag = true;
	}

	/**
	 * Foreground counterpart: incoming chat messages only play the sound and post no notification.
	 */
	public void setApplicationForeground() {
		Log.v(TAG, "setApplicationBackground() mNotififyFlag=false");
		mNotififyFlag = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "-----------------onBind()");
		return mBinder;
	}

	/**
	 * Only fetches the shared Client here; the connection is started later in onStart. The player
	 * is prepared from the raw classic resource.
	 */
	public void onCreate() {
		super.onCreate();
		application = (QTIMApplication) getApplicationContext();
		client = application.getClient();// 获得链接对象
		mp = MediaPlayer.create(this, R.raw.classic);
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);// 获取通知管理器
	}

	private void setMsgNotification() {
	}

	/**
	 * A sound that is already playing starts again from its beginning; an IllegalStateException
	 * from start is only logged.
	 */
	public void playSound() {
		if (mp != null && mp.isPlaying()) {
			mp.seekTo(0);
		}
		try {
			mp.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建通知
	 */
	public void showNotification(ChatMessageData chatmessage) {
		// A null message, which the listener passes when a batch held no user message from another
		// party, posts nothing.
		if (chatmessage != null) {
			UsersDao udao = new UsersDao(getApplicationContext());
			// The sender is looked up in the local users table; an unknown sender is shown as 陌生人
			// (stranger).
			User user = udao.query(chatmessage.getFromUserId());
			String userName = null;
			if (user == null) {
				userName = "陌生人";
			} else {
				userName = user.getName();
			}
			String tickerText = userName + ":" + chatmessage.getMessage();
			
			// Fields are set on a bare Notification first, then passed to
			// Notification.Builder.recoverBuilder, which rebuilds a builder from them so that the
			// title, text and tap intent can be added.
			Notification notification = new Notification();
			
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = tickerText;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();

			// Points the notification sound at the same raw classic resource the MediaPlayer uses.
			notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.classic);
			
			// An unknown sender gets a placeholder User carrying only the sender id and the
			// stranger name, so ChatActivity still receives a fromuser extra.
			if (user == null ) {
				user = new User();
				user.setId(chatmessage.getFromUserId());
				user.setName("陌生人");
			}
			Intent notificationIntent = new Intent(this, ChatActivity.class);
			notificationIntent.putExtra("fromuser", user);
			// If ChatActivity is already in the task, the activities above it are cleared and it
			// is brought forward instead of stacking a new copy.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The latest sender replaces the extras of an earlier notification's intent.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification = Notification.Builder.recoverBuilder(mContext, notification)
					.setContentTitle(userName).setContentText(chatmessage.getMessage())
					.setContentIntent(contentIntent).build();
			Log.v(TAG, "--------------send notify " + tickerText);
			// A fixed id, so each new message replaces the previous notification; onDestroy
			// cancels the same id.
			mNM.notify(R.string.message_notification_id, notification);

		}

	}

	/**
	 * Each call starts a new thread that calls client.start() and installs a fresh listener on the
	 * input thread.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// 启动后就开始接收消息
		new Thread(new Runnable() {

			@Override
			public void run() {
				isStart = client.start(); // 可以去掉这个变量，直接在client判断
				// Publishes the connection result on the application so other components can check
				// whether the client is running.
				application.setClientStart(isStart);
				Log.i("tag", "application.setClientStart(isStart)====="
						+ isStart);
				// 开起输入信息线程，接收服务器发送过来的信息
				if (isStart) {

					// Each message from the input thread is handled by the listener below: it is
					// parsed, stored, notified and then rebroadcast, in that order.
					ClientInputThread in = client.getClientInputThread();
					if (in != null) {
						in.setMessageListener(new MessageListener() {

							@Override
							public void Message(String msg) {
								// Only fetchMsg and fetchGroupMsg are parsed; any other command
								// leaves conversationData and chatList null, so nothing is stored
								// and only the final broadcast happens.
								String cmd = XMLUtils.getCMD(msg);
								ConversationData conversationData = null;
								ArrayList<ChatMessageData> chatList = null;
								if (cmd.equals("fetchMsg")) {
									Log.v(TAG, "FETCHMSGCMD msg=" + msg);

									// In the foreground only the sound plays; in the background
									// the notification carries its own sound instead.
									if (!mNotififyFlag) {
										playSound();
									}
									conversationData = XMLUtils
											.getConversationInfoFC(msg);
									// The relative id is the other party. When the session user is
									// the sender it is the receiver, otherwise the sender.
									// Example: with session 7, a message from 7 to 12 and a
									// message from 12 to 7 both give relative id 12.
									if (application
											.getSessionID()
											.equals(conversationData
													.getFromUserId() + "")) {
										conversationData
												.setRelativeId(conversationData
														.getToUserId());
									} else {
										conversationData
												.setRelativeId(conversationData
														.getFromUserId());
									}

									chatList = XMLUtils.getChatMessageList(msg);
								} else if (cmd.equals("fetchGroupMsg")) {
									Log.v(TAG, "FETCH_GROUP_MSG_CMD msg=" + msg);
									if (!mNotififyFlag) {
										playSound();
									}
									conversationData = XMLUtils
											.getConversationInfoFG(msg);
									// For group messages the relative id is always the message's
									// toUserId, whoever sent it.
									conversationData
											.setRelativeId(conversationData
													.getToUserId());
									chatList = XMLUtils
											.getChatMessageListFG(msg);

								}
								// Ends up as the last user-type message in the batch sent by
								// someone other than the session user; it stays null if there is
								// none.
								ChatMessageData notifyMessage = null;
								if (conversationData != null) {
									ConversationsDao conDao = new ConversationsDao(
											getApplicationContext());
									UsersDao udao = new UsersDao(
											getApplicationContext());
									// Looks up the relative party in the users table; for a troop
									// conversation the result is not used for the name.
									User user = udao.query(conversationData
											.getRelativeId());
									// A group conversation is named after the group, which the
									// message itself carries.
									if (conversationData.getConversationType() == Constants.MESSAGETYPE_TROOP) {
									} else if (user == null) {
										conversationData
												.setRelativeName("陌生人");
									} else {
										conversationData.setRelativeName(user
												.getName());
									}
									// Insert or update keyed by relative id and conversation type,
									// so each party keeps one conversation row per type.
									if (conDao.hasExisted(
											conversationData.getRelativeId(),
											conversationData
													.getConversationType())) {
										// update
										conDao.update(conversationData);
									} else {
										// insert
										conDao.insert(conversationData);
									}

								}
								if (chatList != null) {
									ChartmessageDao messageDao = new ChartmessageDao(
											getApplicationContext());
									Log.v(TAG, "ChartmessageDao chatList.size()="
											+ chatList.size());

									for (int i = 0; i < chatList.size(); i++) {
										ChatMessageData chatMessageData = chatList
												.get(i);
										// Only user-type messages get their direction and relative
										// id set here; other types are stored as parsed.
										if (chatMessageData.getMessageType() == Constants.MESSAGETYPE_USER) {
											if (application
													.getSessionID()
													.equals(chatMessageData
															.getFromUserId() + "")) {
												// 本人发送的消息
												chatMessageData
														.setMySendMessage(true);
												chatMessageData
														.setRelativeId(chatMessageData
																.getToUserId());
											} else {
												// 对方回复的消息
												chatMessageData
														.setMySendMessage(false);
												chatMessageData
														.setRelativeId(chatMessageData
																.getFromUserId());
												// The sender name is the relative name resolved for
												// the conversation above.
												chatMessageData.setFromUserName(conversationData.getRelativeName());
												notifyMessage = chatMessageData;
											}
										}
										// Each message in the list is inserted, including the ones
										// the session user sent.
										messageDao.insert(chatMessageData);
									}
								}
								// Background mode posts a notification for notifyMessage;
								// showNotification ignores a null message.
								if (mNotififyFlag) {
									showNotification(notifyMessage);
								}
								// The raw XML is rebroadcast for every command and limited to this
								// app's package; receivers such as msgReceiver in
								// NotifyUsersStateService read it from the message extra.
								Intent broadCast = new Intent();
								broadCast.setAction("com.garvazo.message");
								broadCast.setPackage(getPackageName());
								broadCast.putExtra("message", msg);
								GetMsgService.this.sendBroadcast(broadCast);
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Cancels the message notification. If the connection started, it tells both client threads to
	 * stop through setStart(false). The player is released last.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		if (mNM != null) {
			mNM.cancel(R.string.message_notification_id);
		}
		if (isStart) {
			ClientOutputThread out = client.getClientOutputThread();
			out.setStart(false);
			ClientInputThread in = client.getClientInputThread();
			in.setStart(false);
		}
		// the receiver is only unregistered if it was registered
		if (registered) {
			unregisterReceiver(backKeyReceiver);
		}
		if (mp != null)
			mp.release();
	}
}
