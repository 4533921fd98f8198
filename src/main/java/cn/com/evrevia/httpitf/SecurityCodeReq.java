/*
 * Parameters for MessageCodeManage getSecurityCode. The three-argument constructor leaves userKey
 * null, and addParams sends userKey only when EmptyUtils says it is not empty, so both
 * constructors produce the same request with an optional key.
 */
package cn.com.evrevia.httpitf;

import cn.com.evrevia.util.EmptyUtils;

import java.util.Map;

public class SecurityCodeReq extends BaseReq {
   public String areaCode;
   public String phone;
   public String handle;
   public String userKey;

   public SecurityCodeReq(String areaCode, String phone, String handle) {
      super("MessageCodeManage", "getSecurityCode");

      this.areaCode = areaCode;
      this.phone = phone;
      this.handle = handle;
   }
   
   public SecurityCodeReq(String areaCode, String phone, String handle,String userKey) {
      super("MessageCodeManage", "getSecurityCode");

      this.areaCode = areaCode;
      this.phone = phone;
      this.handle = handle;
      this.userKey = userKey;
   }
   
   @Override
   public void addParams(Map<String, String> params) {
      params.put("areaCode", areaCode);
      params.put("phone", phone);
      params.put("handle", handle);
      
      if(!EmptyUtils.isEmpty(userKey)){
         params.put("userKey", userKey);
      }
   }
}
