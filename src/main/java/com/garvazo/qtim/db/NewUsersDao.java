/*
 * Keeps the recent-contacts list in SQLite through QtimHelper. Each method opens the database,
 * does one operation and closes it, so nothing stays open between calls. Rows are matched by
 * userId, not by the row id.
 */
package com.garvazo.qtim.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvazo.qtim.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the newcontacts table (recent contacts), whose columns in order are id,
 * department, group1, name, email, userId; ids grow with each insert, userId is the user's id.
 */
public class NewUsersDao {
	private QtimHelper helper;

	public NewUsersDao(Context context) {
		helper = new QtimHelper(context);
	}

	/**
	 * 保存最近联系人; a contact already kept moves to the newest row.
	 * 
	 * @return 返回-1表示添加失败，否则成功。
	 */
	public long insert(User p) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting any row for this user first means insert never leaves two rows with the same
		// userId.
		db.delete("newcontacts", "userId=?", new String[] { p.getId() + "" });
		ContentValues values = new ContentValues();
		values.put("userId", p.getId());
		values.put("department", p.getDepartmentId());
		values.put("email", p.getEmail());
		values.put("name", p.getName());
		// The nullColumnHack 'id' matters only when values is empty, which it never is here.
		long result = db.insert("newcontacts", "id", values);
		db.close();
		return result;
	}

	/**
	 * 删除一个最近联系人
	 * 
	 * @return 返回影响的行数
	 */
	public int delete(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = db.delete("newcontacts", "userId=?", new String[] { id + "" });
		db.close();
		return result;
	}

	/**
	 * 查询所有最近联系人
	 */
	public List<User> queryAll() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
		Cursor cursor = db.query("newcontacts", null, null, null, null, null, null);
		List<User> persons = new ArrayList<User>();
		while (cursor.moveToNext()) {
			User p = new User();
			// The indexes follow the table's column order: 5 is userId, 1 department, 3 name and 4
			// email; group1, at 2, is skipped.
			p.setId(cursor.getInt(5));
			p.setDepartmentId(cursor.getInt(1));
			p.setName(cursor.getString(3));
			p.setEmail(cursor.getString(4));
			persons.add(p);
		}
		cursor.close();
		db.close();
		return persons;
	}
}
