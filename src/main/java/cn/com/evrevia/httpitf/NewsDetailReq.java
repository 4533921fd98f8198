/*
 * Holds the four parameters of the TopicManage topicDetail request. atime and uuid are fixed when
 * the object is built, not when it is sent.
 */
package cn.com.evrevia.httpitf;

import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.DeviceInfo;

import java.util.Map;

public class NewsDetailReq extends BaseReq {
   
   public String aid;
   public String pf;
   public long atime;
   public String uuid;

   public NewsDetailReq(String aid) {
      super("TopicManage", "topicDetail");
      
      this.aid = aid;
      this.pf = "android";
      // Unlike NewsListReq, this value is not divided by 1000.
      this.atime = DateUtil.currentTimeMillis();
      this.uuid = DeviceInfo.uuid;
   }
   
   @Override
   public void addParams(Map<String, String> params) {
      params.put("aid", aid);
      params.put("pf", pf);
      params.put("atime", String.valueOf(atime));
      params.put("uuid", uuid);
   }

}
