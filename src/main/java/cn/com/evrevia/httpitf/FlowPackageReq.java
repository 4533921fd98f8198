/*
 * Request for the flow packages offered to a phone number, sending only the user key and that
 * phone.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class FlowPackageReq extends BaseReq {
	public String userKey;
	public String phone;


	public FlowPackageReq(String userKey, String phone) {
		super("RechargeFlowManage", "packList");
		this.userKey = userKey;
		this.phone = phone;

	}

	@Override
	public void addParams(Map<String, String> params) {
		params.put("userKey", userKey);
		params.put("phone", phone);
	}
}
