package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/UserInfoManage/getUserInfo 获取用户信息
 * @apiName getUserInfo
 * 
 * @apiParam {String} userKey 用户key
 * @apiParam {String} refreshTask 任务刷新（1-审核任务完成状态）（3-不刷新审核任务完成状态）
 */

public class UserInfoReq extends BaseReq {
	public String userKey;
	public  String refreshTask;
	public UserInfoReq(String userKey) {
		super("UserInfoManage", "getUserInfo");

		this.userKey = userKey;
		// Defaults to "3", which leaves task status unrefreshed. Set the public field to "1"
		// before sending to refresh it.
		refreshTask = "3";

	}

	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey", userKey);
		paramsMap.put("refreshTask", refreshTask);
	}

}
