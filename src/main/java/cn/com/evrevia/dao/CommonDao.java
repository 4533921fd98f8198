/*
 * Shared data access over the comon_db database from ComonHelper: inserts, updates, deletes,
 * existence checks, raw SQL, a held cursor query, and a reflective row-to-object mapper. One
 * writable database is opened in the constructor and every operation first checks it is still
 * open. close shuts the held cursor, database and helper and clears the singleton, so later
 * getInstance calls reopen.
 */
package cn.com.evrevia.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import cn.com.evrevia.app.MyApplication;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/***
 * 业务通用性dao接口
 */

public class CommonDao implements Closeable {

	private ComonHelper helper;
	private SQLiteDatabase database;
	/**
	 * Cursor handed out by query; this object owns it and closes it on the next query or on close.
	 */
	private Cursor cursor;
	
	private Handler handler;

	public CommonDao() {
		helper = new ComonHelper(MyApplication.getAppContext());
		// Opens, or creates via ComonHelper.onCreate, the database once per instance.
		database = helper.getWritableDatabase();
	}

	private static CommonDao instance = null;

	/**
	 * Lazily creates the shared instance; close clears it when it is this one.
	 */
	public static final CommonDao getInstance() {
		if (instance == null) {
			instance = new CommonDao();
		}
		return instance;
	}

	/**
	 * Returns 0 when the database is closed or the insert throws; otherwise the result of
	 * SQLiteDatabase.insert, which is -1 on failure.
	 */
	public Long insert(String tableName, ContentValues cValues) {
		Long L = 0L;
		if (database.isOpen()) {
			try {
				L = database.insert(tableName, null, cValues);
			} catch (Exception e) {
				
			}
		}
		return L;
	}

	/**
	 * True when the raw query returns at least one row; SQL errors and a closed database both give
	 * false. The cursor is always closed before returning.
	 */
	public boolean rawQueryExists(String sql, String[] selectionArgs) {
		boolean isExits = false;
		Cursor cursor = null;
		if (database.isOpen()) {
			try {
				cursor = database.rawQuery(sql, selectionArgs);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						isExits = true;
					}
				}
			} catch (SQLException e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return isExits;
	}

	/**
	 * Same as rawQueryExists but builds the query from table, selection and arguments, selecting
	 * all columns.
	 */
	public boolean queryExists(String tableName, String selection,
			String[] args) {
		boolean isExits = false;
		Cursor cursor = null;
		if (database.isOpen()) {
			try {
				cursor = database.query(tableName, null, selection, args,
						null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						isExits = true;
					}
				}
			} catch (SQLException e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return isExits;
	}

	/**
	 * Returns the number of rows changed, or 0 if the database is closed; SQL errors propagate to
	 * the caller.
	 */
	public int update(String tableName, ContentValues cValues,
			String whereClause, String[] whereArgs) {
		int L = 0;
		if (database.isOpen()) {
			L = database.update(tableName, cValues, whereClause, whereArgs);
		}
		return L;
	}

	public int delete(String tableName, String whereClause, String[] whereArgs) {
		int L = 0;
		if (database.isOpen()) {
			L = database.delete(tableName, whereClause, whereArgs);
		}
		return L;
	}

	public void execSql(String sql, String[] whereArgs) {
		if (database.isOpen()) {
			database.execSQL(sql, whereArgs);
		}
	}

	/**
	 * Closes the cursor returned by the previous call before opening a new one, so a caller must
	 * finish with one result before querying again. Returns null when the database is closed.
	 */
	public Cursor query(Handler handler,String tableName, String selection,
			String[] selectionArgs, String[] columns, String orderBy)
			throws Exception {
		Cursor cursor = null;
		if (database.isOpen()) {
			if(this.cursor != null){
				this.cursor.close();
				this.cursor = null;
			}
			
			this.handler = handler;
			this.cursor = database.query(tableName, columns, selection,
					selectionArgs, null, null, orderBy);
			cursor = this.cursor; 
		}
		return cursor;
	}

	/**
	 * Maps each result row to a new instance of tClass, which needs a public no-argument
	 * constructor. Every column is read as a string and passed to setFieldValue under its column
	 * name, so a column named age calls setAge. Returns an empty list when there are no rows or
	 * the database is closed.
	 */
	public <T> List<T> queryList(String sql, String[] selectionArgs,
			Class tClass) throws Exception {
		
		List<T> mList = new ArrayList<T>();
		if (database.isOpen()) {
			Cursor _cursor = database.rawQuery(sql, selectionArgs);
			if (_cursor != null) {
				try {
					if (_cursor.getCount() > 0 && _cursor.moveToFirst()) {
						String[] names = _cursor.getColumnNames();
						do {
							T t = (T) tClass.newInstance();
							int size = names.length;
							for (int i = 0; i < size; i++) {
								setFieldValue(
										t,
										names[i],
										_cursor.getString(_cursor
												.getColumnIndex(names[i])));
							}
							mList.add(t);
						} while (_cursor.moveToNext());
					}
				} finally {
					if (_cursor != null) {
						_cursor.close();
					}
				}
			}
			if (_cursor != null) {
				_cursor.close();
			}
		}else{
			Log.i("info", "数据库已关闭");
		}

		return mList;
	}

	/**
	 * Turns a field name into a setter name, for example name becomes setName; an empty name
	 * throws.
	 */
	public String buildSetterName(String fieldName) {
		StringBuffer sb = new StringBuffer();
		sb.append("set");
		sb.append(fieldName.substring(0, 1).toUpperCase());
		sb.append(fieldName.substring(1));
		return sb.toString();
	}

	@SuppressWarnings("rawtypes")
	public Method findSetter(Class objectClass, String fieldName) {
		try {
			Method[] methods = objectClass.getMethods();
			String setMethod = buildSetterName(fieldName);
			int size = methods.length;
			for (int i = 0; i < size; i++) {
				if (methods[i].getName().equals(setMethod)) {
					return methods[i];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public void setFieldValue(Object object, String fieldName, Object value) {
		try {
			Method method = findSetter(object.getClass(), fieldName);
			if (method != null) {
				Class[] classes = method.getParameterTypes();
				if (classes[0] == int.class || classes[0] == Integer.class) {
					method.invoke(object, Integer.parseInt(value.toString()));
				} else if (classes[0] == String.class) {
					method.invoke(object, value.toString());
				} else if (classes[0] == long.class || classes[0] == Long.class) {
					method.invoke(object, Long.parseLong(value.toString()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the static instance when it is this one, so the next getInstance call opens a fresh database.
	 */
	@Override
	public void close() {
		// Closes the cursor still held from the last query call.
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
		if (database.isOpen()) {
			database.close();
		}
		if (helper != null) {
			helper.close();
		}
		if (instance == this) {
			instance = null;
		}
	}
}
