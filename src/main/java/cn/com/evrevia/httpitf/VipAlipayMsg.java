/*
 * Turns the Alipay VIP order reply into VipAlipayRsp via fastjson. Parse errors are thrown through
 * the declared Exception.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class VipAlipayMsg extends ItfMsg<VipAlipayRsp>{

	public VipAlipayMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public VipAlipayRsp parseRespone(String result) throws Exception {
		return JSON.parseObject(result, VipAlipayRsp.class);
	}
		
}
