package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/UserSignManage/addUserSign 用户签到
 * @apiName addUserSign
 * 
 * @apiParam {String} userKey 用户key
 */
public class UserSignReq extends BaseReq {

	public String userKey;
	/**
	 * Takes no date. userKey is this request's only parameter.
	 */
	public UserSignReq(String userKey){
		super("UserSignManage", "addUserSign");
		this.userKey = userKey;
	}
	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey",userKey);
	}

}
