package cn.com.evrevia.service2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.alibaba.fastjson.JSON;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.cache.CacheManager;
import cn.com.evrevia.httpitf.HhsContactInfoRsp;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;

/**
 * Tells the app's call-back calls apart in the system call log. DialingActivity marks the moment
 * it leaves the screen (the server's call-back rings then); a new system call-log row for a call
 * that came in around that mark from one of the backend's shown numbers (the helper contact,
 * cache HHS_CONTACT_INFO) is the call-back, and CallLogManager hands it here instead of copying
 * it into the app's own log.
 */
public class CallDurationTracker {
	/** 回拨来电开始时间允许的偏差 */
	private static final long BEFORE_MARK = 60 * 1000;
	private static final long AFTER_MARK = 2 * 60 * 1000;

	private static CallDurationTracker instance;

	private ContentResolver resolver;
	private long callStartTime = 0;

	private CallDurationTracker() {
		resolver = MyApplication.getInstance().getContentResolver();
	}

	public static CallDurationTracker getInstance() {
		if (instance == null) {
			instance = new CallDurationTracker();
		}
		return instance;
	}

	/**
	 * 记录回拨开始
	 */
	public synchronized void markCallStart() {
		callStartTime = DateUtil.currentTimeMillis();
	}

	/**
	 * Whether the latest system call-log row of this number is a call from a shown number that came
	 * in around the last mark (answered or not) and was not handled yet.
	 */
	public synchronized boolean isRecentCallTo(String number) {
		if (callStartTime <= 0 || !isShownNumber(number)) {
			return false;
		}
		boolean recent = false;
		Cursor cursor = null;
		try {
			cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.TYPE, CallLog.Calls.DATE},
					CallLog.Calls.NUMBER + "=?", new String[]{number}, CallLog.Calls.DATE + " DESC limit 0,1");
			if (cursor != null && cursor.moveToFirst()) {
				int type = cursor.getInt(0);
				long date = cursor.getLong(1);
				recent = type != CallLog.Calls.OUTGOING_TYPE
						&& date >= callStartTime - BEFORE_MARK && date <= callStartTime + AFTER_MARK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recent;
	}

	/**
	 * 回拨通话结束: removes the call-back row from the system call log, clears the mark and lets
	 * DialingActivity close into the after-call summary.
	 */
	public synchronized void handleCallEnd(String number) {
		int count = resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=? AND "
				+ CallLog.Calls.TYPE + "!=? AND " + CallLog.Calls.DATE + ">=?", new String[]{number,
				String.valueOf(CallLog.Calls.OUTGOING_TYPE), String.valueOf(callStartTime - BEFORE_MARK)});
		callStartTime = 0;
		CallLogManager.getInstance().setSyncEnabled(true);
		Logger2.getInstance().debug("handleCallEnd number:" + number + " deleted:" + count);
	}

	/** 回拨显示号码: the numbers the backend rings from (UserInfoManage/getShowTel). */
	private boolean isShownNumber(String number) {
		String cache = CacheManager.readCache(MyApplication.getInstance(), "HHS_CONTACT_INFO", false);
		if (EmptyUtils.isEmpty(number) || EmptyUtils.isBlank(cache)) {
			return false;
		}
		HhsContactInfoRsp.Info info = JSON.parseObject(cache, HhsContactInfoRsp.class).info;
		return info != null && (number.equals(info.tel1) || number.equals(info.tel2));
	}
}
