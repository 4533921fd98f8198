package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/UserSignManage/getUserSign 获取签到信息
 * @apiName getUserSign
 * 
 * @apiParam {String} userKey 用户key
 * @apiParam {isNew} 是否是第一次进入签到界面 1 表示进入 第一进入不算漏签
 */
public class UserSignInfoReq extends BaseReq {

	public String userKey;
	/**
	 * Sent as a string. "1" marks the first visit, so that visit is not counted as a missed
	 * sign-in.
	 */
	public String isNew;
	
	public UserSignInfoReq(String userKey, String isNew){
		super("UserSignManage", "getUserSign");
		this.userKey = userKey;
		this.isNew = isNew;
	}
	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey",userKey);
		paramsMap.put("isNew", isNew);
	}

}
