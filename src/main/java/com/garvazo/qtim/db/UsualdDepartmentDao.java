/*
 * Every method here works on the department table, with the same statements as DepartmentDao: add
 * a name, delete or rename by id, look up one row, list all rows or one page of rows, or hand an
 * open cursor to an adapter. Each call gets the database from this DAO's own QtimHelper and closes
 * it before returning, apart from queryAllCursor.
 */
package com.garvazo.qtim.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvazo.qtim.bean.Department;

import java.util.ArrayList;
import java.util.List;

public class UsualdDepartmentDao {

	/**
	 * Helper owned by this DAO; all database access goes through it.
	 */
	private QtimHelper helper;

	public UsualdDepartmentDao(Context context) {
		helper = new QtimHelper(context);
	}

	/**
	 * 保存部门
	 * 
	 * @param p
	 * @return 返回-1表示添加失败，否则成功。
	 */
	public long insert(Department p) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", p.getDepartmentName());
		// Only name is written to department; AUTOINCREMENT assigns the id returned as the row id.
		long result = db.insert("department", "id", values);
		db.close();
		return result;
	}

	/**
	 * 删除一个部门
	 * 
	 * @param id
	 * @return 返回影响的行数
	 */
	public int delete(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returns the count of deleted rows, 0 when the id is absent.
		int result = db.delete("department", "id=?", new String[] { id + "" });
		db.close();
		return result;
	}

	/**
	 * 更新部门名称
	 * 
	 * @param p
	 * @return 返回影响的行数
	 */
	public int update(Department p) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", p.getDepartmentName());
		// Updates by id; a department whose id matches no row changes nothing and yields 0.
		int result = db.update("department", values, "id=?",
				new String[] { p.getDepartmentId() + "" });
		db.close();
		return result;
	}

	/**
	 * 根据id查询部门
	 * 
	 * @param id
	 * @return 无结果则返回null
	 */
	public Department query(int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Selects name alone, so the id is copied from the argument; no match leaves the result
		// null.
		Cursor cursor = db.query("department", new String[] { "name" },
				"id=?", new String[] { id + "" }, null, null, null);
		Department p = null;
		if (cursor.moveToNext()) {
			p = new Department();
			p.setDepartmentId(id);
			// getColumnIndex looks the column up by name, so column order does not matter here.
			p.setDepartmentName(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		db.close();
		return p;
	}

	/**
	 * 查询所有部门
	 * 
	 * @return 部门列表
	 */
	public List<Department> queryAll() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("department", null, null, null, null, null,
				null);
		List<Department> persons = new ArrayList<Department>();
		while (cursor.moveToNext()) {
			Department p = new Department();
			// Position 0 is id and position 1 is name.
			p.setDepartmentId(cursor.getInt(0));
			p.setDepartmentName(cursor.getString(1));
			persons.add(p);
		}
		cursor.close();
		db.close();
		return persons;
	}

	/**
	 * 分页查询
	 * 
	 * @param pageNum
	 *            第几页
	 * @param pageSize
	 *            每页大小
	 * @return 部门列表
	 */
	public List<Department> queryPage(int pageNum, int pageSize) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The limit string is "offset,count" with 1-based pages: pageNum 4 and pageSize 20 give
		// "60,20", rows 61 to 80.
		Cursor cursor = db.query("department", null, null, null, null, null,
				null, (pageNum - 1) * pageSize + "," + pageSize);
		List<Department> persons = new ArrayList<Department>();
		while (cursor.moveToNext()) {
			Department p = new Department();
			p.setDepartmentId(cursor.getInt(0));
			p.setDepartmentName(cursor.getString(1));
			persons.add(p);
		}
		cursor.close();
		db.close();
		return persons;
	}

	/**
	 * 查询所有部门，以 Cursor 形式返回（要求 主键字段名 必须为： _id）
	 * 
	 * @return Cursor
	 */
	public Cursor queryAllCursor() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The id column is renamed _id as CursorAdapter expects; the database stays open for the
		// cursor, which the caller closes.
		Cursor cursor = db.query("department", new String[] { "id _id", "name" },
				null, null, null, null, null);
		return cursor;
	}
}
