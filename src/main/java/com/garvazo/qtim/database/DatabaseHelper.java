/*
 * Opens the app database through ORMLite and hands out the DAO for chat messages. Creating and
 * upgrading are passed to a new QtimHelper on the same SQLiteDatabase, so both helpers share one
 * schema definition. The version given here, 1, decides when onUpgrade runs for this helper.
 */
package com.garvazo.qtim.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garvazo.qtim.bean.Constants;
import com.garvazo.qtim.data.ChatMessageData;
import com.garvazo.qtim.db.QtimHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite's view of the app database qtim.db; the tables are QtimHelper's, whichever helper opens
 * the file first creates them.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private Context context;
	private Dao<ChatMessageData, Integer> chatMessageDataDao;

	public DatabaseHelper(Context context) {
		super(context, Constants.DBNAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		new QtimHelper(context).onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		new QtimHelper(context).onUpgrade(db, oldVersion, newVersion);
	}

	public Dao<ChatMessageData, Integer> getChatMessageDataDao() throws SQLException {
		if (chatMessageDataDao == null) {
			// The DAO is made on the first call and then reused. If getDao throws SQLException,
			// the field stays null and the next call tries again.
			chatMessageDataDao = getDao(ChatMessageData.class);
		}
		return chatMessageDataDao;
	}
}
