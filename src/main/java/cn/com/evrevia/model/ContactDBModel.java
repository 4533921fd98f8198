/*
 * Public fields for one contact row: ids, lookup_key, photo reference, name with its pingyin and
 * headpingyin forms, sort, phone, extra, flag, and createdate kept as a String.
 */
package cn.com.evrevia.model;

public class ContactDBModel {
	public int id;
	public long raw_id;
	public String lookup_key;
	public String photoid_or_uri;
	public String name;
	public String pingyin;
	public String headpingyin;
	public String sort;
	public String phone;
	public String extra;
	public int flag;
	public String createdate;

}
