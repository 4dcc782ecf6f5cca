/*
 * Stand-in for the device's contacts database (authority com.android.contacts), which Robolectric
 * does not hold. It keeps what is inserted into raw_contacts and data in an in-memory SQLite
 * database and answers queries on data and data/phones, with contact_id and display_name joined in
 * as the real provider does. Tests and the start register it as the device's provider.
 */
package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {

	/**
	 * contact_id is just the raw contact's own id here; the real provider groups raw contacts into
	 * contacts that have ids of their own.
	 */
	private static final String DATA = "SELECT d.*, d.raw_contact_id AS contact_id, (SELECT COALESCE(n.data1, n.data2)"
			+ " FROM data n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = 'vnd.android.cursor.item/name')"
			+ " AS display_name FROM data d";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		return ContentUris.withAppendedId(uri, db.insert(table, "raw_contacts".equals(table) ? "deleted" : "data1", values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String view = DATA;
		if (uri.getPathSegments().size() > 1 && "phones".equals(uri.getPathSegments().get(1))) {
			view += " WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2'";
		}
		return db.query("(" + view + ")", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and returns 0, unlike the real provider.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Likewise updates nothing and returns 0.
		return 0;
	}
}
