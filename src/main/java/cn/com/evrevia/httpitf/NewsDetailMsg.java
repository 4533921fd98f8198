/*
 * Parses a news detail reply with fastjson, then forces retCode to 1 with a fixed message, so
 * ItfMsg treats every parsed detail as a success whatever the body says. If parseObject returns
 * null, the first assignment throws and ItfMsg reports a parse failure.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import cn.com.evrevia.model.NewsDetailModel;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class NewsDetailMsg extends ItfMsg<NewsDetailModel> {

   public NewsDetailMsg(Context context, HttpRequest.HttpMethod httpMethod,
         String url, BaseReq req) {
      super(context, httpMethod, url, req);
   }

   @Override
   public NewsDetailModel parseRespone(String result)
         throws Exception {
      NewsDetailModel model = JSON.parseObject(result,NewsDetailModel.class);
      
      model.retCode = 1;
      model.retMsg = "请求成功";
      
      return model;
   }

}
