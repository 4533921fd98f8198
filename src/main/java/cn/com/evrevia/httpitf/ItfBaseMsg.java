/*
 * Parses a response into a plain BaseRsp with fastjson, so the result carries only what BaseRsp
 * declares.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class ItfBaseMsg extends ItfMsg<BaseRsp> {

	public ItfBaseMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public BaseRsp parseRespone(String respone) throws Exception {
		return JSON.parseObject(respone, BaseRsp.class);
	}

}
