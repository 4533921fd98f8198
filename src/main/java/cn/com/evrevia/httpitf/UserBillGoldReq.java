package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/UserGoldManage/getUserGoldBills 金币流水
 * @apiName userGoldBill
 * 
 * @apiParam {String} userKey 用户key
 * @apiParam {int} pages 查询第几页 从1 开始
 * @apiParam {int} number 查询个数 
 */
public class UserBillGoldReq extends BaseReq {

	public String userKey;
	public int pages;
	public int number;
	public UserBillGoldReq(String userKey, int pages, int number){
		super("UserGoldManage", "getUserGoldBills");
		this.userKey = userKey;
		this.pages = pages;
		this.number = number;
	}
	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey",userKey);
		// The key here is "pages", but UserBillReq uses "page". Each key must match its endpoint.
		// Pages count from 1.
		paramsMap.put("pages", ""+pages);
		paramsMap.put("number", ""+number);
	}

}
