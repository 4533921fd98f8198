/*
 * Holds the signed-in user for the whole process as a lazily created singleton: the last
 * UserInfoRsp and a logged-in flag. Each path that gets user info ends in saveUserInfoWithRaw,
 * whether the data is reloaded from the local cache or returned by a POST to the server. That
 * method updates memory, writes area code, phone and user key encrypted into preferences, and
 * caches the raw JSON when it came from the network. queryUserInfo reads the stored key back to
 * refresh the profile, and a server failure code of -1 ends the session through logoutAsync and
 * can open ThirdLoginActivity. logout clears memory, preferences, third-party accounts and the
 * cache, and stops ConnectionService.
 */
package cn.com.evrevia.service2;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.com.evrevia.R;
import cn.com.evrevia.ThirdLoginActivity;
import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.cache.CacheManager;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.httpitf.BaseReq;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.BindThirdpartyReq;
import cn.com.evrevia.httpitf.CallPhoneRsp;
import cn.com.evrevia.httpitf.ItfBaseMsg;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.ThirdLoginReq;
import cn.com.evrevia.httpitf.UserInfoMsg;
import cn.com.evrevia.httpitf.UserInfoReq;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.yzx.ConnectionService;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class UserSession {

    private static UserSession instance;

    /**
     * Last saved response. It is null until the first successful save and again after logout.
     */
    private UserInfoRsp userInfo;
    private Context context;
    /**
     * Set only by saveUserInfoWithRaw when the response has info, and cleared by both logout
     * paths.
     */
    private boolean loggedIn;


    /**
     * The context comes from MyApplication, and this one context serves every cache, preference,
     * toast, network and service call below.
     */
    private UserSession(){
        context = MyApplication.getInstance();
    }

    public static UserSession getInstance(){
        if( instance == null){
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * The flag alone is not enough: info and userPresent must also be non-null. hasCallMinutes
     * relies on this to read userPresent fields after the check.
     */
    public boolean isLoggedIn() {
        return (loggedIn && userInfo != null && userInfo.info != null && userInfo.info.userPresent != null);
    }

    public UserInfoRsp getUserInfo() {
        return userInfo;
    }

    /**
     * Requires userInfo to be non-null; getLoginInfo is the null-checked form.
     */
    public UserInfoRsp.Info getInfo() {
        return userInfo.info;
    }

    /**
     * Load userinfo cached from local cache file
     */
    public boolean refreshUserInfo(){
        // Saves without a raw string, so the cache entry it came from is not rewritten. Returns
        // true for any parsed response, even one whose info is null and was therefore not saved.
        UserInfoRsp rsp = loadCachedUserInfo();
        if( rsp != null) {
            saveUserInfo(rsp);
        }
        return rsp != null;
    }

    /**
     * Load cached from local cache file
     */
    public UserInfoRsp loadCachedUserInfo(){
        UserInfoRsp rsp = null;
        String content =  CacheManager.readCache( context, "GETUSERINFO",false);
        // An empty or missing GETUSERINFO entry gives null without a parse attempt.
        if( !EmptyUtils.isEmpty( content) ){
            rsp = JSON.parseObject(content, UserInfoRsp.class) ;
        }

        return rsp;
    }

    public void logout () {
        Logger2.getInstance().info("logout enter...");
        try{
        	// Memory state is cleared first so isLoggedIn turns false even if a later step throws.
        	// The catch below ignores every exception, so the steps after a failing one are
        	// skipped.
        	userInfo = null;
            loggedIn = false;
        	
        	PrefsUtil2.remove("open_id");
            PrefsUtil2.remove("areacode");
            PrefsUtil2.remove("phone");
            PrefsUtil2.remove("user_key");

            // Removes the stored ShareSDK authorization for both third-party platforms, then the
            // saved union id.
            cn.sharesdk.framework.Platform wechat = cn.sharesdk.framework.ShareSDK.getPlatform(Wechat.NAME);
            wechat.removeAccount();

            cn.sharesdk.framework.Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.removeAccount();
            PrefsUtil2.remove("wx_unionid");

            CacheManager.clearCache(context, CacheManager.getCacheDir(context));

            HhsContactManager.getInstance().getContactData();

            PrefsUtil2.remove( "last_sign_time");

            // The cast picks the saveSessionInfo overload that takes CallPhoneRsp.Info while
            // passing null.
            CallLogManager.getInstance().saveSessionInfo((CallPhoneRsp.Info) null);

            // Stop the connection service
            context.stopService(new Intent(context,
                    ConnectionService.class));
        }catch(Exception e){

        }
        Logger2.getInstance().info("logout end...");
    }

    /**
     * Save user info from local cache file or cache from server
     * @param rsp
     */
    public void saveUserInfo(UserInfoRsp rsp) {
        // Passes no raw string, so nothing is written to the cache, which fits data that was
        // itself read from the cache.
        saveUserInfoWithRaw(rsp, null);
    }

    /**
     * Save the user info to Prefs and then save the cache if necessary
     * @param rsp
     * @param rawString when rawString is null, will not save it
     */
    private void saveUserInfoWithRaw(UserInfoRsp rsp, String rawString){
        // A null response, or one without info, is only logged. The previous user, if any, stays
        // in memory and logged in.
        if( rsp != null && rsp.info != null) {
            Logger2.getInstance().debug("saveUserInfo \uff1a" + rsp + "  hasRawString:" + !EmptyUtils.isEmpty(rawString));
            userInfo = rsp;
            loggedIn = true;

            storeUserInfoToPrefs(context, rsp);
            // Only the network callbacks supply raw JSON, so only they refresh the GETUSERINFO
            // cache entry.
            if(!EmptyUtils.isEmpty(rawString)) {
                CacheManager.saveCache(context, rawString, "GETUSERINFO");
            }
        }else{
            Logger2.getInstance().info("saveUserInfo \uff1a" + rsp + "  hasRawString:" + !EmptyUtils.isEmpty(rawString));
        }
    }

    /**
     * Each putEncryptedStrings call gets a two-element key/value array, and the user key written
     * here is what queryUserInfo later decrypts. The failure toast uses the context parameter, not
     * the field. saveUserInfoWithRaw ignores the boolean result.
     */
    public boolean storeUserInfoToPrefs(Context context, UserInfoRsp userinfo) {

        if (userinfo != null && userinfo.info!= null) {

            PrefsUtil2.putEncryptedStrings(new String[] { "areacode",
                    userinfo.info.area_code });
            PrefsUtil2.putEncryptedStrings(new String[] { "phone",
                    userinfo.info.phone });
            PrefsUtil2.putEncryptedStrings(new String[] { "user_key",
                    userinfo.info.userKey });

            // 移除除了自家联系人之外的联系人
            HhsContactManager.getInstance().removeAccountsExcept("\u597d\u597d\u8bf4");
            HhsContactManager.getInstance( ).addAccount("\u597d\u597d\u8bf4");

            return true;

        } else {
            Toast.makeText(context, R.string.save_userinfo_failed,
                    Toast.LENGTH_SHORT).show();

            return false;
        }
    }


    /**
     * Queries the user info from the server with the stored user key.
     *
     * @param autoGotoLogin 影响是否由该类负责将未正常获得登录态引导至登录界面
     */
    public void queryUserInfo(final boolean autoGotoLogin, final ItfMsg.OnItfListener<UserInfoRsp> listener) {
        String userKey;
        userKey = PrefsUtil2.getDecryptedString("user_key");

        // A missing key fails locally with code -1 but, unlike a -1 from the server, does not log
        // out or open the login screen.
        if (EmptyUtils.isEmpty(userKey)) {
            Logger2.getInstance().info("startQueryUserInfo user key is null failed.");
            if( listener != null){
                listener.onFailure(-1, "user key is null");
            }
        } else {
            UserInfoReq request = new UserInfoReq(userKey);
            UserInfoMsg msg = new UserInfoMsg(context, HttpMethod.POST, "http://api.service.example/client/Handle",
                    request);

            msg.commitAsync(new ItfMsg.OnItfListener<UserInfoRsp>() {

                @Override
                public void onStart() {
                   if( listener != null){
                       listener.onStart();
                   }
                }

                @Override
                public void onSuccess(UserInfoRsp respone, String rawString, boolean useCache) {
                    // The session is updated before the caller hears of success, so the listener
                    // can read the new state from this singleton.
                    saveUserInfoWithRaw(respone, rawString);
                    if( listener != null){
                        listener.onSuccess(respone, rawString, useCache);
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    if( listener != null){
                        listener.onFailure(code, error);
                    }
                    // Code -1 is treated as a lost session. The listener is told first, then
                    // logoutAsync clears memory at once. If autoGotoLogin is set, activities are
                    // finished, ThirdLoginActivity is started as a new task and the error text is
                    // shown.
                    if(code == -1) {
                        logoutAsync();
                        if(autoGotoLogin) {
                            MyApplication.getInstance().finishActivitiesExcept(new Class[]{ null });
                            context.startActivity(new Intent(context, ThirdLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            ToastUtil.show(context, error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the two fields on the caller's thread so isLoggedIn is false at once. Preferences,
     * accounts, cache and the service stop follow on a new thread and may finish after this method
     * returns.
     */
    protected void logoutAsync() {
        userInfo = null;
        loggedIn = false;
        new Thread(){
            @Override
            public void run() {
                logout();
            };

        }.start();
    }

    /**
     * Same save-then-forward wrapper as queryUserInfo, but every failure code, -1 included, is
     * only forwarded.
     */
    public void sendUserInfoRequestTo(BaseReq request, String url, final ItfMsg.OnItfListener<UserInfoRsp> listener) {
        UserInfoMsg msg = new UserInfoMsg(context, HttpMethod.POST, url,
                request);

        msg.commitAsync(new ItfMsg.OnItfListener<UserInfoRsp>() {

            @Override
            public void onStart() {
                if( listener != null){
                    listener.onStart();
                }
            }

            @Override
            public void onSuccess(UserInfoRsp respone, String rawString, boolean useCache) {
                saveUserInfoWithRaw(respone, rawString);
                if( listener != null){
                    listener.onSuccess(respone, rawString, useCache);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if( listener != null){
                    listener.onFailure(code, error);
                }
            }
        });

    }

    public void sendUserInfoRequest(BaseReq request, final ItfMsg.OnItfListener<UserInfoRsp> listener){
        sendUserInfoRequestTo(request, "http://api.service.example/client/Handle", listener);
    }

    /**
     * Third-party login goes through the saving path, so a successful answer logs the user in
     * locally.
     */
    public void loginWithThirdParty(ThirdLoginReq req, ItfMsg.OnItfListener<UserInfoRsp> listener){
        sendUserInfoRequest(req, listener);
    }

    /**
     * The listener is handed over unwrapped, so a BaseRsp never changes the session.
     */
    public void sendBaseRequest(BaseReq request,  final ItfMsg.OnItfListener<BaseRsp> listener){
        ItfBaseMsg msg = new ItfBaseMsg(context, HttpMethod.POST, "http://api.service.example/client/Handle", request);
        msg.commitAsync(listener);

    }

    /**
     * Sums the call-minute balance with both present amounts. Example: 0 + 30 + 0 = 30 gives true,
     * and all zeros give false. isLoggedIn is checked first, so userPresent is non-null when read.
     */
    public boolean hasCallMinutes() {
        return isLoggedIn() && (userInfo.info.callMinutes
                + userInfo.info.userPresent.amonthawayPersent
                + userInfo.info.userPresent.invitationPersent) > 0;
    }

    /**
     * Mark 2 is tested here and mark 1 in isVip, so at most one of the two returns true.
     */
    public boolean isSvip(){
        return userInfo != null && userInfo.info != null && userInfo.info.vipObj.mark == 2;
    }

    public boolean isVip(){
        return userInfo != null && userInfo.info != null && userInfo.info.vipObj.mark == 1;
    }

    public String getUserKey(){
        return userInfo != null? userInfo.info.userKey : null;
    }

    /**
     * The id requests send as userKey.
     */
    public String getUserId(){
        return getUserKey();
    }

    /**
     * Info of the logged in user, null when nobody is logged in.
     */
    public UserInfoRsp.Info getLoginInfo(){
        return userInfo != null ? userInfo.info : null;
    }

    /**
     * Binds a QQ / WeChat account to this user; the server answers with the user info, which is
     * saved like any other user info response.
     */
    public void bindThirdparty(BindThirdpartyReq req, ItfMsg.OnItfListener<UserInfoRsp> listener){
        sendUserInfoRequest(req, listener);
    }

    /**
     * False with no user or no info; true only for a balance above zero.
     */
    public boolean hasNetcallBalance() {
        return userInfo != null
                && userInfo.info != null
                && userInfo.info.netcall_balance > 0;
    }
}
