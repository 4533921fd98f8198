/*
 * Builds the thirdpartyBangding command of ThirdpartyLoginManage, binding a phone number to the
 * user together with its area code and verification code.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * 绑定手机号
 * 
 */
public class BindPhoneReq extends BaseReq {
    // UserKey
    public String userKey;

    // 区号
    public String areaCode;

    // 手机号码
    public String phone;

    // 验证码
    public String code;

    public BindPhoneReq(String userKey, String areaCode, String phone, String code) {
        super("ThirdpartyLoginManage", "thirdpartyBangding");
        this.userKey = userKey;
        this.areaCode = areaCode;
        this.phone = phone;
        this.code = code;

    }

    @Override
    public void addParams(Map<String, String> paramsMap) {
        // Sent as four string parameters after the common ones, in this order.
        paramsMap.put("userKey", userKey);
        paramsMap.put("areaCode", areaCode);
        paramsMap.put("phone", phone);
        paramsMap.put("code", code);
    }

}
