// Stand-in for ShareSDK's SinaWeibo platform: its name and share parameters.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
		public float latitude;
		public float longitude;

		public void setScence(int scence) {
			params.put("scence", scence);
		}
	}
}
