/*
 * Opens talk_db at version 5 with three call tables: a general call log, an outgoing call table
 * with per-call minutes and timestamps, and a home call table laid out like the call log plus date
 * columns. Any version change drops and recreates all three.
 */
package cn.com.evrevia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalCallLogDBHelper extends SQLiteOpenHelper {
	public LocalCallLogDBHelper(Context context) {
		super(context, "talk_db", null, 5);
	}

	/**
	 * Runs once when talk_db is first created; IF NOT EXISTS lets onUpgrade call it after dropping
	 * tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer createSql = new StringBuffer();

		createSql.append("CREATE TABLE IF NOT EXISTS callog_tb (");
		createSql.append("id INTEGER PRIMARY KEY AUTOINCREMENT ,");
		createSql.append("number VARCHAR(18) ,");
		createSql.append("name VARCHAR(32) ,");
		createSql.append("type INTEGER ,");
		createSql.append("attributton VARCHAR(24) ,");
		createSql.append("duration LONG ,");
		createSql.append("callid VARCHAR(32) ,");
		createSql.append("money VARCHAR(32) ,");
		createSql.append("isCallComment INTEGER ,");
		createSql.append("contact_url VARCHAR(128)," + "success"
				+ " INTEGER,");
		createSql.append("createdate LONG ");
		createSql.append(")");
		db.execSQL(createSql.toString());

		// LocalCallLogDao sums minute and filters on date, a millisecond timestamp compared
		// against values from Calendar.
		StringBuffer outgoingSql = new StringBuffer();
		outgoingSql.append("CREATE TABLE IF NOT EXISTS outgoing_tb (");
		outgoingSql.append("id INTEGER PRIMARY KEY AUTOINCREMENT ,");
		outgoingSql.append("call_id INTEGER ,");
		outgoingSql.append("number VARCHAR(18) ,");
		outgoingSql.append("name VARCHAR(32) ,");
		outgoingSql.append("call_type INTEGER ,");
		outgoingSql.append("duration LONG ,");
		outgoingSql.append("minute INTEGER ,");
		outgoingSql.append("date LONG ,");
		outgoingSql.append("del INTEGER ");
		outgoingSql.append(" ,createdate LONG ");
		outgoingSql.append(")");
		db.execSQL(outgoingSql.toString());

		// Same layout as callog_tb except the key is named _id and call_date plus call_date_str
		// are added.
		StringBuffer homeSql = new StringBuffer();

		homeSql.append("CREATE TABLE IF NOT EXISTS homecall_tb (");
		homeSql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT ,");
		homeSql.append("number VARCHAR(18) ,");
		homeSql.append("name VARCHAR(32) ,");
		homeSql.append("type INTEGER ,");
		homeSql.append("attributton VARCHAR(24) ,");
		homeSql.append("duration LONG ,");
		homeSql.append("callid VARCHAR(32) ,");
		homeSql.append("money VARCHAR(32) ,");
		homeSql.append("isCallComment INTEGER ,");
		homeSql.append("contact_url VARCHAR(128)," + "success"
				+ " INTEGER,");
		homeSql.append("call_date LONG,");
		homeSql.append("call_date_str VARCHAR(32),");
		homeSql.append("createdate LONG ");
		homeSql.append(")");
		db.execSQL(homeSql.toString());

	}

	/**
	 * Data is not migrated: each version change drops every table and recreates them empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS callog_tb");
		db.execSQL("DROP TABLE IF EXISTS outgoing_tb");
		db.execSQL("DROP TABLE IF EXISTS homecall_tb");

		onCreate(db);
	}

}
