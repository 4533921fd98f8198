/*
 * Turns the raw response text into a FindPageRsp with Gson, which matches fields by FindPageRsp's
 * SerializedName keys.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;

public class FindPageMsg extends ItfMsg<FindPageRsp> {

	public FindPageMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public FindPageRsp parseRespone(String respone) throws Exception {
		// A new Gson is built on each parse; malformed JSON makes it throw, and the throws clause
		// lets that reach the caller.
		Gson gson = new Gson();
		FindPageRsp rspModel = gson.fromJson(respone, FindPageRsp.class);
		return rspModel;
	}
}
