/*
 * Parses the invitation reply into ShareInfoRsp with fastjson; retCode comes from the body, so
 * success needs it to be 1.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class ShareInfoMsg extends ItfMsg<ShareInfoRsp>{
   
   public ShareInfoMsg(Context context, HttpRequest.HttpMethod httpMethod,
         String url, BaseReq req) {
      super(context,httpMethod,url,req);
   }
   
   @Override
   public ShareInfoRsp parseRespone(String result) throws Exception {
      return JSON.parseObject(result, ShareInfoRsp.class);
   }
}
