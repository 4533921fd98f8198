/*
 * Same order request as FlowAlipayOrderReq, with the inherited cmd overwritten after the parent
 * constructor sets it, so the four parameters are unchanged.
 */
package cn.com.evrevia.httpitf;

public class FlowWxpayOrderReq extends FlowAlipayOrderReq {

	public FlowWxpayOrderReq(String userKey, String phone, String code, int provinceCode) {
		super(userKey, phone, code, provinceCode);
		this.cmd = "wxpayOrder";
	}

}
