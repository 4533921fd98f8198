/*
 * Builds the bindingThirdpartyLogin command of ThirdpartyLoginManage, linking a third-party
 * account's user id, nickname, portrait URL and platform to the logged-in user key. All values are
 * passed through as given.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

/**
 * 授权绑定第三方登录
 * 
 */
public class BindThirdpartyReq extends BaseReq {
    // userKey
    public String userKey;

    // userId
    public String userId;

    // nickName
    public String nickName;

    // 头像url
    public String portrait;

    // 平台
    public String platform;

    public BindThirdpartyReq(String userKey, String userId, String nickName, String portrait,
                    String platform) {
        super("ThirdpartyLoginManage", "bindingThirdpartyLogin");
        this.userKey = userKey;
        this.userId = userId;
        this.nickName = nickName;
        this.portrait = portrait;
        this.platform = platform;
    }

    @Override
    public void addParams(Map<String, String> paramsMap) {
        paramsMap.put("userKey", userKey);
        paramsMap.put("userId", userId);
        paramsMap.put("nickName", nickName);
        paramsMap.put("portrait", portrait);
        paramsMap.put("platform", platform);
        // Added on every call with the fixed value 3, whatever the constructor arguments.
        paramsMap.put("refreshTask", "3");
    }

}
