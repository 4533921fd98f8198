package cn.com.evrevia.yzx;

import android.content.Context;

import cn.com.evrevia.util.Logger2;

import com.yzx.api.UCSCall;
import com.yzx.api.UCSService;

/**
 * 云之讯 voice SDK calls used by the app. Results come back as the UIDfineAction broadcasts.
 */
public class YZXHelper {

	/**
	 * 登录语音平台; answered by ACTION_TCP_LOGIN_CLIENT_RESPONSE.
	 */
	public static void connect(Context context, String sid, String sidToken, String clientId, String clientPsw) {
		Logger2.getInstance().debug("YZXHelper connect clientId:" + clientId);
		UCSService.connect(context, sid, sidToken, clientId, clientPsw);
	}

	/**
	 * 直拨 (a VoIP call to a phone number); userData comes from the call server's answer.
	 */
	public static void directCall(Context context, String phoneNumber, String userData) {
		Logger2.getInstance().debug("YZXHelper directCall:" + phoneNumber);
		UCSCall.dial(context, phoneNumber, userData);
	}

	/**
	 * 挂断当前通话
	 */
	public static void handUp() {
		UCSCall.hangUp();
	}
}
