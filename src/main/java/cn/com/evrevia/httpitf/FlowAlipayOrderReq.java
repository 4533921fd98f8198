/*
 * Request for a flow-package order paid through Alipay, sending user key, phone, package code and
 * the province code as a decimal string. FlowWxpayOrderReq reuses these same parameters.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class FlowAlipayOrderReq extends BaseReq {
	public String userKey;
	public String phone;
	public String code;
	public int provinceCode;

	public FlowAlipayOrderReq(String userKey, String phone, String code, int provinceCode) {
		super("RechargeFlowManage", "alipayOrder");

		this.userKey = userKey;
		this.phone = phone;
		this.code = code;
		this.provinceCode = provinceCode;
	}

	@Override
	public void addParams(Map<String, String> params) {
		params.put("userKey", userKey);
		params.put("phone", phone);
		params.put("code", code);
		params.put("provinceCode", "" + provinceCode);
	}

}
