/*
 * Parses a recharge list with fastjson without touching retCode, so ItfResult.isSuccess rests on
 * the value parsed from the body; a null result leads ItfMsg to report a parse failure.
 */
package cn.com.evrevia.httpitf;

import android.content.Context;

import cn.com.evrevia.model.http.RechargeListModel;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

public class RechargeListMsg extends ItfMsg<RechargeListModel> {

   public RechargeListMsg(Context context, HttpRequest.HttpMethod httpMethod,
         String url, BaseReq req) {
      super(context, httpMethod, url, req);
   }

   @Override
   public RechargeListModel parseRespone(String result)
         throws Exception {
      RechargeListModel respone = JSON.parseObject(result,RechargeListModel.class);
      return respone;
   }

}
