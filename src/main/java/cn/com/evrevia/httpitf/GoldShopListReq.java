/*
 * Request for the gold shop's item list; the user key is its only parameter.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class GoldShopListReq extends BaseReq {
	public String userKey;

	public GoldShopListReq(String userKey) {
		super("ShopManage", "getGoldShopList");
		this.userKey = userKey;

	}

	@Override
	public void addParams(Map<String, String> params) {
		params.put("userKey", userKey);
	}
}
