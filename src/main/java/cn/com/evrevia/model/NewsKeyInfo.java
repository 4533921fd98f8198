/*
 * A row for the xUtils database layer, stored in the table "NewsKeyInfo" with _id marked as its
 * key.
 */
package cn.com.evrevia.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="NewsKeyInfo")
public class NewsKeyInfo {
	@Id
	public int _id;
	public int _count;
	public String type;
	public String key;
	public String key2;
	public String value;
	public String value2;
	public int flag;
	/**
	 * Sets only type, key, key2 and flag; value, value2, _id and _count keep their defaults.
	 */
	public NewsKeyInfo(String type, String key, String key2, int flag) {
		this.type = type;
		this.key = key;
		this.key2 = key2;
		this.flag = flag;
	}
	@Override
	public String toString() {
		// Leaves value and value2 out of the printed form.
		return "NewsKeyInfo [_id=" + _id + ", _count=" + _count + ", type="
				+ type + ", key=" + key + ", key2=" + key2 + ", flag=" + flag
				+ "]";
	}
	
}
