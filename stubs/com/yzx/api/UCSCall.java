// Stand-in for the YZX/UCPaaS voice SDK's UCSCall (a VoIP call). No audio and no far end: dial()
// plays a call that rings and is answered, reported to the app by broadcasts to its own package on
// the main thread: "com.yzx.alerting" after 1 s, "com.yzx.answer" 2 s later, then every second
// "com.yzx.call_time" with String extra "timer" ("mm:ss") and int extra "callduration" (seconds).
// hangUp() ends the call and reports "com.yzx.dial.hangup". The speakerphone is only a flag.
package com.yzx.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UCSCall {
	private static Handler handler;
	private static String currentCallId;
	private static Context callContext;
	private static boolean inCall;
	private static boolean speakerphoneOn;
	private static int callSeconds;

	public static void dial(Context context, String calledNumber, String userData) {
		hangUp();
		handler = new Handler(Looper.getMainLooper());
		callContext = context.getApplicationContext();
		// the platform books the call under the id the call server handed over as userData
		currentCallId = userData != null && userData.length() > 0 ? userData : "call" + System.currentTimeMillis();
		inCall = true;
		callSeconds = 0;
		handler.postDelayed(alerting, 1000);
		handler.postDelayed(answer, 3000);
	}

	public static void hangUp() {
		if (handler != null) {
			handler.removeCallbacks(alerting);
			handler.removeCallbacks(answer);
			handler.removeCallbacks(callTime);
		}
		if (inCall) {
			inCall = false;
			send(new Intent("com.yzx.dial.hangup"));
		}
	}

	public static String getCurrentCallId() {
		return currentCallId;
	}

	public static boolean isSpeakerphoneOn() {
		return speakerphoneOn;
	}

	public static void setSpeakerphone(boolean on) {
		speakerphoneOn = on;
	}

	private static void send(Intent intent) {
		intent.setPackage(callContext.getPackageName());
		callContext.sendBroadcast(intent);
	}

	private static final Runnable alerting = new Runnable() {
		@Override
		public void run() {
			send(new Intent("com.yzx.alerting"));
		}
	};

	private static final Runnable answer = new Runnable() {
		@Override
		public void run() {
			send(new Intent("com.yzx.answer"));
			handler.postDelayed(callTime, 1000);
		}
	};

	private static final Runnable callTime = new Runnable() {
		@Override
		public void run() {
			callSeconds++;
			Intent intent = new Intent("com.yzx.call_time");
			intent.putExtra("timer", String.format("%02d:%02d", callSeconds / 60, callSeconds % 60));
			intent.putExtra("callduration", callSeconds);
			send(intent);
			handler.postDelayed(callTime, 1000);
		}
	};
}
