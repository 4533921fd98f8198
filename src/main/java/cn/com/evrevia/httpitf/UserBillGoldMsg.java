/*
 * Turns the raw body of a gold-bill reply into a UserBillGoldRsp with fastjson. Any parse error is
 * thrown through the declared Exception.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class UserBillGoldMsg extends ItfMsg<UserBillGoldRsp>
{
	public UserBillGoldMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req){
		super(context, method, url, req);
	}
	
	@Override
	public UserBillGoldRsp parseRespone(String result) throws Exception {
		return JSON.parseObject(result, UserBillGoldRsp.class);
	}


}
