/*
 * Sends only userKey for RechargeInfoManage rechargeList; the value is put as given, with no empty
 * check.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class RechargeListReq extends BaseReq {
   
   public String userKey;

   public RechargeListReq(String userkey) {
      super("RechargeInfoManage", "rechargeList");
      
      this.userKey = userkey;
   }

   @Override
   public void addParams(Map<String, String> params) {
      params.put("userKey", userKey);
   }
}
