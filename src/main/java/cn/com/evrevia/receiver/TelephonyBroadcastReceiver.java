/*
 * Logs the action of each broadcast it receives and does nothing else.
 */
package cn.com.evrevia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.evrevia.util.LogUtil;

/**
 * 电话相关广播接收者，目前只记录收到的action
 */
public class TelephonyBroadcastReceiver extends BroadcastReceiver {

	/**
	 * No-argument constructor, which a receiver declared in the manifest needs.
	 */
	public TelephonyBroadcastReceiver(){

	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		LogUtil.log("actionss"+action);
	}

}
