/*
 * Keeps app-wide state in statics: a shared QQAuth handle, a concurrent object cache and an
 * initialized flag.
 */
package cn.com.evrevia.app;

import android.app.Application;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局数据
 */
public final class GlobalData extends Application{

	public static QQAuth qqAuth = null;
	
	/**
	 * 全局数据缓存
	 */
	private static ConcurrentHashMap<String, Object> dataCache = new ConcurrentHashMap<String, Object>();
	
	public static boolean initialized = false;
	
	/**
	 * Synchronized so that two threads cannot both build a handle; a missing handle or an invalid
	 * session replaces the shared instance.
	 */
	public static synchronized QQAuth getQQAuth(Context mContext) {
		if (qqAuth == null || !qqAuth.isSessionValid()) {
			qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mContext);
		}
		return qqAuth;
	}
}
