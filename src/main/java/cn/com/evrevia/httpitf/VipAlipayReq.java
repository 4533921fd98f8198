package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * @api {[POST]}/UserPayManage/aliPayVip APP支付订单信息
 * @apiName aliPayVip
 * 
 * @apiParam {String} userKey 用户key
 * @apiParam {int} month 会员月份
 * @apiParam {int} balance 会员 钱
 */
public class VipAlipayReq extends BaseReq {

	public String userKey;
	public int month;
	public int balance;
	
	public VipAlipayReq(String userKey, int month, int balance){
		super("UserPayManage", "aliPayVip");
		this.userKey = userKey;
		this.month = month;
		this.balance = balance;
	}
	
	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey", userKey);
		// month and balance are sent as decimal strings, so 3 and 30 become "3" and "30".
		paramsMap.put("month", String.valueOf(month));
		paramsMap.put("balance", String.valueOf(balance));
	}
}
