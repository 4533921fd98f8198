/*
 * Converts the sign-date reply body into UserSignDateRsp through fastjson. A failure propagates to
 * the caller via the declared Exception.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class UserSignDateMsg extends ItfMsg<UserSignDateRsp>
{
	public UserSignDateMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req){
		super(context, method, url, req);
	}
	
	@Override
	public UserSignDateRsp parseRespone(String result) throws Exception {
		return JSON.parseObject(result, UserSignDateRsp.class);
	}


}
