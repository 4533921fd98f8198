package cn.com.evrevia.httpitf;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.d.b.b_2;

public class FlowPackageMsg extends ItfMsg<FlowPackageRsp> {

	public FlowPackageMsg(Context context, b_2.a_2 method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public FlowPackageRsp parseRespone(String respone) throws Exception {
		Gson gson = new Gson();
		FlowPackageRsp rspModel = gson.fromJson(respone, FlowPackageRsp.class);
		return rspModel;
	}
}
