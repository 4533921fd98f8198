/*
 * Static getters for device and app facts, all read through MyApplication's application context.
 * The uuid field is filled when the class is first loaded. loadUuid returns the id stored under
 * device_uuid in PrefsUtil2, or else makes a random UUID and writes it back under that key. The
 * telephony getters catch exceptions and return null instead.
 */
package cn.com.evrevia.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.com.evrevia.app.MyApplication;

import com.umeng.analytics.AnalyticsConfig;

import java.util.UUID;

/**
 * Facts about this device and this app, read from the application context.
 */
public class DeviceInfo {

	/**
	 * 设备标识（首次生成后保存在偏好中）
	 */
	public static String uuid = loadUuid();

	private static Context getContext() {
		return MyApplication.getAppContext();
	}

	private static String loadUuid() {
		String id = PrefsUtil2.getString2("device_uuid");
		// A missing or empty stored id is replaced by a fresh random UUID.
		if (EmptyUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			PrefsUtil2.putStrings("device_uuid", id);
		}
		return id;
	}

	public static String getPackageName() {
		return getContext().getPackageName();
	}

	public static String getAppPackageName() {
		return getContext().getPackageName();
	}

	/**
	 * 版本名
	 */
	public static String getVersion() {
		return AppUtils.getVersionName(getContext(), getPackageName());
	}

	public static int getAppVersionCode() {
		return AppUtils.getVersionCode(getContext(), getPackageName());
	}

	public static Long getVersionCode() {
		// Widens the int version code into a boxed Long.
		return (long) getAppVersionCode();
	}

	/**
	 * 应用签名hash
	 */
	public static String getSign() {
		// The hash from AppUtils is returned as text through String.valueOf.
		return String.valueOf(AppUtils.getPackageSignatureHash(getContext(), getPackageName()));
	}

	public static String getChannel() {
		return AnalyticsConfig.getChannel(getContext());
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, such as a SecurityException without the phone-state permission,
			// makes the method return null.
			return tm.getDeviceId();
		} catch (Exception e) {
			// 无权限时读不到
			return null;
		}
	}

	public static String getPhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMac() {
		// The service is fetched through the application context; a missing service or missing
		// connection info gives null.
		WifiManager wm = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public static int getScreenWidth() {
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static float getDensity() {
		return getContext().getResources().getDisplayMetrics().density;
	}

	public static String describe() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// getVersion and getChannel each make further lookups, so this string costs more than the
		// Build fields alone.
		return "model:" + Build.MODEL + " brand:" + Build.BRAND + " sdk:" + Build.VERSION.SDK_INT
				+ " screen:" + dm.widthPixels + "x" + dm.heightPixels + " density:" + dm.density
				+ " version:" + getVersion() + " channel:" + getChannel();
	}
}
