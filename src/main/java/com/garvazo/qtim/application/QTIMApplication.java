/*
 * Holds the app-wide session state and starts the message service when the process starts.
 * onCreate builds the Client, the recent-conversation list and its adapter, registers msgReceiver
 * for the "com.garvazo.message" broadcast, and starts and binds GetMsgService. Each broadcast
 * carrying a "message" string goes to handleMessage. For a "getTrackedFriend" command, once a
 * DepartmentResult has been set, it posts an online or offline notification per known user, and a
 * ClearNotifyThread removes each one after TIME_INTERVAL ms. Other classes share login, session
 * and client values through the getters and setters, and the static accessors serve the instance
 * saved in onCreate.
 */
package com.garvazo.qtim.application;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import com.garvazo.qtim.R;
import com.garvazo.qtim.adapter.CustomConversationAdapter;
import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.bean.ContactInfo;
import com.garvazo.qtim.bean.DepartmentResult;
import com.garvazo.qtim.bean.User;
import com.garvazo.qtim.bean.UserState;
import com.garvazo.qtim.data.ConversationData;
import com.garvazo.qtim.db.UsersDao;
import com.garvazo.qtim.message.Client;
import com.garvazo.qtim.message.service.GetMsgService;
import com.garvazo.qtim.util.XMLUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QTIMApplication extends Application {

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected, so callers of
	 * getMsgService must handle null.
	 */
	private GetMsgService mGetMsgService;
	
	public GetMsgService getMsgService(){
		return mGetMsgService;
	}
	
    /**
     * Listens on the same action as BaseActivity; intents without a "message" extra, such as those
     * sent by close(), are ignored here.
     */
    public BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = (String) intent.getSerializableExtra("message");
			if(msg!=null){
				handleMessage(msg);
			}
		}
	};
	
	private ServiceConnection mConnection = new ServiceConnection(){
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            Log.v(TAG,"onServiceConnected()");
            // The binder must be a GetMsgService.LocalBinder or this cast throws
            // ClassCastException.
            mGetMsgService = ((GetMsgService.LocalBinder)service).getService();
            mGetMsgService.setApplicationForeground();
        }

        public void onServiceDisconnected(ComponentName className) {
            mGetMsgService = null;
        }
    };
	
	/**
	 * Only the "getTrackedFriend" command is acted on; empty strings and every other command drop
	 * out without effect.
	 */
	protected void handleMessage(String msg) {
		if(msg==null || "".equals(msg))return;
		Log.i("tag","msg====="+msg);
		String cmd = XMLUtils.getCMD(msg);
		if("getTrackedFriend".equals(cmd)){
			ArrayList<UserState> stateArray = XMLUtils.parseUserState(msg);
			// States are dropped, not queued, if setDepartmentResult has not been called yet.
			if(stateArray!=null && mDepartmentResult!=null){
				handleStateMessage(mDepartmentResult,stateArray);
			}
		}
	}
	
	/**
	 * Looks up each state's user id in the local UsersDao, and ids with no stored user get no
	 * notification. departmentResult is only null-checked, never read.
	 */
	protected void handleStateMessage(DepartmentResult departmentResult, ArrayList<UserState> stateArray) {
		UsersDao usersDao = new UsersDao(this);
		if(stateArray!=null && departmentResult!=null){
			for(int k=0;k<stateArray.size();k++){
				User user = usersDao.query(stateArray.get(k).getUserId());
				if(user!=null){
					//send notification to bar
					showNotification(stateArray.get(k).getUserId(), user.getName(), stateArray.get(k).getUserState());
				}
			}
		}else{
			return;
		}
	}
	
	/**
	 * The notification id is id + NOTIFICATION_ID, so user 5 gets 8017. A repeat for the same user
	 * replaces the earlier notification, while different users stack. A state other than
	 * STATE_ONLINE or STATE_OFFLINE leaves tickerText unset.
	 */
	public void showNotification(int id,String userName,int state) {  
		
        Notification notification = new Notification();  
        if(state == UserState.STATE_ONLINE){ 
        	notification.tickerText = "您的好友" + userName + "上线了";  
        }else if(state == UserState.STATE_OFFLINE){
        	notification.tickerText = "您的好友" + userName + "下线了";
        }
        long when = System.currentTimeMillis();  
        notification.when = when;
        notification.icon = R.drawable.notification_icon;  
        notification.defaults = Notification.DEFAULT_SOUND;
        // recoverBuilder turns the fields set above into a Builder so a title and text can be
        // added; both are the same fixed strings for every user.
        notification = Notification.Builder.recoverBuilder(this, notification)
        		.setContentTitle("hello qtim").setContentText("qtim content").build();
        mNM.notify(id + NOTIFICATION_ID, notification);
        // Schedules removal of this exact id after TIME_INTERVAL (3000 ms).
        cancelNotification(TIME_INTERVAL,id + NOTIFICATION_ID);
    } 
	
	//取消显示消息通知
    public void cancelNotification(int timeGap, int msgId) {
		// Each call starts its own thread, so a burst of state changes starts one sleeping thread
		// per notification.
		ClearNotifyThread cThread = new ClearNotifyThread(msgId, timeGap);
		cThread.start();
	}
	
	//取消通知线程
	private class ClearNotifyThread extends Thread {

		/**
		 * Id to cancel and delay in milliseconds; both stay 0 unless set, and a 0 delay cancels at
		 * once.
		 */
		private int mNfId = 0;
		private int mTimeGap = 0;
		
		public ClearNotifyThread() {

		}
		
		public ClearNotifyThread(int id, int time) {
			mNfId = id;
			mTimeGap = time;
		}
		
		public void setId(int id) {
			mNfId = id;
		}
		
		public void setTimeGap(int time) {
			mTimeGap = time;
		}
		
		@Override
		public void run() {
			try {
				// If interrupted, the thread skips the rest of the wait and still cancels, only
				// earlier.
				sleep(mTimeGap);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Uses the NotificationManager fetched in onCreate, the same one showNotification
			// posts through.
			mNM.cancel(mNfId);
		}
	}
	
	
	private static final String TAG = "QTIMApplication";
	//userId
	private String userId;
	//groupId
	private String groupId;
	//收藏的联系人
	private List<ContactInfo> contactInfos;
	//deviceId
	private String deviceId;
	private DepartmentResult mDepartmentResult;
	private NotificationManager mNM;
	/**
	 * Offset added to user ids to form notification ids.
	 */
	private static final int NOTIFICATION_ID = 8012;
	
	/**
	 * Milliseconds a friend-state notification stays before ClearNotifyThread cancels it.
	 */
	private static final int TIME_INTERVAL = 3000;
	
	public void setDepartmentResult(DepartmentResult dResult){
		mDepartmentResult = dResult;
		
	}

	public DepartmentResult getDepartmentResult(){
		return mDepartmentResult;
	}
	
    public String getUserId_2() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
	
	public String getDeviceId_2() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
	
	//bast的url 
    private String BastUrl;
    
    public String getBastUrl() {
        return BastUrl;
    }

    public void setBastUrl(String BastUrl) {
        this.BastUrl = BastUrl;
    }
	
	//设置设备编号
    private String deviceSerial;
    
    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }


	
    /**
     * The same list object is handed to the adapter in onCreate. A list set through
     * setmRecentConversationList reaches the adapter only on the next addConversation.
     */
    private LinkedList<ConversationData> mRecentConversationList; // 用于存放最近消息记录
	
	/**
	 * Set in onCreate; before then getAppContext returns null and getAppResources throws
	 * NullPointerException.
	 */
	private static QTIMApplication instance;
	
	public LinkedList<ConversationData> getmRecentConversationList() {
		return mRecentConversationList;
	}

	public void setmRecentConversationList(
			LinkedList<ConversationData> mRecentConversationList) {
		this.mRecentConversationList = mRecentConversationList;
	}

	private CustomConversationAdapter conversationAdapter;
	
	public CustomConversationAdapter getConversationAdapter() {
		return conversationAdapter;
	}

	public void setConversationAdapter(CustomConversationAdapter conversationAdapter) {
		this.conversationAdapter = conversationAdapter;
	}
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so that the static accessors already work for objects created later in this
		// method.
		instance = this;
		// One Client is created per process here; setClient can replace it, and isClientStart
		// stays false until setClientStart is called.
		client = new Client("im-server.example",Constants.SERVER_PORT);
		mRecentConversationList = new LinkedList<ConversationData>();
		// The adapter holds the very list stored in mRecentConversationList, so appends show up in
		// it.
		conversationAdapter = new CustomConversationAdapter(
				getApplicationContext(), mRecentConversationList);
		
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garvazo.message");
        // The receiver is registered before the service is started, so broadcasts the service
        // sends once running can reach handleMessage.
        registerReceiver(msgReceiver, intentFilter);
        
        Intent msgServiceIntent = new Intent(this,GetMsgService.class);
        // Starting the service as well as binding it keeps it running even after an unbind;
        // BIND_AUTO_CREATE creates it if needed.
        startService(msgServiceIntent);
        bindService(msgServiceIntent,mConnection,Context.BIND_AUTO_CREATE);
		
	}
	
	/**
	 * Appends to the end and passes the same list back to the adapter so it refreshes.
	 */
	public void addConversation(ConversationData conversation){
		mRecentConversationList.add(conversation);
		conversationAdapter.setDataList(mRecentConversationList);
	}
	
	@Override
	public void onTerminate() {
		Log.v(TAG,"onTerminate()");
        unregisterReceiver(msgReceiver);
        
		super.onTerminate();
	}

	/**
	 * Static, so its value is not tied to onCreate and is shared by every caller.
	 */
	private static String serviceIp;

	public static String getServiceIp() {
		return serviceIp;
	}

	public static void setServiceIp(String serviceip) {
		serviceIp = serviceip;
	}

	public static Context getAppContext() {
		return instance;
	}

	public static Resources getAppResources() {
		return instance.getResources();
	}

	public String getNameSpace() {
		return nameSpace;
	}
	
	public String getSessionID() {
        return sessionID;
    }

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	private String nameSpace;

	private String sessionID;
	
	private String username;

	private String password;

	private User loginUser;
	
	public User getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(User loginUser) {
		this.loginUser = loginUser;
	}

	private Client client;

	private boolean isClientStart;

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public boolean isClientStart() {
		return isClientStart;
	}

	public void setClientStart(boolean isClientStart) {
		this.isClientStart = isClientStart;
	}
	
	/**
	 * Separate from mNM, which showNotification uses; it stays null until setmNotificationManager
	 * is called.
	 */
	private NotificationManager mNotificationManager;
	public NotificationManager getmNotificationManager() {
        return mNotificationManager;
    }

    public void setmNotificationManager(NotificationManager mNotificationManager) {
        this.mNotificationManager = mNotificationManager;
    }
    
    
    // 最近消息记录的新消息的条数
	private int newMsgNum = 0;

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}
	
	/**
	 * Only changed through setRecentNum; starts at 0.
	 */
	private int recentNum = 0;

	public int getRecentNum() {
		return recentNum;
	}

	public void setRecentNum(int recentNum) {
		this.recentNum = recentNum;
	}
	
	public void setContacts(List<ContactInfo> contactInfos){
		this.contactInfos = contactInfos;
	}
	
	public List<ContactInfo> getContacts(){
		return this.contactInfos;
	}
	
	
}
