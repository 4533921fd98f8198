/*
 * Request to recharge a user's account from a card, sending the user key and the camilo string as
 * its only two parameters.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class CardRechargeReq extends BaseReq {
	public String userKey;
	public String camilo;

	public CardRechargeReq(String userKey, String camilo) {
		super("RechargeCardManage", "rechargeValue");
		this.userKey = userKey;
		this.camilo = camilo;
	}

	@Override
	public void addParams(Map<String, String> params) {
		params.put("userKey", userKey);
		params.put("camilo", camilo);

	}

}
