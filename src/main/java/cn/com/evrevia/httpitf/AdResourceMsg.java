/*
 * Binds the ad-resource request to ItfMsg and parses the JSON response text into an AdResourceRsp
 * with fastjson.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class AdResourceMsg extends ItfMsg<AdResourceRsp> {

    public AdResourceMsg(Context context, HttpRequest.HttpMethod method, String path, BaseReq req) {
        super(context, method, path, req);
    }

    @Override
    public AdResourceRsp parseRespone(String respone) throws Exception {
        return JSON.parseObject(respone, AdResourceRsp.class);
    }

}
