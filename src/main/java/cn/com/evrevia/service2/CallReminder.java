/*
 * Singleton that fires onTimeout periodically through a self-rescheduling Handler, and shows or
 * cancels notification id 2, which opens DialingActivity.
 */
package cn.com.evrevia.service2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.com.evrevia.DialingActivity;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.util.AppUtils;

/**
 * 定时提醒，每隔数秒回调一次
 */
public class CallReminder {
	private static CallReminder instance;

	private int tickCount = 5;
	private ReminderCallback callback;

	private CallReminder() {
	}

	public static CallReminder getInstance() {
		if (instance == null) {
			instance = new CallReminder();
		}
		return instance;
	}

	public void start(Context context) {
		// Stopping first removes any pending tick, so repeated start calls don't run parallel
		// loops.
		stop(context);
		// Starting at 5 makes the first tick reach 6 and fire at once; the count then resets to 0
		// and fires on every sixth one-second tick, at 0 s, 6 s, 12 s and so on.
		this.tickCount = 5;
		tickHandler.sendEmptyMessage(0);
	}

	public void stop(Context context) {
		tickHandler.removeMessages(0);
		AppUtils.cancelNotification(context, 2);
	}

	public void setCallback(ReminderCallback listener) {
		this.callback = listener;
	}

	public void showReminder(String title, String body) {
		Intent activity = new Intent(MyApplication.getInstance(),
				DialingActivity.class);
		AppUtils.showNotificationOptionalSound(MyApplication.getInstance(), 2,
				body, title, body, activity, false);
	}

	private Handler tickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tickCount++;
			if (tickCount > 5) {
				if (callback != null) {
					callback.onTimeout();
				}
				tickCount = 0;
			}
			tickHandler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	public interface ReminderCallback {
		void onTimeout();
	}
}
