/*
 * Parses the gold-shop list response into GoldShopListRsp with fastjson, leaving any exception
 * from malformed text to the caller.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class GoldShopListMsg extends ItfMsg<GoldShopListRsp> {

	public GoldShopListMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public GoldShopListRsp parseRespone(String respone) throws Exception {
		return JSON.parseObject(respone, GoldShopListRsp.class);
	}

}
