/*
 * Bundles area code, phone, code and user key for the UserInfoManage updateUserPhone call.
 * addParams writes each value into the parameter map under its field name.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class UpdatePhoneReq extends BaseReq 
{
	public String areaCode;
	public String phone;
	public String code;
	public String userKey;

	/**
	 * The user key comes first here, ahead of the phone fields.
	 */
	public UpdatePhoneReq(String userKey,String areaCode, String phone, String code)
	{
		super("UserInfoManage","updateUserPhone");
		this.areaCode=areaCode;
		this.phone=phone;
		this.code=code;
		this.userKey=userKey;
	}

	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("areaCode", areaCode);
		paramsMap.put("phone", phone);
		paramsMap.put("code", code);
		paramsMap.put("userKey", userKey);
	}

	

}
