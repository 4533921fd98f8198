/*
 * Builds the getAds command of AdsManage, adding only the user key to the common parameters.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class AdResourceReq extends BaseReq {
    /** 
     * 登陆ID
     */
    public String userKey;

    public AdResourceReq(String userKey) {
        super("AdsManage", "getAds");
        this.userKey = userKey;
    }

    @Override
    public void addParams(Map<String, String> paramsMap) {
        paramsMap.put("userKey", userKey);
    }
}
