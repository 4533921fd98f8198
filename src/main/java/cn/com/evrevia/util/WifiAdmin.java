/*
 * Queries connectivity and Wi-Fi through system services. Instance methods use managers fetched
 * once in the constructor from the application context. isWIFI and is3GOrLater fetch
 * ConnectivityManager from the context they are given, and isWifiConnected forwards to isWIFI.
 * Every connection check starts from the active network, so only the network currently in use
 * counts.
 */
package cn.com.evrevia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Reads the state of the current network connection and of the connected Wi-Fi.
 */
public class WifiAdmin {

	private Context context;

	private WifiManager wifiManager;

	private ConnectivityManager connectivityManager;

	public WifiAdmin(Context context) {
		// Keeping the application context lets this object outlive an activity passed in without
		// holding a reference to it.
		this.context = context.getApplicationContext();
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private WifiInfo getWifiInfo() {
		return wifiManager == null ? null : wifiManager.getConnectionInfo();
	}

	/**
	 * 当前连接的wifi名称
	 */
	public String getConnectSSID() {
		WifiInfo info = getWifiInfo();
		// On newer platforms the SSID comes back wrapped in double quotes.
		return info == null ? null : info.getSSID();
	}

	/**
	 * 当前连接的wifi信号等级 0..numLevels-1
	 */
	public int getConnectWifiLevel(int numLevels) {
		WifiInfo info = getWifiInfo();
		// calculateSignalLevel maps RSSI onto 0..numLevels-1; e.g. with 5 levels, -55 dBm falls in
		// the top level 4. Without connection info the result is 0, the same as the weakest
		// signal.
		return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), numLevels);
	}

	public boolean isNetConnected() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected() {
		return isWIFI(context);
	}

	public boolean isMobileConnected() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Only a connected mobile network counts here, whatever its generation.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWIFI(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * wifi 或 3G 及以上的移动网络
	 */
	public static boolean is3GOrLater(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Wi-Fi counts as fast enough without looking at a subtype.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		// Only the listed 2G subtypes and UNKNOWN return false; every other subtype, including
		// ones newer than this list, counts as 3G or later.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return false;
		default:
			return true;
		}
	}
}
