/*
 * Holds one call record as mapped by xUtils to the CallsInfo table. The KEY_ constants match the
 * field names, so the same names serve as cursor columns and selector fields. A record is filled
 * in one of three ways: field by field, copied from another record, or read from a cursor row. The
 * generic data fields hold extra values, with data1 used for the SIM id.
 */
package cn.com.evrevia.callog;

import android.database.Cursor;

import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The table name used by DbUtils and by the raw SQL in CallsDao's attribute update.
 */
@Table(name = "CallsInfo")
public class CallsInfo {
	
	/**
	 * Each value equals its field name; renaming a field without its key breaks cursor reads and
	 * queries.
	 */
	public static final String KEY_ID = 					"_id";
	public static final String KEY_COUNT = 					"_count";
	public static final String KEY_MIMETYPE = 				"mimetype";
	public static final String KEY_TYPE =                   "type";
	public static final String KEY_ATTRIBUTTON = 			"attributton";
	public static final String KEY_NUMBER =                 "number";
	public static final String KEY_NAME =                   "name";
	public static final String KEY_DATE =                   "date";
	public static final String KEY_DURATION =               "duration";
	public static final String KEY_DATA1 = 					"data1";
	public static final String KEY_DATA2 = 					"data2";
	public static final String KEY_DATA3 = 					"data3";
	public static final String KEY_DATA4 = 					"data4";
	public static final String KEY_DATA5 = 					"data5";
	public static final String KEY_DATA6 = 					"data6";
	public static final String KEY_DATA7 = 					"data7";
	public static final String KEY_DATA8 = 					"data8";
	public static final String KEY_DATA9 = 					"data9";
	public static final String KEY_DATA10= 					"data10";
	

	/**
	 * Marks _id as the table key; records built by copying leave it at 0.
	 */
	@Id
	public int _id;
	public int _count;
	public String mimetype;
	public int type;
	public String attributton;
	public String number;
	public String name;
	public long date;
	public long duration;
	public String data1;
	public String data2;
	public String data3;
	public String data4;
	public String data5;
	public String data6;
	public String data7;
	public String data8;
	public String data9;
	public String data10;
	
	public CallsInfo(){}
	
	/**
	 * The SIM card id is stored as text in data1, which getSimId reads back.
	 */
	public CallsInfo(String mimetype, int type, String attributton, String number, String name, long date, long duration, int simCardId) {
		this.mimetype = mimetype;
		this.type = type;
		this.attributton = attributton;
		this.number = number;
		this.name = name;
		this.date = date;
		this.duration = duration;
		this.data1 = String.valueOf(simCardId);
	}

	/**
	 * Copies everything except _id and _count, so the copy does not point at the source's row.
	 */
	public CallsInfo(CallsInfo that) {
		update(that);
	}
	
	/**
	 * Expects every KEY_ column in the cursor's projection; a null cursor leaves all fields at
	 * their defaults.
	 */
	public CallsInfo(Cursor cursor) {
		if (cursor != null) {
			_id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
			_count = cursor.getInt(cursor.getColumnIndex(KEY_COUNT));
			mimetype = cursor.getString(cursor.getColumnIndex(KEY_MIMETYPE));
			type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
			attributton = cursor.getString(cursor.getColumnIndex(KEY_ATTRIBUTTON));
			number = cursor.getString(cursor.getColumnIndex(KEY_NUMBER));
			name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
			date = cursor.getLong(cursor.getColumnIndex(KEY_DATE));
			duration = cursor.getLong(cursor.getColumnIndex(KEY_DURATION));
			data1 = cursor.getString(cursor.getColumnIndex(KEY_DATA1));
			data2 = cursor.getString(cursor.getColumnIndex(KEY_DATA2));
			data3 = cursor.getString(cursor.getColumnIndex(KEY_DATA3));
			data4 = cursor.getString(cursor.getColumnIndex(KEY_DATA4));
			data5 = cursor.getString(cursor.getColumnIndex(KEY_DATA5));
			data6 = cursor.getString(cursor.getColumnIndex(KEY_DATA6));
			data7 = cursor.getString(cursor.getColumnIndex(KEY_DATA7));
			data8 = cursor.getString(cursor.getColumnIndex(KEY_DATA8));
			data9 = cursor.getString(cursor.getColumnIndex(KEY_DATA9));
			data10 = cursor.getString(cursor.getColumnIndex(KEY_DATA10));
		}
	}
	
	public int getSimId(){
		// Empty data1 gives 0; "2" gives 2. Text that is not a number makes Integer.valueOf throw.
		return EmptyUtils.isEmpty(data1)? 0:Integer.valueOf(data1);
	}
	
	public void setSimId(int simId){
		data1 = simId+"";
	}
	
	/**
	 * Leaves _id and _count untouched so the target keeps its row identity; null input changes
	 * nothing.
	 */
	public void update(CallsInfo data){
		if(data != null){
			mimetype = data.mimetype;
			type = data.type;
			attributton = data.attributton;
			number = data.number;
			name = data.name;
			date = data.date;
			duration = data.duration;
			data1 = data.data1;
			data2 = data.data2;
			data3 = data.data3;
			data4 = data.data4;
			data5 = data.data5;
			data6 = data.data6;
			data7 = data.data7;
			data8 = data.data8;
			data9 = data.data9;
			data10 = data.data10;
		}
	}

	/**
	 * Used in CallsDao's log lines after a save.
	 */
	@Override
	public String toString() {
		return "CallsInfo [_id=" + _id + ", _count=" + _count + ", mimetype="
				+ mimetype + ", type=" + type + ", attributton=" + attributton
				+ ", number=" + number + ", name=" + name + ", date=" + date
				+ ", duration=" + duration + ", data1=" + data1 + ", data2="
				+ data2 + ", data3=" + data3 + ", data4=" + data4 + ", data5="
				+ data5 + ", data6=" + data6 + ", data7=" + data7 + ", data8="
				+ data8 + ", data9=" + data9 + ", data10=" + data10 + "]";
	}

}
