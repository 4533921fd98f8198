// Stand-in for the Tencent WPA SDK: opens a QQ chat with the given number through the QQ client's
// "mqqwpa" link; returns 0 when a client takes it, -1 when none is there.
package com.tencent.wpa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;

public class WPA {
	private final Context context;
	private final QQToken token;

	public WPA(Context context, QQToken token) {
		this.context = context;
		this.token = token;
	}

	public int startWPAConversation(String uin, String sigt) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Uri.encode(uin)));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return -1;
		}
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return 0;
	}
}
