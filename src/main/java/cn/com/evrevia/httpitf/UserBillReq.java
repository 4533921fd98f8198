package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/UserBillManage/getUserBill 钱包流水
 * @apiName userBill
 * 
 * @apiParam {String} userKey 用户key
 * @apiParam {int} page 查询第几页 从1 开始
 * @apiParam {int} number 查询个数 
 */
public class UserBillReq extends BaseReq {

	public String userKey;
	public int page;
	public int number;
	public UserBillReq(String userKey, int page, int number){
		super("UserBillManage", "getUserBill");
		this.userKey = userKey;
		this.page = page;
		this.number = number;
	}
	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey",userKey);
		// Sent as decimal strings. page starts at 1, and the key is "page", not "pages" as in
		// UserBillGoldReq.
		paramsMap.put("page", String.valueOf(page));
		paramsMap.put("number", String.valueOf(number));
	}

}
