/*
 * Opens a feedback channel and an app-store rating page. openFeedback starts a QQ chat through WPA
 * when any of three QQ client packages is installed. It falls back to Umeng feedback when none is
 * installed, when the chat call returns non-zero, or when it throws. The Umeng path syncs the
 * agent, enables audio feedback and opens FeedBackActivity on the agent's default conversation.
 */
package cn.com.evrevia.service3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.com.evrevia.BaseActivity;
import cn.com.evrevia.FeedBackActivity;
import cn.com.evrevia.app.GlobalData;
import cn.com.evrevia.util.AppUtils;

import com.tencent.wpa.WPA;
import com.umeng.fb.FeedbackAgent;

/**
 * 反馈助手
 */
public class FeedbackHelper {
    public static void openFeedback(BaseActivity activity){
        if(AppUtils.isPackageInstalled(activity,"com.tencent.mobileqq") ||
                AppUtils.isPackageInstalled(activity,"com.tencent.mobileqqi") ||
                AppUtils.isPackageInstalled(activity,"com.tencent.qqlite") ) {
            try {
                WPA wpa = new WPA(activity, GlobalData.getQQAuth(activity).getQQToken());
                // A non-zero return counts as failure. It takes the same fallback as a thrown
                // exception, so the user always reaches some feedback screen.
                int ret = wpa.startWPAConversation("123456789", "");
                if (ret != 0)
                    openUmengFeedback((Activity) activity);
            }catch (Exception e){
                openUmengFeedback((Activity) activity);
            }
        }else {
            openUmengFeedback((Activity) activity);
        }
    }

    private static void openUmengFeedback(Activity activity) {
        FeedbackAgent fb = new FeedbackAgent(activity);
        fb.sync();
        fb.openAudioFeedback();
        Intent intent = new Intent();
        intent.setClass(activity, FeedBackActivity.class);
        // FeedBackActivity receives the conversation through the "conversation_id" extra, so the
        // key must match what that activity reads.
        String id = fb.getDefaultConversation().getId();
        intent.putExtra("conversation_id", id);
        activity.startActivity(intent);
    }

    public static void openMarket(Context mContext,String packName){
        try {
            Intent mIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="
                    + packName));
            // NEW_TASK is needed because the Context may not be an Activity, and starting an
            // activity from a non-activity context requires it.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(mIntent);

        } catch (ActivityNotFoundException e) {

            Toast.makeText(mContext, "手机上未安装可评价的应用商店", Toast.LENGTH_SHORT).show();

        }
    }
}
