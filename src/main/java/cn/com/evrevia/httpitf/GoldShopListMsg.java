package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.d.b.b_2;

public class GoldShopListMsg extends ItfMsg<GoldShopListRsp> {

	public GoldShopListMsg(Context context, b_2.a_2 method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public GoldShopListRsp parseRespone(String respone) throws Exception {
		return JSON.parseObject(respone, GoldShopListRsp.class);
	}

}
