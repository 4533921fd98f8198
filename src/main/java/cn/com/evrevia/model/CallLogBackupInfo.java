/*
 * Public fields for one call record: ids, name, number, minute, duration and two long timestamps.
 */
package cn.com.evrevia.model;

public class CallLogBackupInfo {
	public int id;
	public int minute;
	public long duration;
	public String name;
	public String number;
	public long date;
	public long createdate;
	public int call_id;
}
