package cn.com.evrevia.httpitf;

/**
 * @api {[POST]}/UserPayManage/wxPayVip APP支付订单信息
 * @apiName wxPayVip
 * 
 * @apiParam {String} userKey 用户key
 * @apiParam {int} month 会员月份
 * @apiParam {int} balance 会员 钱
 * 
 * @see VipWxMsg
 */
public class VipWxReq extends VipAlipayReq {

	public VipWxReq(String userKey, int month, int balance) {
		super(userKey, month, balance);
		// Replaces the action and cmd the parent set, so the same three parameters go to wxPayVip.
		action ="UserPayManage";
		cmd = "wxPayVip";
	}
	
}
