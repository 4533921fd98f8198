// Stand-in for the YZX/UCPaaS voice SDK's UCSService (the connection to the voice platform). The
// platform is not rebuilt: connect() always logs in and reports it to the app by the broadcast
// "com.yzx.tcp_login_client_response" with int extra "result" = 0 (sent to the app's own package, on
// the main thread after the call returns).
package com.yzx.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UCSService {
	private static volatile boolean connected;

	public static void connect(final Context context, String accountSid, String accountToken, String clientId, String clientPwd) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				Intent intent = new Intent("com.yzx.tcp_login_client_response");
				intent.putExtra("result", 0);
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		});
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void disconnect() {
		UCSCall.hangUp();
		connected = false;
	}
}
