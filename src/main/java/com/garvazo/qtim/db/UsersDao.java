/*
 * Stores and reads user rows in the users table, opening and closing the database on each call.
 * insert keeps the caller's id. The read methods map columns by position and skip group1 at index
 * 2, which is neither written nor read here.
 */
package com.garvazo.qtim.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvazo.qtim.bean.User;

import java.util.ArrayList;
import java.util.List;

public class UsersDao {
	private QtimHelper helper;

	public UsersDao(Context context) {
		helper = new QtimHelper(context);
	}

	/**
	 * 保存人员
	 * 
	 * @param p
	 * @return 返回-1表示添加失败，否则成功。
	 */
	public long insert(User p) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The id comes from the caller instead of AUTOINCREMENT, so inserting an id that already
		// exists breaks the primary key and insert returns -1.
		values.put("id", p.getId());
		values.put("department", p.getDepartmentId());
		values.put("state", p.getState());
		values.put("email", p.getEmail());
		values.put("name", p.getName());
		long result = db.insert("users", "id", values);
		db.close();
		return result;
	}
	

	/**
	 * 删除一个人员
	 * 
	 * @param id
	 * @return 返回影响的行数
	 */
	public int delete(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int result = db.delete("users", "id=?", new String[] { id + "" });
		db.close();
		return result;
	}

	/**
	 * 根据id查询人员
	 * 
	 * @param id
	 * @return 无结果则返回null
	 */
	public User query(int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The int id goes into the selection directly; when no row matches, the result stays null.
		Cursor cursor = db.query("users", null, "id=" + id, null, null,
				null, null);
		User user = null;
		if (cursor.moveToNext()) {
			user = new User();
			// Index 2 is group1, which is not mapped; name, email and state sit at 3, 4 and 5.
			user.setId(cursor.getInt(0));
			user.setDepartmentId(cursor.getInt(1));
			user.setName(cursor.getString(3));
			user.setEmail(cursor.getString(4));
			user.setState(cursor.getInt(5));
		}
		cursor.close();
		db.close();
		return user;
	}

	/**
	 * 查询所有人员
	 * 
	 * @return 人员列表
	 */
	public List<User> queryAll() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("users", null, null, null, null, null,null);
		List<User> persons = new ArrayList<User>();
		while (cursor.moveToNext()) {
			User p = new User();
			// Same column positions as in query.
			p.setId(cursor.getInt(0));
			p.setDepartmentId(cursor.getInt(1));
			p.setName(cursor.getString(3));
			p.setEmail(cursor.getString(4));
			p.setState(cursor.getInt(5));
			persons.add(p);
		}
		cursor.close();
		db.close();
		return persons;
	}

}
