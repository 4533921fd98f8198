/*
 * Parses the package-list response into FlowPackageRsp with Gson, using that class's
 * SerializedName keys; a fresh Gson is made per call and parse failures propagate as exceptions.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;

public class FlowPackageMsg extends ItfMsg<FlowPackageRsp> {

	public FlowPackageMsg(Context context, HttpRequest.HttpMethod method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public FlowPackageRsp parseRespone(String respone) throws Exception {
		Gson gson = new Gson();
		FlowPackageRsp rspModel = gson.fromJson(respone, FlowPackageRsp.class);
		return rspModel;
	}
}
