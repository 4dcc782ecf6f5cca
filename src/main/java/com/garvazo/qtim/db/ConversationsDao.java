/*
 * Manages conversation summaries in the conversations table: the last message, its date and an
 * unread count, looked up by the pair of relativeId and messageType. hasExisted tests whether a
 * pair has a row, insert adds one, update(ConversationData) adds to the stored unread count and
 * the four-argument update resets it to zero. queryAll reads every row for display with a fixed
 * icon. Each method opens and closes the database on its own, and nothing here keeps a pair
 * unique; updates touch every matching row.
 */
package com.garvazo.qtim.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvazo.qtim.R;
import com.garvazo.qtim.data.ConversationData;

import java.util.ArrayList;
import java.util.List;

public class ConversationsDao {

	private QtimHelper helper;

	public ConversationsDao(Context context) {
		helper = new QtimHelper(context);
	}

	/**
	 * 保存对话信息
	 * 
	 * @param conversationData
	 * @return 返回-1表示添加失败，否则成功。
	 */
	public long insert(ConversationData conversationData) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The conversation type is stored in the messageType column, the same column name the chat
		// message table uses.
		values.put("messageType", conversationData.getConversationType());
		values.put("relativeId", conversationData.getRelativeId());
		values.put("relativeName", conversationData.getRelativeName());
		values.put("last_message", conversationData.getLastMessage());
		values.put("date", conversationData.getDate());
		values.put("unread_cnt", conversationData.getUnReadCnt());
		long result = db.insert("conversations",
				QtimHelper.COL_COVERSATIONS_ID, values);
		db.close();
		return result;
	}

	/**
	 * 更新对话信息，未读数在原有基础上累加
	 * 
	 * @param conversationData
	 */
	public void update(ConversationData conversationData) {
		// Reads the stored unread count first, in its own open and close cycle, separate from the
		// write that follows.
		SQLiteDatabase rdb = helper.getReadableDatabase();
		Cursor cursor = rdb.query("conversations",
				new String[] { QtimHelper.COL_COVERSATIONS_UNREADCNT },
				QtimHelper.COL_COVERSATIONS_RELATIVEID + "=? AND "
						+ QtimHelper.COL_COVERSATIONS_MESSAGETYPE + "=?",
				new String[] { conversationData.getRelativeId() + "",
						conversationData.getConversationType() + "" }, null,
				null, null);
		// A row for this relativeId and type must already exist (hasExisted tells), because getInt
		// reads the one requested column right after this move.
		cursor.moveToNext();
		int count = cursor.getInt(0);
		cursor.close();
		rdb.close();

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("last_message", conversationData.getLastMessage());
		values.put("date", conversationData.getDate());
		// The incoming count is added to the stored one: a stored 3 plus an incoming 2 writes 5.
		values.put("unread_cnt", conversationData.getUnReadCnt() + count);

		// Every row with this relativeId and messageType gets the new values; relativeName and id
		// are left as they are.
		db.update("conversations", values,
				QtimHelper.COL_COVERSATIONS_RELATIVEID + "=? AND "
						+ QtimHelper.COL_COVERSATIONS_MESSAGETYPE + "=?",
				new String[] { conversationData.getRelativeId() + "",
						conversationData.getConversationType() + "" });
		db.close();
	}

	/**
	 * 更新对话的最后一条消息和日期，并将未读数清零
	 * 
	 * @param relativeId
	 *            对话关联Id
	 * @param conversationType
	 *            对话类型
	 * @param lastMessage
	 *            最后一条消息
	 * @param date
	 *            输入日期
	 */
	public void update(int relativeId, int conversationType, String lastMessage,
			String date) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("last_message", lastMessage);
		values.put("date", date);
		// Overwrites the count with 0 instead of adding to it as update(ConversationData) does.
		values.put("unread_cnt", 0);

		db.update("conversations", values,
				QtimHelper.COL_COVERSATIONS_RELATIVEID + "=? AND "
						+ QtimHelper.COL_COVERSATIONS_MESSAGETYPE + "=?",
				new String[] { relativeId + "", conversationType + "" });
		db.close();
	}

	/**
	 * 判断对话信息是否存在
	 * 
	 * @param relativeId
	 *            对话关联Id
	 * @param conversationType
	 *            对话类型
	 */
	public boolean hasExisted(int relativeId, int conversationType) {
		boolean isExisted;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("conversations", null,
				QtimHelper.COL_COVERSATIONS_RELATIVEID + "=? AND "
						+ QtimHelper.COL_COVERSATIONS_MESSAGETYPE + "=?",
				new String[] { relativeId + "", conversationType + "" }, null,
				null, null);

		// moveToFirst is false only on an empty cursor, so any matching row makes the result true.
		if (!cursor.moveToFirst())
			isExisted = false;
		else
			isExisted = true;
		cursor.close();
		db.close();
		return isExisted;
	}

	/**
	 * 删除一个对话
	 * 
	 * @param id
	 * @return 返回影响的行数
	 */
	public int delete(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes by the row's own id, not by the relativeId and type pair the other methods use.
		int result = db.delete("conversations", QtimHelper.COL_COVERSATIONS_ID
				+ "=?", new String[] { id + "" });
		db.close();
		return result;
	}

	/**
	 * GetAllConversations
	 */
	public List<ConversationData> queryAll() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("conversations", null, null, null, null, null,
				null);
		List<ConversationData> conversations = new ArrayList<ConversationData>();
		while (cursor.moveToNext()) {
			ConversationData c = new ConversationData();
			// Positions follow the CREATE TABLE order: id, messageType, relativeId, relativeName,
			// last_message, date, unread_cnt.
			c.setId(cursor.getInt(0));
			c.setConversationType(cursor.getInt(1));
			c.setRelativeId(cursor.getInt(2));
			c.setRelativeName(cursor.getString(3));
			c.setLastMessage(cursor.getString(4));
			c.setDate(cursor.getString(5));
			c.setUnReadCnt(cursor.getInt(6));
			// The icon is not stored in the table; every conversation gets the same drawable.
			c.setConversationIconId(R.drawable.icon);
			conversations.add(c);
		}
		cursor.close();
		db.close();
		return conversations;
	}

}
