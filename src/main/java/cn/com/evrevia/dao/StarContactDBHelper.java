/*
 * Opens star_contact_db at version 3 with one table, star_contact_tb, whose five data columns are
 * named by StarContactColumns.projection: the first an INTEGER, the rest TEXT. The row id
 * autoincrements and createdate is stored as a LONG supplied by callers.
 */
package cn.com.evrevia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.evrevia.db.columns.StarContactColumns;

public class StarContactDBHelper extends SQLiteOpenHelper {

	public StarContactDBHelper(Context context) {
		super(context, "star_contact_db", null, 3);
	}

	/**
	 * IF NOT EXISTS lets onUpgrade reuse this after dropping the table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer createSql = new StringBuffer();
		createSql.append("CREATE TABLE IF NOT EXISTS star_contact_tb (");
		createSql.append("id INTEGER PRIMARY KEY AUTOINCREMENT ,");
		createSql.append(StarContactColumns.projection[0] + " INTEGER ,");
		createSql.append(StarContactColumns.projection[1] + " TEXT,");
		createSql.append(StarContactColumns.projection[2] + " TEXT,");
		createSql.append(StarContactColumns.projection[3] + " TEXT,");
		createSql.append(StarContactColumns.projection[4] + " TEXT,");
		createSql.append("createdate LONG");
		createSql.append(")");
		db.execSQL(createSql.toString());
	}

	/**
	 * Any version change drops star_contact_tb and recreates it empty, discarding stored starred
	 * contacts.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS star_contact_tb");
		onCreate(db);
	}

}
