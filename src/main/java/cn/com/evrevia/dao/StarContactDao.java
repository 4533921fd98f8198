/*
 * Keeps one lazily created, process-wide handle on the local star-contact database and answers
 * whether a raw contact id has a row in star_contact_tb. close() releases the database and its
 * helper and clears the singleton, so the next getInstance() call opens a new connection.
 */
package cn.com.evrevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.callback.contacts.ContactsColumns;

import java.io.Closeable;

/**
 * @ClassName StarContactDao
 * @Description 本地数据库存储星标联系人
 */
public class StarContactDao implements Closeable {
	private Cursor cursor;
	private static StarContactDao instance;
	private SQLiteDatabase database;
	private StarContactDBHelper dbHelper;

	private StarContactDao() {
		dbHelper = new StarContactDBHelper(MyApplication.getAppContext());
		database = dbHelper.getReadableDatabase();
	}

	public synchronized static StarContactDao getInstance() {
		if (instance == null) {
			instance = new StarContactDao();
		}
		return instance;
	}

	/**
	 * Filters on the first column of ContactsColumns.projection equal to raw_contact. It returns
	 * true for one or more rows, and false when no row matches, when the cursor is null or when a
	 * SQLiteException is printed.
	 */
	public boolean hasStarContact(long raw_contact) {
		Cursor cursor = null;
		try {
			cursor = database.query("star_contact_tb",
					new String[] { ContactsColumns.projection[0] },
					ContactsColumns.projection[0] + "="
							+ String.valueOf(raw_contact), null, null, null,
					null);
			if (cursor == null) {
				return false;
			}
			int count = cursor.getCount();
			if (count > 0) {
				return true;
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	@Override
	public void close() {
		// The singleton is cleared only if it is this object, under the same class lock
		// getInstance holds, so a newer instance is never dropped.
		synchronized (StarContactDao.class) {
			if (instance == this) {
				instance = null;
			}
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

}
