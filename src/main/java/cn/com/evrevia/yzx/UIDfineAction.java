package cn.com.evrevia.yzx;

import java.util.HashMap;
import java.util.Map;

/**
 * Broadcast actions of the YZX voice SDK (received by DialingActivity) and the texts shown for
 * its dial states.
 */
public class UIDfineAction {
	/** 登录结果, int extra "result": 0 成功, 1 失败 (String extra "reason") */
	public static final String ACTION_TCP_LOGIN_CLIENT_RESPONSE = "com.yzx.tcp_login_client_response";
	/** 对方振铃 */
	public static final String ACTION_ALERTING = "com.yzx.alerting";
	/** 对方接听 */
	public static final String ACTION_ANSWER = "com.yzx.answer";
	/** 呼叫状态, int extra "state" (a key of dialState) */
	public static final String ACTION_DIAL_STATE = "com.yzx.dial.state";
	/** 对方挂断 */
	public static final String ACTION_DIAL_HANGUP = "com.yzx.dial.hangup";
	/** 回拨 */
	public static final String ACTION_CALL_BACK = "com.yzx.callback";
	/** 通话计时, String extra "timer" (mm:ss), int extra "callduration" (seconds) */
	public static final String ACTION_CALL_TIME = "com.yzx.call_time";

	/** 网络异常，呼叫失败 (DialingActivity switches to a call-back) */
	public static final int DIAL_STATE_NETWORK_ERROR = 300210;
	/** 呼叫超时 */
	public static final int DIAL_STATE_TIME_OUT = 300220;

	public static Map<Integer, String> dialState = new HashMap<Integer, String>();

	static {
		dialState.put(DIAL_STATE_NETWORK_ERROR, "网络异常，呼叫失败");
		dialState.put(DIAL_STATE_TIME_OUT, "呼叫超时");
	}
}
