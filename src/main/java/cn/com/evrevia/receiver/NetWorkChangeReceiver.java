/*
 * Turns WiFi and connectivity broadcasts into Messages on the static handler, and sends them only
 * while it is set. WiFi state changes are forwarded one second later, with the WifiManager state
 * as the what value. Connectivity changes send one message per available network type, with what
 * set to 100, 101 or 102 and arg1 naming the network. Signal-strength changes send what 103.
 */
package cn.com.evrevia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.evrevia.util.Logger2;

/**
 * 网络状态的广播
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

	private static final String logTag= NetWorkChangeReceiver.class.getSimpleName();
	/**
	 * Shared by every receiver instance; while it is null, events are only logged.
	 */
	public static Handler handler=null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action!=null){
			if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ){
				// A missing extra gives -1, which matches no case but is still forwarded to the
				// handler.
				int message=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				Logger2.getInstance().debug("message:"+message);
				switch (message){
					case  WifiManager.WIFI_STATE_DISABLING :
						Log.e(logTag,"WIFI_STATE_DISABLING");
						break;
					case WifiManager.WIFI_STATE_DISABLED:
						Log.e(logTag,"WIFI_STATE_DISABLED");
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						Log.e(logTag,"WIFI_STATE_ENABLING");
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						Log.e(logTag,"WIFI_STATE_ENABLED");
						break;
					case WifiManager.WIFI_STATE_UNKNOWN:
						Log.e(logTag,"WIFI_STATE_UNKNOWN");
						break;
					default:
						break;
				}

				if(handler!=null){
					handler.sendEmptyMessageDelayed(message, 1000);
				}
			}
			else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(connectManager!=null){
					NetworkInfo wifiNetworkInfo = connectManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if(wifiNetworkInfo!=null){
						State wifiState = wifiNetworkInfo.getState();
						Logger2.getInstance().debug("wifiState:"+wifiState);
						// 100:断开 101:已连接 102:连接中
						int sign=-1;
						// sign stays -1 for any other state, such as SUSPENDED or DISCONNECTING,
						// and is sent as is.
						if (wifiState == State.CONNECTED) {
							sign=101;
						}else if(wifiState == State.DISCONNECTED){
							sign=100;
						}else if(wifiState == State.CONNECTING){
							sign=102;
						}

						if(handler!=null){
							// arg1 1:wifi
							Message message=handler.obtainMessage(sign, 1, 0);
							handler.sendMessage(message);
						}

					}

					// Checked independently of WiFi, so one broadcast can produce two messages:
					// WiFi first (arg1 1), then mobile (arg1 2).
					NetworkInfo gprsNetworkInfo = connectManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if(gprsNetworkInfo!=null){
						State mobileState = gprsNetworkInfo.getState();
						Logger2.getInstance().debug("mobileState:"+mobileState);
						int sign=-1;
						if(mobileState == State.CONNECTED){
							sign=101;
						}else if(mobileState == State.DISCONNECTED){
							sign=100;
						}else if(mobileState == State.CONNECTING){
							sign=102;
						}

						if(handler!=null){
							// arg1 2:移动网络
							Message message=handler.obtainMessage(sign, 2, 0);
							handler.sendMessage(message);
						}
					}
				}

			}  else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				// The connectivity lookup runs only when a handler exists; the message carries no
				// strength value, so the handler's owner must read it itself.
				if(handler!=null){
					ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifiNetworkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if(wifiNetworkInfo!=null){
						// 103:wifi信号强度变化
						Message message=handler.obtainMessage(103, 1, 0);
						handler.sendMessage(message);
					}
				}
			}
		}



	}


}
