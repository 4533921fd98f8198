/*
 * Builds the alipayQuick command of ThirdpartyPayManage, sending the price and user key as strings
 * alongside the common parameters.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class AlipayQuickReq extends BaseReq {

    public String price;
    public String userKey;

    public AlipayQuickReq(String price, String userKey) {
        super("ThirdpartyPayManage", "alipayQuick");
        this.price = price;
        this.userKey = userKey;
    }

    @Override
    public void addParams(Map<String, String> paramsMap) {
        paramsMap.put("price", price);
        paramsMap.put("userKey", userKey);
    }

}
