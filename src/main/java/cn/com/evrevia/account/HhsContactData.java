/*
 * Holds one contact-data row as eight strings. They are filled either by position from the first
 * row of a cursor or directly through the second constructor, and toString prints all eight for
 * logging.
 */
package cn.com.evrevia.account;

import android.content.Context;
import android.database.Cursor;

import cn.com.evrevia.util.CursorUtil;
import cn.com.evrevia.util.EmptyUtils;

public class HhsContactData {
	public String index;
	public String itemName;
	public String key;
	public String data;
	public String fullNumber;
	public String name;
	public String number;
	public String titleName;
	/**
	 * Reads columns 0 to 7 of the first row in field order, so the caller's projection decides
	 * which data column lands in which field. When EmptyUtils reports the cursor empty, every
	 * field stays null. After a read, the cursor is closed here, so the caller must not use it
	 * again.
	 */
	public HhsContactData(Context context, Cursor cursor) {
		if (!EmptyUtils.isEmptyAndClose(cursor, true)) {
			cursor.moveToFirst();
			index = cursor.getString(0);
			itemName = cursor.getString(1);
			key = cursor.getString(2);
			data = cursor.getString(3);
			fullNumber = cursor.getString(4);
			name = cursor.getString(5);
			number = cursor.getString(6);
			titleName = cursor.getString(7);
			CursorUtil.close(cursor);
		}
	}
	
	public HhsContactData(String index, String itemName, String key, String data, String fullNumber, String name,
			String number, String titleName) {
		super();
		this.index = index;
		this.itemName = itemName;
		this.key = key;
		this.data = data;
		this.fullNumber = fullNumber;
		this.name = name;
		this.number = number;
		this.titleName = titleName;
	}
	
	@Override
	public String toString() {
		return "HhsContactData [index=" + index + ", itemName=" + itemName + ", key=" + key + ", data=" + data
				+ ", fullNumber=" + fullNumber + ", name=" + name + ", number=" + number + ", titleName=" + titleName
				+ "]";
	}
}
