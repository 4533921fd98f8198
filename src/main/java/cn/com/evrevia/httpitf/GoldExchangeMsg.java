/*
 * Parses the gold-exchange response text into GoldExchangeRsp with fastjson; any parsing exception
 * propagates through the throws clause.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class GoldExchangeMsg extends ItfMsg<GoldExchangeRsp> {

	public GoldExchangeMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public GoldExchangeRsp parseRespone(String respone) throws Exception {
		return JSON.parseObject(respone, GoldExchangeRsp.class);
	}

}
