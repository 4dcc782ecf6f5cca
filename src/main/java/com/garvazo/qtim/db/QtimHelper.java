/*
 * Creates and opens the SQLite file qtim.db at schema version 1 and holds the column names it
 * shares with the DAOs. onCreate builds every table once, when the file does not yet exist. The
 * chartmessage and conversations tables are built from the constants below, so those constants fix
 * both the column names and the column order that the DAOs read by position. Each DAO constructs
 * its own instance of this helper.
 */
package com.garvazo.qtim.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QtimHelper extends SQLiteOpenHelper {
	/**
	 * Column names of chartmessage; id, messageType, relativeId and date reuse the same text as
	 * the conversations columns.
	 */
	public static final String COL_CHARTMESSAGE_ID = "id";
	public static final String COL_CHARTMESSAGE_MESSAGETYPE = "messageType";
	public static final String COL_CHARTMESSAGE_RELATIVEID = "relativeId";
	public static final String COL_CHARTMESSAGE_TYPE = "type";
	public static final String COL_CHARTMESSAGE_FROMUSERID = "fromUserId";
	public static final String COL_CHARTMESSAGE_TOEUSERID = "toUserId";
	public static final String COL_CHARTMESSAGE_FROMUSERNAME = "fromUserName";
	public static final String COL_CHARTMESSAGE_MESSAGE = "message";
	public static final String COL_CHARTMESSAGE_IS_MY_MESSAGE = "isMySendMessage";
	public static final String COL_CHARTMESSAGE_DATE = "date";

	/**
	 * Column names of conversations, in the order its CREATE TABLE uses.
	 */
	public static final String COL_COVERSATIONS_ID = "id";
	public static final String COL_COVERSATIONS_MESSAGETYPE = "messageType";
	public static final String COL_COVERSATIONS_RELATIVEID = "relativeId";
	public static final String COL_COVERSATIONS_RELATIVENAME = "relativeName";
	public static final String COL_COVERSATIONS_LASTMESSAGE = "last_message";
	public static final String COL_COVERSATIONS_DATE = "date";
	public static final String COL_COVERSATIONS_UNREADCNT = "unread_cnt";

	public QtimHelper(Context context) {
		// The null factory selects the default cursor; version 1 is written to the file once
		// onCreate succeeds.
		super(context, "qtim.db", null, 1);
	}

	/**
	 * 数据库首次创建时执行该方法，一般将创建表等初始化操作放在该方法中执行. 重写onCreate方法，调用execSQL方法创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside one transaction, so a failing statement aborts the
		// whole creation and no version is recorded.
		System.out.println("onCreate");
		// 部门表
		db.execSQL("CREATE TABLE department(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(20))");
		// 组表
		db.execSQL("CREATE TABLE groups(id INTEGER PRIMARY KEY AUTOINCREMENT,department INTEGER, name VARCHAR(20))");
		// 用户表
		db.execSQL("CREATE TABLE users(id INTEGER PRIMARY KEY AUTOINCREMENT,department INTEGER,group1 VARCHAR(20), name VARCHAR(20),email VARCHAR(20),state INTEGER)");
		// 常见部门
		db.execSQL("CREATE TABLE usualdepartment(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(20))");
		// 常联系人表
		db.execSQL("CREATE TABLE usualcontacts(id INTEGER PRIMARY KEY AUTOINCREMENT,department INTEGER, group1 VARCHAR(20),name VARCHAR(20))");
		// 新建联系人表
		db.execSQL("CREATE TABLE newcontacts(id INTEGER PRIMARY KEY AUTOINCREMENT,department INTEGER,group1 VARCHAR(20), name VARCHAR(20),email VARCHAR(20))");
		// Row ids keep the order in which contacts were added; userId holds the contact's user id.
		db.execSQL("ALTER TABLE newcontacts ADD COLUMN userId INTEGER");
		// 消息表
		db.execSQL("CREATE TABLE chartmessage(id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ COL_CHARTMESSAGE_MESSAGETYPE
				+ " INTEGER,"
				+ COL_CHARTMESSAGE_RELATIVEID
				+ " INTEGER,"
				+ COL_CHARTMESSAGE_TYPE
				+ " INTEGER, "
				+ COL_CHARTMESSAGE_FROMUSERID
				+ " INTEGER,"
				+ COL_CHARTMESSAGE_FROMUSERNAME
				+ " VARCHAR(20),"
				+ COL_CHARTMESSAGE_MESSAGE
				+ " VARCHAR(200),"
				+ COL_CHARTMESSAGE_IS_MY_MESSAGE
				+ " VARCHAR(1), "
				+ COL_CHARTMESSAGE_DATE
				+ " VARCHAR(200), "
				+ COL_CHARTMESSAGE_TOEUSERID + " INTEGER)");
		// This column order is what ConversationsDao.queryAll reads by index.
		db.execSQL("CREATE TABLE conversations(id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ COL_COVERSATIONS_MESSAGETYPE
				+ " INTEGER,"
				+ COL_COVERSATIONS_RELATIVEID
				+ " INTEGER,"
				+ COL_COVERSATIONS_RELATIVENAME
				+ " VARCHAR(20),"
				+ COL_COVERSATIONS_LASTMESSAGE
				+ " VARCHAR(200),"
				+ COL_COVERSATIONS_DATE
				+ " VARCHAR(200),"
				+ COL_COVERSATIONS_UNREADCNT
				+ " INTEGER)");
	}

	/**
	 * 数据库版本更新时执行该方法，一般用于修改表结构 。 重写onUpgrade方法，调用execSQL方法重构表
	 * 只有手机中的版本号比程序中的版本号低时才会执行该方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The constructor passes version 1, the same value onCreate leaves in the file, so this
		// runs only once that number is raised.
		System.out.println("onUpgrade");
		db.execSQL("ALTER TABLE person ADD balance INTEGER");
	}

}
