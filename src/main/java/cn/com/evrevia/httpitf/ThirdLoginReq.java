/*
 * Parameters for ThirdpartyLoginManage thirdpartyLogin. All six values come from the caller and go
 * into the map unchanged, with no empty check; unlike PhoneRegisterReq, refreshTask is not fixed
 * here.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class ThirdLoginReq extends BaseReq {

   public String userId;
   public String platform;
   public String nickName;
   public String portrait;
   public String refreshTask;
   public String unionId;
   
   public ThirdLoginReq(String userId, String platform, String nickName,String portrait,
         String refreshTask,String unionId) {
      super("ThirdpartyLoginManage", "thirdpartyLogin");

      this.userId = userId;
      this.platform = platform;
      this.nickName = nickName;
      this.portrait = portrait;
      this.refreshTask = refreshTask;
      this.unionId = unionId;
   }

   @Override
   public void addParams(Map<String, String> params) {
      params.put("userId", userId);
      params.put("platform", platform);
      params.put("nickName", nickName);
      params.put("portrait", portrait);
      params.put("refreshTask", refreshTask);
      params.put("unionId", unionId);
   }
}
