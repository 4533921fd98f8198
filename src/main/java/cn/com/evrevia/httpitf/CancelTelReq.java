/*
 * Request to cancel a call between a caller and a called number; callType is sent as its decimal
 * string, so 2 goes out as "2".
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class CancelTelReq extends BaseReq {
	public String caller;
	public String called;
	public int callType;

	public CancelTelReq(String caller, String called, int callType) {
		super("UserInfoManage", "cancleCall");
		this.caller = caller;
		this.called = called;
		this.callType = callType;
	}

	@Override
	public void addParams(Map<String, String> params) {
		params.put("caller", caller);
		params.put("called", called);
		params.put("callType", "" + callType);
	}

}
