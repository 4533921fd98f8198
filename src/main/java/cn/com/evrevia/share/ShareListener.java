/*
 * Authorizes a user on a ShareSDK platform and reports each outcome through a Handler.Callback.
 * The message what is 1 for complete, 2 for error and 3 for cancel, and obj carries the platform
 * name. authorize skips the login UI when the platform is valid and a user id is already stored.
 * For WeChat that id comes from the saved openid. For other platforms it comes from the platform's
 * own database. WeChat completions save openid and unionid. A missing key is stored as the text
 * "null" by String.valueOf.
 */
package cn.com.evrevia.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class ShareListener implements PlatformActionListener {
    private Handler.Callback callback;
    private Context context;
    public ShareListener(Context mContext,Handler.Callback mCallback){
        this.context = mContext;
        this.callback = mCallback;

        ShareSDK.initSDK(mContext);
    }

    public void authorize(String platName) {
        Platform platform = ShareSDK.getPlatform(platName);
        if (platform.isValid()) {
            String userId;
            if(platName.equals(Wechat.NAME)){
                userId=PrefsUtil2.getString2("wx_openid_v2");
            }else{
                userId = platform.getDb().getUserId();
            }

            if (!TextUtils.isEmpty(userId)) {
                // The shortcut reports success with action 0 and null data, so the stored ids are
                // left as they are.
                onComplete(platform, 0, null);
                return;
            }
        }

        // Only reached when no stored user id exists. This listener receives the result of
        // showUser.
        platform.setPlatformActionListener(this);
        platform.showUser(null);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Logger2.getInstance().log("onComplete: action:" + action + "  plat:" + plat.getName() + " res:" + res);
        if(plat.getName().equals(Wechat.NAME) && res!=null){
            try {
                PrefsUtil2.putStrings("wx_openid_v2", String.valueOf(res.get("openid")));
                PrefsUtil2.putStrings("wx_unionid", String.valueOf(res.get("unionid")));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Message msg = new Message();
        msg.what = 1;
        msg.obj = plat.getName();
        UIHandler.sendMessage(msg, callback);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        Logger2.getInstance().log("onError");
        t.printStackTrace();
        // An error clears the platform's stored account before the failure is reported.
        plat.removeAccount();
        Message msg = new Message();
        msg.what = 2;
        msg.obj = plat.getName();
        UIHandler.sendMessage(msg, callback);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        Logger2.getInstance().log("onCancel");
        Message msg = new Message();
        msg.what = 3;
        msg.obj = plat.getName();
        UIHandler.sendMessage(msg, callback);
    }
}
