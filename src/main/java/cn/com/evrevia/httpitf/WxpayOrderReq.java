package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * WeChat order for a fare recharge: ThirdpartyPayManage/wxpayQuick with money and userKey.
 * @see VipWxMsg
 */
public class WxpayOrderReq extends BaseReq {

    public String money;
    public String userKey;

    public WxpayOrderReq(String money, String userKey) {
        super("ThirdpartyPayManage", "wxpayQuick");
        this.money = money;
        this.userKey = userKey;
    }

    @Override
    public void addParams(Map<String, String> paramsMap) {
        paramsMap.put("money", money);
        paramsMap.put("userKey", userKey);
    }

}
