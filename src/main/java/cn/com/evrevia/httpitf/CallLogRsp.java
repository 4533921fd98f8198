/*
 * Response model for a call-log listing: a count, a total money figure and a list of Info entries,
 * each holding a call's time, start time, called number, call id and deduction2 text. Info's two
 * setters keep each string in step with a parsed long, so filling an Info through them sets both
 * forms at once.
 */
package cn.com.evrevia.httpitf;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CallLogRsp extends BaseRsp {

	public int count;
	public long totalmoney;
	public List<Info> info;

	public class Info {
		public String call_time;
		public long call_time_long;
		public String start_time;
		public long start_time_long;
		public String called_phone;
		public String callid;
		public String deduction2;
		/**
		 * Per-instance formatter used only by setStart_time; it expects year-month-day
		 * hour:minute:second text and yields epoch millis in the device's default time zone.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public Info() {
			super();
		}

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
				// On text that does not match the pattern, the exception is printed and
				// start_time_long keeps its previous value, while start_time already holds the new
				// string.
				this.start_time_long = dateFormat.parse(start_time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		public void setCall_time(String call_time) {
			this.call_time = call_time;
			// call_time must be decimal digits: "125" gives 125, while null or non-numeric text
			// throws NumberFormatException after call_time has already been overwritten.
			this.call_time_long = Long.valueOf(call_time);
		}

		@Override
		public String toString() {
			return "Info [dateFormat=" + dateFormat + ", call_time=" + call_time + ", start_time=" + start_time + ", called_phone="
					+ called_phone + ", callid=" + callid + ", deduction2=" + deduction2 + ", call_time_long=" + call_time_long
					+ ", start_time_long=" + start_time_long + "]";
		}

	}

	@Override
	public String toString() {
		return "HttpCallLogModel [count=" + count + ", totalmoney=" + totalmoney + ", info=" + info + "]";
	}

}
