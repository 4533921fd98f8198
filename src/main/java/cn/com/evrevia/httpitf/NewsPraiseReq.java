/*
 * Builds the five praise parameters straight into a loopj RequestParams, without BaseReq or any
 * ItfUtils call. The LinkedHashMap keeps the order pf, lan, ident, cid, newsid.
 */
package cn.com.evrevia.httpitf;

import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;

import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

public class NewsPraiseReq {
   public String pf;
   public String lan;
   public String ident;
   public String cid;
   public String newsid;

   public NewsPraiseReq(String cid, String newsid) {
      this.pf = "android";
      this.lan = "zh";
      // ident is the device uuid as read at construction time.
      this.ident = DeviceInfo.uuid;
      this.cid = cid;
      this.newsid = newsid;
   }

   public RequestParams toRequestParams() {
      Map<String, String> params = new LinkedHashMap<String, String>();

      params.put("pf", pf);
      params.put("lan", lan);
      params.put("ident", ident);
      params.put("cid", cid);
      params.put("newsid", newsid);

      return mapToRequestParams(params);
   }

   private RequestParams mapToRequestParams(Map<String, String> params) {
      RequestParams requestParams = new RequestParams();

      // An empty map gives an empty RequestParams and no log line.
      if (!EmptyUtils.isEmpty(params)) {
         for (String key : params.keySet()) {
            requestParams.add(key, params.get(key));
         }

         Logger2.getInstance().debug(
               "requestParams:" + requestParams.toString());
      }

      return requestParams;
   }
}
