/*
 * Parses the contact-info response into HhsContactInfoRsp with fastjson; unlike most parsers here,
 * its parseRespone declares no checked exception.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class HhsContactInfoMsg extends ItfMsg<HhsContactInfoRsp> {

	public HhsContactInfoMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public HhsContactInfoRsp parseRespone(String respone) {
		return JSON.parseObject(respone, HhsContactInfoRsp.class);
	}

}
