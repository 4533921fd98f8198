/*
 * Sends an area-info request through ItfMsg and parses its JSON reply into AreaInfoRsp with
 * fastjson.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class AreaInfoMsg extends ItfMsg<AreaInfoRsp> {

    public AreaInfoMsg(Context context, HttpRequest.HttpMethod method, String path, BaseReq req) {
        super(context, method, path, req);
    }

    @Override
    public AreaInfoRsp parseRespone(String respone) throws Exception {
        return JSON.parseObject(respone, AreaInfoRsp.class);
    }

}
