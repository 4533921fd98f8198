/*
 * Sign-in status response: an Info block with date, gold, sign count and time fields, a count, and
 * a Leakage_sign block.
 */
package cn.com.evrevia.model.http;

import java.io.Serializable;

/**
 * BaseModel is already Serializable, so the extra implements clause adds nothing new.
 */
public class GetSignInfoModel extends BaseModel implements Serializable {

	public Info info;
	public int count;
	public Leakage_sign leakage_sign;

	public class Info implements java.io.Serializable {
		public String currentDate;
		public String gold;
		public String lastsigntime;
		public String signnumber;
		public long time;
		public String usid;
	}
	
	/**
	 * Non-static inner class; it also implements Serializable.
	 */
	public class Leakage_sign implements java.io.Serializable {
		public String  sign_number;
		public int leakage_day;
		public int leakage_sign_gold;
		public String  leakage_sign_date;
	}

}
