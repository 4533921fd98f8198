/*
 * Sends the same four parameters as PhoneRegisterReq, but switches action and cmd to userLogin
 * after the parent constructor runs.
 */
package cn.com.evrevia.httpitf;

public class PhoneLoginReq extends PhoneRegisterReq {

   public PhoneLoginReq(String phone, String code, String areaCode) {
      super(phone,code,areaCode);
      
      this.action = "UserInfoManage";
      this.cmd = "userLogin";
   }

}
