/*
 * Reads outgoing call totals from talk_db through a single shared writable database opened by
 * LocalCallLogDBHelper. getInstance and close both lock on the class, so close clears the
 * singleton and the next getInstance opens the database again.
 */
package cn.com.evrevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.evrevia.app.MyApplication;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * CallLog本地数据操作接口
 * 
 */
public class LocalCallLogDao implements Closeable {

	private LocalCallLogDBHelper callLogHelper;
	private SQLiteDatabase database;

	private static LocalCallLogDao instance = null;

	/**
	 * Synchronized on the class, matching the lock used in close.
	 */
	public static synchronized LocalCallLogDao getInstance() {
		if (instance == null) {
			instance = new LocalCallLogDao();
		}
		return instance;
	}

	private LocalCallLogDao() {
		callLogHelper = new LocalCallLogDBHelper(MyApplication.getAppContext());
		database = callLogHelper.getWritableDatabase();
	}

	/**
	 * 统计出去电的分钟数
	 */
	public int sumOutgoingMinutes(boolean isCurrentMonth) {
		Cursor cursor = null;
		int iCount = -1;
		try {
			String where = "";
			if (isCurrentMonth) {

				Calendar mCalendar = Calendar.getInstance();
				int dayIndex = mCalendar.get(Calendar.DAY_OF_MONTH);
				int month = mCalendar.get(Calendar.MONTH) + 1;
				int year = mCalendar.get(Calendar.YEAR);
				// Parses local-time dates; the range runs from midnight of the first day to
				// midnight after today. For example on day 15 it parses day 1 and day 15, then
				// adds 86400000 ms to reach midnight of day 16.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
				long dateOne = sdf.parse(year + "-" + month + "-" + "1")
						.getTime();

				long dateCurrent = sdf.parse(year + "-" + month + "-" + dayIndex).getTime() + (24 * 60 * 60 * 1000);

				where = "where date >= " + dateOne + " AND date <" + dateCurrent;
			}
			// where is empty for the all-time sum; the timestamps are plain numbers joined into
			// the SQL text.
			cursor = database.rawQuery("SELECT SUM(minute) FROM outgoing_tb "
					+ where, null);

			if (cursor != null && cursor.moveToFirst()) {
				iCount = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return iCount;
	}

	/**
	 * 判断前三天是否有出去电的数据
	 */
	public boolean hasDataInFirstDays() {
		Calendar mCalendar = Calendar.getInstance();
		int dayIndex = mCalendar.get(Calendar.DAY_OF_MONTH);
		Cursor cursor = null;
		try {
			if (dayIndex > 3) {
				int month = mCalendar.get(Calendar.MONTH) + 1;
				int year = mCalendar.get(Calendar.YEAR);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
				long dateOne = sdf.parse(year + "-" + month + "-" + "1")
						.getTime();

				long dateFour = sdf.parse(year + "-" + month + "-" + "4")
						.getTime();

				String sql = "SELECT COUNT(*) FROM outgoing_tb where date >= "
						+ dateOne + " AND " + "date" + " <"
						+ dateFour;

				cursor = database.rawQuery(sql, null);

				if (cursor != null && cursor.moveToFirst()) {
					int count = cursor.getInt(0);
					return count != 0;

				}
				// The finally block still closes the cursor after this return or the one above.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached on days 1 to 3 and whenever parsing or the query throws.
		return true;
	}

	@Override
	public void close() {
		// Clears the singleton first so a later getInstance creates a fresh instance instead of
		// returning this closed one.
		synchronized (LocalCallLogDao.class) {
			if (instance == this) {
				instance = null;
			}
		}
		// Fields are nulled after closing, so a repeated close skips them.
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
		if (callLogHelper != null) {
			callLogHelper.close();
			callLogHelper = null;
		}
	}
}
