// Stand-in for the Xiaomi push SDK's MiPushClient: the push service is not rebuilt; registering,
// subscribing and aliases do nothing (no command results, no messages arrive from it).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
	public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void subscribe(Context context, String topic, String category) {
	}

	public static void setAlias(Context context, String alias, String category) {
	}
}
