/*
 * Parses the WeChat VIP payment reply into VipWxRsp with fastjson. VipWxReq points here and reuses
 * the VipAlipayReq parameters under the wxPayVip cmd.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class VipWxMsg extends ItfMsg<VipWxRsp>{

	public VipWxMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public VipWxRsp parseRespone(String result) throws Exception {
		return JSON.parseObject(result, VipWxRsp.class);
	}
		

}
