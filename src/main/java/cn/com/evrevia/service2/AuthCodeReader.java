package cn.com.evrevia.service2;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取短信验证码
 * 
 */
public class AuthCodeReader {
	
	private Activity activity;
	//强制指定查读的手机号
	private String phone;
	//短信的标志，有tag就不判断手机号匹配了
	private String tag;
	
	private AuthCodeListener listener;

	public AuthCodeReader(Activity activity, String phone,String tag) {
		super();
		this.activity = activity;
		this.phone = phone;
		this.tag=tag;
	}

	public void registerObserver() {
		if (activity != null) {
			activity.getContentResolver().registerContentObserver(
					Uri.parse("content://sms"), true, smsObserver);
		}
	}
	
	public void unregisterObserver() {
		if (activity != null) {
			activity.getContentResolver().unregisterContentObserver(smsObserver);
		}
	}
	
	public void setListener(AuthCodeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Declared before smsObserver because field initializers run in textual order and the
	 * observer's constructor needs this handler; the no-argument Handler binds to the Looper of
	 * the thread that creates this reader, so that thread must have one.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 使用查询在内容提供者中查询到收信箱中的信息
			String authCode = "";
			// A non-empty phone wins, so tag is used only when phone is empty.
			if (!EmptyUtils.isEmpty(phone)) {
				authCode = queryInboxCode(activity, phone);
			}else if(!EmptyUtils.isEmpty(tag)){
				authCode = queryRecentCode(tag);
			}
			
			Logger2.getInstance().info("authCode:" + authCode);
			if (!EmptyUtils.isEmpty(authCode)) {
				if (listener != null) {
					listener.onAuthCode(authCode);
				}
			}
		}
	};
	
	private ContentObserver smsObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			handler.sendEmptyMessage(0);
		}
	};
	
	public interface AuthCodeListener {
		void onAuthCode(String code);
	}

	/**
	 * 在收信箱中查询收到的短信
	 */
	private String queryInboxCode(Activity activity, String address) {
		// inbox短信，未读
		Uri uri = Uri.parse("content://sms/inbox");
		// Only unread messages from exactly this address, newest first, so the first row is the
		// latest one.
		Cursor cursor = activity
				.managedQuery(
						uri,
						new String[] { "_id", "address", "read", "body" },
						" address=? and read=?",
						new String[] { address, "0" },
						"_id desc");
		String YZMLENGTH = "4";
		String code = null;
		if (cursor != null) {
			// 如果游标中有数据
			if (cursor.getCount() > 0) {
				// 读取游标中最近的短信
				cursor.moveToFirst();
				// 读取短信字段名为body(短信内容)
				String bofy = cursor.getString(cursor.getColumnIndex("body"))
						.replaceAll("\n", " ");
				Logger2.getInstance().info("bofy:" + bofy);
				if (android.os.Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
				code = extractCode(bofy,Integer.parseInt(YZMLENGTH));
			} else {
				if (cursor != null && android.os.Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
			}
		}
		return code;
	}
	
	/**
	 * 提取验证码
	 * 
	 * @param str
	 *            短信内容
	 * @param YZMLENGTH
	 *            验证码长度(字母或数字)
	 */
	public static String extractCode(String str, int YZMLENGTH) {
		// The lookarounds demand exactly YZMLENGTH letters or digits with none on either side, and
		// the first such run wins; with 4, "验证码4821，请" yields "4821", while "123456" matches
		// nothing and null is returned.
		Pattern pattern = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{"
				+ YZMLENGTH + "})(?![a-zA-Z0-9])");
		Matcher matcher = pattern.matcher(str);
		String result=null;
		if (matcher.find()) {
			System.out.println(matcher.group());
			result = matcher.group(0);
		}
		return result;
	}
	
	private String queryRecentCode(String tag) {
		String body = "";
		Cursor cursor = null;
		try {
			// Only the newest received message (type 1), through "limit 0,1" appended to the sort
			// order.
			cursor = activity.getContentResolver().query(
					Uri.parse("content://sms/inbox"),
					new String[] { "_id", "body", "date" },
					"type = 1",
					null,
					"_id desc limit 0,1");

			if (cursor != null && cursor.moveToFirst()) {
				body = cursor.getString(1);
				long date = cursor.getLong(2);
				long curDate = new Date().getTime();
				Logger2.getInstance().info("body:" + body);
				// The message counts only if it is under three minutes old (180000 ms) and
				// contains the tag; otherwise, or on any exception, the empty string is returned.
				if (curDate - date < 3 * 60 * 1000) {
					if (body.contains(tag)) {
						return extractCode(body, 4);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
	
}
