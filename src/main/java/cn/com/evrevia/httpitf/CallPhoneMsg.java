package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.d.b.b_2;

public class CallPhoneMsg extends ItfMsg<CallPhoneRsp> {

	public CallPhoneMsg(Context context, b_2.a_2 method, String url, BaseReq req) {
		super(context, method, url, req);
	}

	@Override
	public CallPhoneRsp parseRespone(String respone) {
		return JSON.parseObject(respone, CallPhoneRsp.class);
	}

}
