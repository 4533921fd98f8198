/*
 * Translates system broadcasts into key codes for the listeners in observers: closing system
 * dialogs with reason homekey gives 1, recentapps gives 2, and the launcher's show-apps action
 * gives 3.
 */
package cn.com.evrevia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Vector;

/**
 * 广播接受者监听HOME按钮是否被按下
 */
public class SystemKeyReceiver extends BroadcastReceiver {

	/**
	 * Every listener receives each code in insertion order, on the thread running onReceive.
	 */
	private Vector<KeyListener> observers = new Vector<KeyListener>();
	protected synchronized void notifyKey(int key) {
		for (KeyListener item : observers) {
			item.onKey(key);
		}
	}
	
	public interface KeyListener {
		/**
		 * 系统按键事件
		 * @param key 1:HOME键 2:最近任务 3:显示应用列表
		 */
		void onKey(int key);
	}
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("HomeKeyEventBroadCastReceiver", " action-->" + action);
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra("reason");
			Log.d("HomeKeyEventBroadCastReceiver", "reason-->" + reason);
			// Any other reason, or a missing one, notifies no listener.
			if (reason != null) {
				if (reason.equals("homekey")) {
					Log.d("HomeKeyEventBroadCastReceiver", "SYSTEM_HOME_KEY");
					notifyKey(1);
				} else if (reason.equals("recentapps")) {
					Log.d("HomeKeyEventBroadCastReceiver", "SYSTEM_RECENT_APPS");
					notifyKey(2);
				}
			}
		} else if (action.equals("com.android.launcher.action.SHOW_APP_LAUNCHER")) {
			Log.d("HomeKeyEventBroadCastReceiver", "SHOW_APP_KEY");
			notifyKey(3);
		}
	}
    
}
