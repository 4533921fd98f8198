/*
 * Works like NewsDetailMsg but for NewsModel: a fastjson parse, then retCode is forced to 1 so any
 * parsed body counts as a success; a null parse result throws and becomes ERROR_PARSE_FAILED.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import cn.com.evrevia.model.http.NewsModel;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class NewsListMsg extends ItfMsg<NewsModel> {

   public NewsListMsg(Context context, HttpRequest.HttpMethod httpMethod,
         String url, BaseReq req) {
      super(context, httpMethod, url, req);
   }

   @Override
   public NewsModel parseRespone(String result)
         throws Exception {
      NewsModel respone = JSON.parseObject(result, NewsModel.class);
      respone.retCode = 1;
      respone.retMsg = "请求成功";
      
      return respone;
   }

}
