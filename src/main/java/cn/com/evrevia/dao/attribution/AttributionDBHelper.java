/*
 * Opens the "telloc" SQLite database at version 1. Its attribution table is keyed by phone and
 * holds city id, province, city and a local-time creation stamp. Any version change drops the
 * table and creates it again, which discards every cached row.
 */
package cn.com.evrevia.dao.attribution;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 号码归属地缓存数据库
 */
public class AttributionDBHelper extends SQLiteOpenHelper
{

	public AttributionDBHelper(Context context){
		super(context, "telloc", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS attribution (phone VARCHAR(11) PRIMARY KEY ,city_id VARCHAR(8) ,province VARCHAR(12) ,city VARCHAR(12) ,createdate  TIMESTAMP DEFAULT (datetime('now','localtime')) )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
		db.execSQL("DROP TABLE IF EXISTS attribution");
		onCreate(db);
	}


}
