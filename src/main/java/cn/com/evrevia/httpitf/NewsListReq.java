/*
 * Parameters for TopicManage topicFresh: channel cid, platform, timestamp and device uuid, plus an
 * optional time window given by maxtime and mintime.
 */
package cn.com.evrevia.httpitf;

import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.DeviceInfo;

import java.util.Map;

public class NewsListReq extends BaseReq {
   public String cid;
   public String pf;
   public long atime;
   public String uuid;
   public long maxtime;
   public long mintime;

   public NewsListReq(String cid,long maxtime,long mintime) {
      super("TopicManage", "topicFresh");
      
      this.cid = cid;
      this.pf = "android";
      // Divided by 1000, so this atime is on a different scale from the one NewsDetailReq sends.
      this.atime = DateUtil.currentTimeMillis()/1000;
      this.uuid = DeviceInfo.uuid;
      this.maxtime = maxtime;
      this.mintime = mintime;
   }
   
   @Override
   public void addParams(Map<String, String> params) {
      params.put("cid", cid);
      params.put("pf", pf);
      params.put("atime", String.valueOf(atime));
      params.put("uuid", uuid);
      // Zero or negative bounds are left out; for example, maxtime 0 with mintime 1700 sends only
      // mintime=1700.
      if(maxtime > 0){
         params.put("maxtime", String.valueOf(maxtime));
      }
      
      if(mintime > 0){
         params.put("mintime", String.valueOf(mintime));
      }
      
   }
}
