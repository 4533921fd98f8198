// Stand-in for the Tencent MTA stat SDK's StatConfig: the install channel is kept, nothing is reported.
package com.tencent.stat;

public class StatConfig {
	private static String installChannel;

	public static void setInstallChannel(String channel) {
		installChannel = channel;
	}
}
