/*
 * Converts the sign-info reply body into UserSignInfoRsp through fastjson. A failure propagates to
 * the caller via the declared Exception.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class UserSignInfoMsg extends ItfMsg<UserSignInfoRsp>
{
	public UserSignInfoMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req){
		super(context, method, url, req);
	}
	
	@Override
	public UserSignInfoRsp parseRespone(String result) throws Exception {
		return JSON.parseObject(result, UserSignInfoRsp.class);
	}


}
