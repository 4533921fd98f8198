/*
 * Sends only userKey for InvitationManage queryInvitation.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class ShareInfoReq extends BaseReq {

   public String userKey;
   
   public ShareInfoReq(String userKey) {
      super("InvitationManage", "queryInvitation");
      
      this.userKey = userKey;
   }
   
   @Override
   public void addParams(Map<String, String> params) {
      params.put("userKey", userKey);
   }

}
