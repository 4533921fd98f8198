/*
 * Request for a temporary call record, sending the caller's area code and phone and the called
 * number as three string parameters.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class CallStatusLoopReq extends BaseReq {
	public String phone;
	public String areaCode;
	public String calledPhone;

	/**
	 * Area code comes first in the argument list, ahead of phone.
	 */
	public CallStatusLoopReq(String areaCode, String phone, String calledPhone) {
		super("UserCallManage", "getTmpCallRecord");
		this.areaCode = areaCode;
		this.phone = phone;
		this.calledPhone = calledPhone;
	}

	@Override
	public void addParams(Map<String, String> params) {
		params.put("phone", phone);
		params.put("areaCode", areaCode);
		params.put("calledPhone", calledPhone);
	}
}
