/*
 * Maps the version-check reply body onto VersionCheckRsp using fastjson. Errors are rethrown
 * through the declared Exception.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class VersionCheckMsg extends ItfMsg<VersionCheckRsp>
{
	public VersionCheckMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req){
		super(context, method, url, req);
	}
	
	@Override
	public VersionCheckRsp parseRespone(String result) throws Exception {
		return JSON.parseObject(result, VersionCheckRsp.class);
	}
}
