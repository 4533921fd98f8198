/*
 * Maps the user-info reply body onto UserInfoRsp with fastjson. No checked exception is declared,
 * so parse failures surface as fastjson's unchecked exceptions.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class UserInfoMsg extends ItfMsg<UserInfoRsp> {

	public UserInfoMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req) {
		super(context, method, url, req);

	}

	@Override
	public UserInfoRsp parseRespone(String result) {
		UserInfoRsp rsp = JSON.parseObject(result, UserInfoRsp.class);
		return rsp;
	}
}
