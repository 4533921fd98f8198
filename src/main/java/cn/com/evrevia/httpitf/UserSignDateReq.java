package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/UserSignManage/getUserSignDate 查询月签到日期
 * @apiName getUserSignDate
 * 
 * @apiParam {String} userKey 用户key
 * @apiParam {String} queryDate 查询的日期（年-月）
 */
public class UserSignDateReq extends BaseReq {

	public String userKey;
	/**
	 * Year and month joined by a hyphen, as the endpoint's queryDate expects, with no day part.
	 */
	public String queryDate;
	public UserSignDateReq(String userKey, String queryDate){
		super("UserSignManage", "getUserSignDate");
		this.userKey = userKey;
		this.queryDate = queryDate;
	}
	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey",userKey);
		paramsMap.put("queryDate", queryDate);
	}

}
