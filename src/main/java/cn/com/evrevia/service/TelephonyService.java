package cn.com.evrevia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;

/**
 * 电话服务: a sticky background service, started on every app start (with the
 * BOOT_COMPLETED action string). It keeps the system call-log observer registered in the
 * process once the user has allowed it, so call-back rows are handled while no page is open.
 */
public class TelephonyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.getInstance().debug("TelephonyService onStartCommand:" + (intent == null ? null : intent.getAction()));
		if (PrefsUtil2.getBoolean3("CALL_REGISTER_STATE")) {
			// Created here on the main thread: its observer needs this thread's looper.
			final CallLogManager callManager = CallLogManager.getInstance();
			new Thread(new Runnable() {
				@Override
				public void run() {
					callManager.registerObserver();
				}
			}).start();
		}
		return START_STICKY;
	}
}
