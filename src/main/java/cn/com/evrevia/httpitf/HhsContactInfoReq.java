/*
 * Request for the contact numbers to show; it adds no parameters of its own.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class HhsContactInfoReq extends BaseReq {

	public HhsContactInfoReq() {
		super("UserInfoManage", "getShowTel");
	}

	@Override
	public void addParams(Map<String, String> params) {

	}
}
