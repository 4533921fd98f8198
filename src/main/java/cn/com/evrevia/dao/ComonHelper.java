/*
 * Opens comon_db at version 1 and defines its contact, message and download tables. Contact column
 * names are taken from PhoneColumns.projection by index, and several constants alias the same
 * index.
 */
package cn.com.evrevia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.evrevia.callback.contacts.PhoneColumns;

public class ComonHelper extends SQLiteOpenHelper {
	// 联系人表
	public final static String idColumn = PhoneColumns.projection[0];
	public final static String lookupColumn = PhoneColumns.projection[6];
	public final static String nameColumn = PhoneColumns.projection[1];
	public final static String column4 = PhoneColumns.projection[4];
	public final static String column2 = PhoneColumns.projection[2];
	public final static String column3 = PhoneColumns.projection[3];
	public final static String column5 = PhoneColumns.projection[5];
	// contact_tb 的列，按内容命名（同上，取自 PhoneColumns.projection）
	public final static String lookupKeyColumn = PhoneColumns.projection[1];
	public final static String displayNameColumn = PhoneColumns.projection[2];
	public final static String phoneColumn = PhoneColumns.projection[3];
	public final static String photoUriColumn = PhoneColumns.projection[4];
	public final static String sortKeyColumn = PhoneColumns.projection[5];
	public final static String contactIdColumn = PhoneColumns.projection[6];
	// 联系人搜索用的列：名字、号码
	public final static String NAME_COLUMN = displayNameColumn;
	public final static String NUMBER_COLUMN = phoneColumn;
	public final static String COLUMN_CONTACT_NAME = displayNameColumn;
	public final static String COLUMN_CONTACT_PHONE_NUMBER = phoneColumn;
	public final static String CONTACT_KEY_COLUMN = displayNameColumn;
	public final static String CONTACT_SEARCH_COLUMN = phoneColumn;

	public ComonHelper(Context context) {
		// Version 1; raising it runs onUpgrade, which drops all three tables.
		super(context, "comon_db", null, 1);
	}

	/**
	 * Creates all three tables if absent; each createdate defaults to the local time of insertion.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer createSql = new StringBuffer();
		createSql.append("CREATE TABLE IF NOT EXISTS contact_tb (");
		// Column at projection index 0 is the primary key of contact_tb.
		createSql.append(idColumn + " INTEGER PRIMARY KEY,");
		createSql.append(lookupColumn + " LONG ,");
		createSql.append(nameColumn + " TEXT ,");
		createSql.append(column4 + " TEXT,");
		createSql.append(column2 + " TEXT,");
		createSql.append(column3 + " TEXT,");
		createSql.append("head_pingyin TEXT,");
		createSql.append("head_number TEXT,");
		createSql.append("flag INTEGER,");
		createSql.append(column5 + " VARCHAR(1),");
		createSql.append("version VARCHAR(12),");
		createSql.append("extra TEXT,");
		createSql.append("createdate TIMESTAMP DEFAULT (datetime('now','localtime'))");
		createSql.append(")");
		db.execSQL(createSql.toString());

		// 聊|消息记录
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS message_tb (");
		buffer.append("_id INTEGER PRIMARY KEY,");
		buffer.append("push_id TEXT ,");
		buffer.append("alias VARCHAR(32),");
		buffer.append("data TEXT,");
		buffer.append("read INTEGER,");
		buffer.append("source TEXT,");
		buffer.append("source_platform VARCHAR(16),");
		buffer.append("createdate TIMESTAMP DEFAULT (datetime('now','localtime'))");
		buffer.append(")");
		db.execSQL(buffer.toString());

		// 下载文件记录表
		StringBuffer downBuffer = new StringBuffer();
		downBuffer.append("CREATE TABLE IF NOT EXISTS download_tb (");
		downBuffer.append("_id INTEGER PRIMARY KEY,");
		downBuffer.append("url TEXT ,");
		downBuffer.append("enqueue_id LONG,");
		downBuffer.append("mimetype VARCHAR(32),");
		downBuffer.append("createdate TIMESTAMP DEFAULT (datetime('now','localtime'))");
		downBuffer.append(")");
		db.execSQL(downBuffer.toString());
	}

	/**
	 * Drops every table and recreates them, so all stored rows are lost on any version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS contact_tb");
		db.execSQL("DROP TABLE IF EXISTS message_tb");
		db.execSQL("DROP TABLE IF EXISTS download_tb");
		onCreate(db);
	}

}
