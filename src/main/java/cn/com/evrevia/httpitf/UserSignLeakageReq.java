package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/UserSignManage/leakageUserSign 补签
 * @apiName leakageUserSign
 * 
 * @apiParam {String} userKey 用户key
 */
public class UserSignLeakageReq extends BaseReq {

	public String userKey;
	/**
	 * Only userKey is sent. The request names no date to make up.
	 */
	public UserSignLeakageReq(String userKey){
		super("UserSignManage", "leakageUserSign");
		this.userKey = userKey;
	}
	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey",userKey);
	}

}
