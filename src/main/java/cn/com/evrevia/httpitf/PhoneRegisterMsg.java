/*
 * Parses a register reply into UserInfoRsp with fastjson; retCode comes from the body, so ItfMsg
 * reports success only when it is 1.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class PhoneRegisterMsg extends ItfMsg<UserInfoRsp> {

   public PhoneRegisterMsg(Context context, HttpRequest.HttpMethod httpMethod,
         String url, BaseReq req) {
      super(context,httpMethod,url,req);
   }

   @Override
   public UserInfoRsp parseRespone(String result)
         throws Exception {
      return JSON.parseObject(result, UserInfoRsp.class);
   }

}
