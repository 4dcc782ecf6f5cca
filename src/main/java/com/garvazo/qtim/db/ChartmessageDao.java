/*
 * Stores and reads chat messages in the chartmessage table created by QtimHelper. Each method gets
 * the database from this DAO's own helper, runs one insert, delete or query, and closes the
 * database before returning, so no connection is held between calls. The two query methods map
 * cursor columns by position, so they depend on the column order in the CREATE TABLE statement:
 * id, messageType, relativeId, type, fromUserId, fromUserName, message, isMySendMessage, date,
 * toUserId.
 */
package com.garvazo.qtim.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvazo.qtim.data.ChatMessageData;

import java.util.ArrayList;
import java.util.List;

public class ChartmessageDao {
	/**
	 * Helper owned by this DAO; every method opens its database through it.
	 */
	private QtimHelper helper;

	public ChartmessageDao(Context context) {
		helper = new QtimHelper(context);
	}

	/**
	 * 保存消息
	 * 
	 * @param msg
	 * @return 返回-1表示添加失败，否则成功。
	 */
	public long insert(ChatMessageData msg) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", msg.getType());
		values.put("messageType", msg.getMessageType());
		values.put("relativeId", msg.getRelativeId());
		values.put("fromUserId", msg.getFromUserId());
		values.put("fromUserName", msg.getFromUserName());
		values.put("toUserId", msg.getToUserId());
		values.put("message", msg.getMessage());
		// The message time is kept in the date column and comes back through setDate in the query
		// methods.
		values.put("date", msg.getMessageTime());
		// The sender flag is stored as the text "1" or "0" to fit the VARCHAR(1) column; the
		// queries turn it back into a boolean by comparing with "1".
		values.put("isMySendMessage", msg.isMySendMessage() ? "1" : "0");
		// The id is not put in values, so AUTOINCREMENT assigns it, and the returned row id is
		// that new id.
		long result = db.insert("chartmessage", QtimHelper.COL_CHARTMESSAGE_ID,
				values);
		db.close();
		return result;
	}

	/**
	 * 删除一个消息
	 * 
	 * @param id
	 * @return 返回影响的行数
	 */
	public int delete(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = db.delete("chartmessage", QtimHelper.COL_CHARTMESSAGE_ID
				+ "=?", new String[] { id + "" });
		db.close();
		return result;
	}

	/**
	 * 获得聊天记录
	 * 
	 * @return 聊天记录列表
	 */
	public List<ChatMessageData> query(int relativeId, int conversationType) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Selects one conversation's history, meaning rows whose relativeId and messageType both
		// match; relativeId 5 and type 1 bind as "5" and "1". No ORDER BY is given.
		Cursor cursor = db.query("chartmessage", null,
				QtimHelper.COL_CHARTMESSAGE_RELATIVEID + "=? AND "
						+ QtimHelper.COL_CHARTMESSAGE_MESSAGETYPE + "=?",
				new String[] { relativeId + "", conversationType + "" }, null,
				null, null);
		List<ChatMessageData> persons = new ArrayList<ChatMessageData>();
		while (cursor.moveToNext()) {
			ChatMessageData msg = new ChatMessageData();
			// Indexes follow the table's column order, so adding or reordering columns in
			// QtimHelper shifts every read below.
			msg.setId(cursor.getInt(0));
			msg.setMessageType(cursor.getInt(1));
			msg.setRelativeId(cursor.getInt(2));
			msg.setType(cursor.getInt(3));
			msg.setFromUserId(cursor.getInt(4));
			msg.setFromUserName(cursor.getString(5));
			msg.setMessage(cursor.getString(6));
			msg.setMySendMessage(cursor.getString(7).equals("1"));
			msg.setDate(cursor.getString(8));
			msg.setToUserId(cursor.getInt(9));

			persons.add(msg);
		}
		cursor.close();
		db.close();
		return persons;
	}
	
	/**
	 * 获得所有聊天记录
	 */
	public List<ChatMessageData> queryAll() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("chartmessage", null, null, null, null, null,
				null);
		List<ChatMessageData> persons = new ArrayList<ChatMessageData>();
		while (cursor.moveToNext()) {
			ChatMessageData msg = new ChatMessageData();
			msg.setId(cursor.getInt(0));
			msg.setMessageType(cursor.getInt(1));
			msg.setRelativeId(cursor.getInt(2));
			msg.setType(cursor.getInt(3));
			msg.setFromUserId(cursor.getInt(4));
			msg.setFromUserName(cursor.getString(5));
			msg.setMessage(cursor.getString(6));
			// The constant-first comparison turns a null flag into false.
			msg.setMySendMessage("1".equals(cursor.getString(7)));
			msg.setDate(cursor.getString(8));
			msg.setToUserId(cursor.getInt(9));
			persons.add(msg);
		}
		cursor.close();
		db.close();
		return persons;
	}
}
