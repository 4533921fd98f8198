/*
 * Holds one parsed page of wallet bill entries as a count and a list of Info records whose money
 * fields are strings. The three money setters normalise input to two decimals, while direct field
 * writes and the constructor keep values exactly as given.
 */
package cn.com.evrevia.httpitf;

import java.io.Serializable;
import java.util.List;

public class UserBillRsp extends BaseRsp implements Serializable{

	public int count;
	public List<Info> info;

	public class Info implements Serializable{
		
		public String amount;
		public String type;
		public String time;
		public String serialnumber;
		public String balance;
		public String note;
		public String giving_amount;
		public String phone;
		public String timeleng;
		public String rate;
	
		public Info(){
			
		}
		
		/**
		 * giving_amount has no parameter, so it stays null. These assignments bypass the
		 * two-decimal formatting of the setters.
		 */
		public Info(String amount, String type, String time,
				String serialnumber, String balance, String note, String phone, String timeleng, String rate) {

			this.amount = amount;
			this.type = type;
			this.time = time;
			this.serialnumber = serialnumber;
			this.balance = balance;
			this.note = note;
			this.phone = phone;
			this.timeleng = timeleng;
			this.rate = rate;
		}

		public String getAmount() {
			return amount;
		}
		public void setAmount(String amount) {
			// Parses to float, then formats with two decimals in the default locale, so "12.5"
			// becomes "12.50". Null throws NullPointerException, and non-numeric text throws
			// NumberFormatException. A float keeps about seven digits, so "1234567.89" becomes
			// "1234567.88".
			this.amount = String.format("%.2f",Float.valueOf(amount));
		}
		public String getBalance() {
			return balance;
		}
		public void setBalance(String balance) {
			// Applies the same float round trip and two-decimal format as setAmount.
			this.balance =String.format("%.2f",Float.valueOf(balance));
		}
		public String getGiving_amount() {
			return giving_amount;
		}
		public void setGiving_amount(String giving_amount) {
			this.giving_amount = String.format("%.2f",Float.valueOf(giving_amount));
		}
		@Override
		public String toString() {
			return "Info [amount=" + amount + ", type=" + type + ", time="
					+ time + ", serialnumber=" + serialnumber + ", balance="
					+ balance + ", note=" + note + ", giving_amount="
					+ giving_amount + ", phone=" + phone + ", timeleng="
					+ timeleng + ", rate=" + rate + "]";
		}

		
	}

	@Override
	public String toString() {
		return "UserBillRsp [info=" + info + ", count=" + count + ", retCode="
				+ retCode + ", retMsg=" + retMsg + "]";
	}
	
	
}
