/*
 * Sends userKey and flag for ScratchManage addScratch; flag goes out as its decimal text, so 2
 * becomes "2".
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class ScratchReq extends BaseReq {
   
   public String userKey; 
   public int  flag;
   
   public ScratchReq(String userKey,int flag){
      super("ScratchManage", "addScratch");
      
      this.userKey = userKey;
      this.flag = flag;
   }

   @Override
   public void addParams(Map<String, String> paramsMap) {
      paramsMap.put("userKey", userKey);
      paramsMap.put("flag", flag+"");
   }
}
