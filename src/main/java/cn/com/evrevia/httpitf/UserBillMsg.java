/*
 * Maps a wallet-bill reply body onto UserBillRsp with fastjson. Parse failures propagate out of
 * parseRespone.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class UserBillMsg extends ItfMsg<UserBillRsp>
{
	public UserBillMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req){
		super(context, method, url, req);
	}
	
	@Override
	public UserBillRsp parseRespone(String result) throws Exception {
		return JSON.parseObject(result, UserBillRsp.class);
	}


}
