/*
 * Wraps SimpleDateFormat in static helpers that use the default locale and time zone. Each call
 * builds its own formatter, so no formatter instance is shared between threads. Formatting and
 * parsing meet in getDateRange, which parses an expiry date and formats a period after it.
 */
package cn.com.evrevia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers: the current time and formatting/parsing with SimpleDateFormat patterns.
 */
public class DateUtil {

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatCurrentDateTime() {
		return formatTimeWithPattern(currentTimeMillis(), DATE_TIME_FORMAT);
	}

	/**
	 * 当前时间，按给定格式
	 */
	public static String formatCurrentTime(String pattern) {
		return formatTimeWithPattern(currentTimeMillis(), pattern);
	}

	/**
	 * 毫秒时间 -> yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(long millis) {
		return formatTimeWithPattern(millis, DATE_TIME_FORMAT);
	}

	/**
	 * 毫秒时间 -> 给定格式的字符串
	 */
	public static String formatTimeWithPattern(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * 按给定格式解析时间字符串（格式之外的部分忽略），返回毫秒；解析失败返回0
	 */
	public static long formatTimeWithPattern(String time, String pattern) {
		// Shares its name with the formatter above but takes a String, so the argument type alone
		// selects parsing here.
		return parseTime(time, pattern);
	}

	/**
	 * 按给定格式解析时间字符串，返回毫秒；为空或解析失败返回0
	 */
	public static long parseTime(String time, String pattern) {
		if (EmptyUtils.isEmpty(time)) {
			return 0;
		}
		try {
			// parse reads only as much text as the pattern needs, so a date followed by a time,
			// parsed with yyyy-MM-dd, gives that day's local midnight.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 从到期日（yyyy-MM-dd，已过期或为空时从今天）起延长 months 个月
	 * @return {起始日, 结束日}，格式 yyyy-MM-dd
	 */
	public static String[] getDateRange(String expireTime, int months) {
		Calendar calendar = Calendar.getInstance();
		long expire = parseTime(expireTime, DATE_FORMAT);
		// An empty or unparsable expiry gives 0, which is never later than now, so the range
		// starts today; a future expiry starts the range at its midnight.
		if (expire > calendar.getTimeInMillis()) {
			calendar.setTimeInMillis(expire);
		}
		String start = formatTimeWithPattern(calendar.getTimeInMillis(), DATE_FORMAT);
		// Calendar.add clamps to the end of a shorter month, so a start on the 31st plus one month
		// ends on that month's last day.
		calendar.add(Calendar.MONTH, months);
		String end = formatTimeWithPattern(calendar.getTimeInMillis(), DATE_FORMAT);
		return new String[] { start, end };
	}
}
