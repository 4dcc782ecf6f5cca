/*
 * Collects the app's shared constants: server host, port and command names, contact-list and group
 * command names, login and presence codes, database and preference file names, a notification id,
 * and numeric codes for message kinds and content types. As static final primitives and strings
 * they are inlined into each class that reads them, so a changed value takes effect only after
 * those classes are recompiled.
 */
package com.garvazo.qtim.bean;

public class Constants 
{
	//服务器相关常量
	public static final String ACTION = "com.garvazo.message";
	/**
	 * Host and port the client is built against; nothing in this class lets them change at
	 * runtime.
	 */
	public static final String SERVER_IP = "chat-server.example";
	public static final int SERVER_PORT = 8088;
	public static final String LOGINCMD = "login";
	public static final String REQTYPE = "req";
	public static final String RSPTYPE = "rsp";
	public static final String SENDMSGCMD = "sendMsg";
	public static final String FETCHMSGCMD = "fetchMsg";
	public static final String USER_STATE_CMD = "getTrackedFriend";
	public static final String RESTOREFRIEND = "restoreFriend";
	public static final String ADD_TRACKED_CMD = "addTracked";
	public static final String SAVE_USER = "saveUser";
	public static final String IP_PORT = "ipPort";
	
	//通讯录相关
	public static final String DEPARTCMD = "depart";
	public static final String DEPARTMEMBERCMD = "departMember";
	
	//群相关
	public static final String GROUPCMD ="group";
	public static final String GROUPMEMBERCMD ="groupMember";
	public static final String GROUPMSGCMD = "groupMsg";
	public static final String FETCH_GROUP_MSG_CMD = "fetchGroupMsg";
	
	public static final int LOGINSUCCESS = 1;
	public static final int REGISTER_FAIL = 0;
	
	/**
	 * Presence codes in the 300s, separate from UserState's STATE_OFFLINE 0 and STATE_ONLINE 1, so
	 * a state value must be read against the set it came from.
	 */
	public static final int USER_STATE_ONLINE = 301;
	public static final int USER_STATE_LEAVE = 302;
	public static final int USER_STATE_HIDE = 303;
	
	public static final String BACKKEY_ACTION = "com.way.backKey";
	
	//数据库名称
	public static final String DBNAME = "qtim.db";
	
	public static final int NOTIFY_ID = 0x0911;
	
	
	//保存应用信息部分
	public static final String SHAREPREFERENCEFILE = "qtim";
	
	public static final String MSGKEY = "message";
	
	//消息类型
	public static final int MESSAGETYPE_USER = 200;
	/**
	 * Conversation kinds 200 and 201 lie outside the 100 to 108 range of the content-type codes
	 * below, so the two sets never share a value.
	 */
	public static final int MESSAGETYPE_TROOP = 201;
	//返回消息类型
	public static final int TYPE_TEXT = 100;
	public static final int TYPE_IMAGE = 102;
	public static final int TYPE_AUDIO = 104;
	// 系统消息，群名称更改，群成员增加，群成员减少
	public static final int TYPE_SYSTEM_MESSAGE = 105;
	public static final int TYPE_SYSTEMAUTOREPLY = 103;
	public static final int TYPE_BROADCAST = 106; 
	public static final int TYPE_LOGIN = 107;
	public static final int TYPE_LOGOUT = 108;
	}
