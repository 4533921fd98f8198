/*
 * Request to exchange gold for a shop item, sending the user key and the item's shop id as two
 * string parameters.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class GoldExchangeReq extends BaseReq {
	public String userKey;
	public String shopId;

	public GoldExchangeReq(String userKey, String shopId) {
		super("ShopManage", "goldExchangeShop");
		this.userKey = userKey;
		this.shopId = shopId;
	}

	@Override
	public void addParams(Map<String, String> params) {
		params.put("userKey", userKey);
		params.put("shopId", shopId);
	}
}
