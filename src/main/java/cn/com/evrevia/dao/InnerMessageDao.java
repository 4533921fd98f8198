package cn.com.evrevia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.evrevia.model.http.CustomMessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 站内消息本地存储: table message_tb in "inner_message_db", newest message first.
 */
public class InnerMessageDao {

	private static InnerMessageDao instance = null;
	private SQLiteDatabase database;

	private static class InnerMessageDBHelper extends SQLiteOpenHelper {
		public InnerMessageDBHelper(Context context) {
			super(context, "inner_message_db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer createSql = new StringBuffer();
			createSql.append("CREATE TABLE IF NOT EXISTS message_tb (");
			createSql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT ,");
			createSql.append("push_id VARCHAR(64) ,");
			createSql.append("alias VARCHAR(64) ,");
			createSql.append("title VARCHAR(128) ,");
			createSql.append("summary TEXT ,");
			createSql.append("content TEXT ,");
			createSql.append("content_type INTEGER ,");
			createSql.append("type INTEGER ,");
			createSql.append("date VARCHAR(32) ,");
			createSql.append("dialog_content TEXT ,");
			createSql.append("message TEXT ,");
			createSql.append("source TEXT ,");
			createSql.append("source_platform VARCHAR(32) ,");
			createSql.append("flag INTEGER ,");
			createSql.append("createdate VARCHAR(32) ");
			createSql.append(")");
			db.execSQL(createSql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS message_tb");
			onCreate(db);
		}
	}

	public static synchronized InnerMessageDao getInstance(Context context) {
		if (instance == null) {
			instance = new InnerMessageDao(context.getApplicationContext());
		}
		return instance;
	}

	private InnerMessageDao(Context context) {
		database = new InnerMessageDBHelper(context).getWritableDatabase();
	}

	/**
	 * Stores the message with the push alias and the raw message text; returns the new row id.
	 */
	public long insert(CustomMessageModel model, String alias, String message) {
		ContentValues values = new ContentValues();
		values.put("push_id", model.push_id);
		values.put("alias", alias);
		values.put("title", model.title);
		values.put("summary", model.summary);
		values.put("content", model.content);
		values.put("content_type", model.content_type);
		values.put("type", model.type);
		values.put("date", model.date);
		values.put("dialog_content", model.dialog_content);
		values.put("message", message);
		values.put("source", model.source);
		values.put("source_platform", model.source_platform);
		values.put("flag", model.flag);
		values.put("createdate", model.createdate);
		return database.insert("message_tb", null, values);
	}

	public List<CustomMessageModel> queryAll() {
		List<CustomMessageModel> list = new ArrayList<CustomMessageModel>();
		Cursor cursor = database.rawQuery("SELECT _id, push_id, title, summary, content, content_type, type, date, dialog_content, source, source_platform, flag, createdate FROM message_tb ORDER BY _id DESC", null);
		try {
			while (cursor.moveToNext()) {
				CustomMessageModel model = new CustomMessageModel();
				model.set_id(cursor.getInt(0));
				model.setPush_id(cursor.getString(1));
				model.title = cursor.getString(2);
				model.summary = cursor.getString(3);
				model.content = cursor.getString(4);
				model.content_type = cursor.getInt(5);
				model.type = cursor.getInt(6);
				model.date = cursor.getString(7);
				model.dialog_content = cursor.getString(8);
				model.setSource(cursor.getString(9));
				model.setSource_platform(cursor.getString(10));
				model.flag = cursor.getInt(11);
				model.setCreatedate(cursor.getString(12));
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void updateFlag(int id, int flag) {
		database.execSQL("UPDATE message_tb SET flag = ? WHERE _id = ?", new Object[] { flag, id });
	}
}
