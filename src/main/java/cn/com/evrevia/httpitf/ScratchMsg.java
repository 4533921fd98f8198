/*
 * Parses the scratch reply with a new Gson instance on each call rather than fastjson; success
 * follows the parsed retCode.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;

public class ScratchMsg extends ItfMsg<ScratchRsp> {

   public ScratchMsg(Context context, HttpRequest.HttpMethod httpMethod, String url, BaseReq req) {
      super(context, httpMethod, url, req);
   }

   @Override
   public ScratchRsp parseRespone(String result) throws Exception {
      return new Gson().fromJson(result, ScratchRsp.class);
   }

}
