/*
 * Parameters for TopicManage topicRank: ranking id and page number as decimal strings, plus
 * platform, timestamp and device uuid. atime is sent without the division by 1000 that NewsListReq
 * applies. page is passed unchanged, so its starting value is the caller's choice.
 */
package cn.com.evrevia.httpitf;

import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.DeviceInfo;

import java.util.Map;

public class NewsRankListReq extends BaseReq {
   
   public int rankid;
   public String pf;
   public long atime;
   public String uuid;
   public int page;

   public NewsRankListReq(int rankid, int page) {
      super("TopicManage", "topicRank");
      
      this.rankid = rankid;
      this.pf = "android";
      this.atime = DateUtil.currentTimeMillis();
      this.uuid = DeviceInfo.uuid;
      this.page = page;
   }
   
   @Override
   public void addParams(Map<String, String> params) {
      params.put("rankid", String.valueOf(rankid));
      params.put("pf", pf);
      params.put("atime", String.valueOf(atime));
      params.put("uuid", uuid);
      params.put("page", String.valueOf(page));
   }

}
