/*
 * Parameters for UserInfoManage register; PhoneLoginReq reuses them under another command.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class PhoneRegisterReq extends BaseReq {
   public String phone;
   public String code;
   public String areaCode;
   public String refreshTask;
   
   public PhoneRegisterReq(String phone,String code,String areaCode){
      super("UserInfoManage","register");
      
      this.phone = phone;
      this.code = code;
      this.areaCode = areaCode;
      // refreshTask is always 3 here, whereas ThirdLoginReq takes it from the caller.
      this.refreshTask = "3";
   }

   @Override
   public void addParams(Map<String, String> params) {
      params.put("phone", phone);
      params.put("code", code);
      params.put("areaCode", areaCode);
      params.put("refreshTask", refreshTask);
   }

}
