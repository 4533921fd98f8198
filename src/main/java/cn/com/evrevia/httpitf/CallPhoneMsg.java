/*
 * Binds a call-phone request to CallPhoneRsp: parseRespone hands the raw response text to
 * fastjson, which maps its fields onto a new CallPhoneRsp.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class CallPhoneMsg extends ItfMsg<CallPhoneRsp> {

	public CallPhoneMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public CallPhoneRsp parseRespone(String respone) {
		return JSON.parseObject(respone, CallPhoneRsp.class);
	}

}
