/*
 * Holds the parsed sign-in status: an Info block with the latest sign data, a Leakage_sign block
 * and a count. The numeric fields are count, leakage_sign_gold, leakage_day and Info.time. String
 * counts such as signnumber and sign_number need parsing before arithmetic.
 */
package cn.com.evrevia.httpitf;

import java.io.Serializable;

public class UserSignInfoRsp extends BaseRsp implements Serializable{

	public Info info;
	
	public Leakage_sign leakage_sign;
	
	public int count;

	@Override
	public String toString() {
		// Logs under the label GetSignInfoRsp rather than the class name, so log searches must use
		// that label.
		return "GetSignInfoRsp [info=" + info + ", leakage_sign="
				+ leakage_sign + ", count=" + count + ", retCode=" + retCode
				+ ", retMsg=" + retMsg + "]";
	}
	public class Leakage_sign implements Serializable {

		public int leakage_sign_gold;
		public String leakage_sign_date;
		public int leakage_day;
		public String sign_number;
		
		@Override
		public String toString() {
			return "Leakage_sign [leakage_sign_gold=" + leakage_sign_gold
					+ ", leakage_sign_date=" + leakage_sign_date
					+ ", leakage_day=" + leakage_day + ", sign_number="
					+ sign_number + "]";
		}
	}
	public class Info implements Serializable{
		public String lastsigntime;
		public String currentDate;
		public String signnumber;
		public String usid;
		public String gold;
		public long time;
		@Override
		public String toString() {
			return "Info [lastsigntime=" + lastsigntime + ", currentDate="
					+ currentDate + ", signnumber=" + signnumber + ", usid="
					+ usid + ", gold=" + gold + ", time=" + time + "]";
		}
	}

	
}
