// Stand-in for the Tencent QQ connect SDK's QQToken: the app id of a QQAuth; no QQ session exists locally.
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
