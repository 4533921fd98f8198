/*
 * Bill response: a count and bill entries. The setters for amount, balance and giving_amount
 * reformat the incoming numeric string to two decimals. The constructor does no reformatting and
 * stores its arguments as given.
 */
package cn.com.evrevia.model.http;

import java.io.Serializable;
import java.util.List;

public class UserBillModel extends BaseModel implements Serializable {

	public int count;
	public List<Info> info;

	public class Info implements Serializable{
		  public String amount; //  金额
		  public String type;   // 类型
		  public String time;   //   产生时间
		  public String serialnumber;   //   流水号
		  public String balance;   //   余额
		  public String note;   //   备注
		  public String phone;   //   对方手机号码
		  public String giving_amount;   //   赠送金额
		  public String timeleng;   //   通话时长
		  public String rate;   //   费率
		  
		  public Info() {
			
		}
		  
		/**
		 * Stores amount and balance unformatted and never sets giving_amount, which stays null.
		 */
		public Info(String amount, String type, String time,String serialnumber, String balance, String note, String phone, String timeleng, String rate) {
			super();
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
		/**
		 * Example: "12.5" becomes "12.50"; a non-numeric string throws NumberFormatException.
		 */
		public void setAmount(String amount) {
			//转化为保留两位小数的字符串
			this.amount = String.format("%.2f", Float.valueOf(amount));
		}  

		public String getBalance() {
			return balance;
		}
		public void setBalance(String balance) {
			// Formatted to two decimals like amount, using the default locale.
			this.balance = String.format("%.2f", Float.valueOf(balance));
		}
		public String getGiving_amount() {
			return giving_amount;
		}
		public void setGiving_amount(String giving_amount) {
			// Same two-decimal formatting; a null argument fails in Float.valueOf.
			this.giving_amount = String.format("%.2f", Float.valueOf(giving_amount));
		}
	}
	
}
