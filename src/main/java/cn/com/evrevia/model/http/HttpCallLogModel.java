/*
 * Call-record response: a total count, a total spend and a list of calls. Each call's setters
 * store the raw string and also derive a numeric copy: the start time in milliseconds and the
 * duration as a long.
 */
package cn.com.evrevia.model.http;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 通话记录返回实体类
 */
public class HttpCallLogModel extends BaseModel {

	public int count; // 总数
	/**
	 * Held as a long here, unlike InvitationModel, which keeps its totalmoney as a string.
	 */
	public long totalmoney; // 总消费
	public List<Info> info;

	public class Info {
		/**
		 * One formatter per Info, matching the "yyyy-MM-dd HH:mm:ss" text in start_time; dates are
		 * read in the device's default time zone.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		public String call_time;		// 通话时间，数字字符串
		public String start_time; 		// 电话拨出时间    格式：YYYY-MM-DD HH:MM:SS 
		public String called_phone; 	// 被叫号码
		public String callid;
		public String deduction2;		// 扣费第二部分
		public long start_time_long;	// start_time 转换成毫秒
		public long call_time_long;		// call_time 的数值
		
		public Info() {
		}
		
		/**
		 * This constructor sets only the three strings; the two long fields stay 0.
		 */
		public Info(String call_time, String start_time, String called_phone) {
			super();
			Log.e("AAA", "msg");
			this.call_time = call_time;
			this.start_time = start_time;
			this.called_phone = called_phone;
		}


		public void setStart_time(String start_time) {
			this.start_time = start_time;
			try {
				// A value the formatter cannot parse is only printed, and start_time_long keeps
				// its earlier value, 0 at first.
				this.start_time_long = dateFormat.parse(start_time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}


		public void setCall_time(String call_time) {
			this.call_time = call_time;
			// Example: "65" gives 65; a non-numeric string throws NumberFormatException out of
			// this setter.
			this.call_time_long = Long.valueOf(call_time);
		}


		@Override
		public String toString() {
			// Also prints the formatter object itself.
			return "Info [dateFormat=" + dateFormat + ", call_time="
					+ call_time + ", start_time=" + start_time
					+ ", called_phone=" + called_phone + ", callid=" + callid
					+ ", deduction2=" + deduction2 + ", call_time_long="
					+ call_time_long + ", start_time_long=" + start_time_long
					+ "]";
		}
		
	}

	@Override
	public String toString() {
		return "HttpCallLogModel [count=" + count + ", totalmoney="
				+ totalmoney + ", info=" + info + "]";
	}
}
