/*
 * Carries the details of a placed call (user key, dialed number, network type, loss and average,
 * call id, start and stop text and duration) and copies them into the request parameter map under
 * fixed key names.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class CallPhoneReq extends BaseReq {
	public String userKey;
	public String callPhone;
	public int networkType;
	public int networkLoss;
	public String networkAvg;
	public String callId;
	public String startTime;
	public String stopTime;
	public int callTime;

	public CallPhoneReq(String userKey, String callPhone, int netType, int netLoss, String netAvg, String callID, String startTM ,String stopTM,int callTime) {
		super("UserCallManage", "getUserInfoCall");
		this.userKey = userKey;
		this.callPhone = callPhone;
		this.networkType = netType;
		this.networkLoss = netLoss;
		this.networkAvg = netAvg;
		this.callId = callID;
		this.startTime = startTM;
		this.stopTime = stopTM;
		this.callTime = callTime;
	}

	@Override
	public void addParams(Map<String, String> params) {
		params.put("userKey", userKey);
		params.put("callPhone", callPhone);
		// Integer fields become strings by concatenation with an empty string, so 0 is sent as
		// "0"; String fields are put unchanged.
		params.put("networkType", "" + networkType);
		params.put("networkLoss", "" + networkLoss);
		params.put("networkAvg", networkAvg);
		params.put("callId", callId);
		params.put("startTime", startTime);
		params.put("stopTime", stopTime);
		params.put("callTime", "" + callTime);
	}

}
