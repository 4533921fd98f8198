/*
 * Holds one set of share content and sends it to a named target: WeChat, WeChat Moments, QZone,
 * Sina Weibo, QQ, or SMS. setShareData fills the fields. share picks a builder that copies them
 * into the platform's parameters and calls launchShare. launchShare shows a progress bar and hides
 * it on any platform callback. It also starts a watcher thread that hides the bar once another app
 * is in the foreground or polling has run 30 seconds. A later launch interrupts the earlier
 * watcher.
 */
package cn.com.evrevia.share;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import cn.com.evrevia.Base1Activity;
import cn.com.evrevia.R;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.EmptyUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.List;

public class ShareHelper {
    protected Base1Activity activity;
    protected Bitmap imageData;
    protected String imageUrl;
    protected String title;
    protected String text;
    protected String url;
    protected String site;
    /**
     * Latitude and longitude are used only by the Weibo builder, and only when non-zero.
     */
    protected float latitude;
    protected float longitude;
    /**
     * Set by either setShareData overload. share does not check it.
     */
    public boolean prepared = false;
    /**
     * Reset to false at each launch and set by the watcher thread once another package is on top.
     */
    private boolean appLeft;
    /**
     * The watcher started by the most recent launch. It is interrupted before a new one replaces
     * it.
     */
    private Thread watchThread;
    public ShareHelper(Base1Activity mActivity){
        this.activity=mActivity;
        ShareSDK.initSDK(mActivity);

    }
    private PlatformActionListener listener;
    /**
     * Neither overload clears the other image field. The builders prefer a non-blank imageUrl, so
     * a URL set earlier still wins over a bitmap set later.
     */
    public boolean setShareData(String shareSite, String shareTitle, String shareURL, String shareText, String shareImageUrl) {
        this.site = shareSite;
        this.title = shareTitle;
        this.url = shareURL;
        this.text = shareText;
        this.imageUrl = shareImageUrl;
        prepared = true;
        return true;
    }

    public boolean setShareData(String shareSite, String shareTitle, String shareURL, String shareText, Bitmap shareBitmap) {
        this.site = shareSite;
        this.title = shareTitle;
        this.url = shareURL;
        this.text = shareText;
        this.imageData = shareBitmap;
        prepared = true;
        return true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * The result is false only when WeChat is not installed. SMS and unrecognised names both leave
     * it true.
     */
    public boolean share(String typeName) {
        ShareSDK.initSDK(activity);
        boolean bResult = true;
        if (typeName.equals(Wechat.NAME) || typeName.equals(WechatMoments.NAME)) {
            bResult = shareToWechat(typeName);
        } else if (typeName.equals(QZone.NAME)) {
            bResult = shareToQZone(typeName);
        } else if (typeName.equals(SinaWeibo.NAME)) {
            bResult = shareToSinaWeibo(typeName);
        } else if (typeName.equals(QQ.NAME)) {
            bResult = shareToQQ(typeName);
        } else if (typeName.equals("sms")) {
            shareBySms();
        }

        return bResult;
    }

    private boolean shareBySms() {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:"));
        // Text and URL are joined with no separator, so the text should end with a space or line
        // break if one is wanted.
        sendIntent.putExtra("sms_body", text + url);
        activity.startActivity(sendIntent);
        return true;
    }

    private boolean shareToWechat(String typeName) {
        boolean z = false;
        // WeChat sharing needs the WeChat client installed. Without it, the user gets a toast and
        // false is returned, and nothing is launched.
        if (!AppUtils.isPackageInstalled(activity, "com.tencent.mm")) {
            Toast.makeText(activity, R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
        } else {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setText(text);
            sp.setShareType(4);
            sp.setUrl(url);
            // A non-blank image URL takes priority over the bitmap. With neither set, only title,
            // text and link are sent.
            if (!EmptyUtils.isBlank(imageUrl))
                sp.setImageUrl(imageUrl);
            else if (imageData != null)
                sp.setImageData(imageData);

            launchShare(typeName, sp);
            z = true;
        }
        return z;
    }

    private boolean shareToQZone(String typeName) {
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.title = title;
        sp.titleUrl = url; // 标题的超链接
        sp.text = text;
        sp.site = site;
        sp.siteUrl = url;
        if (!EmptyUtils.isBlank(imageUrl))
            sp.setImageUrl(imageUrl);
        else if (imageData != null)
            sp.setImageData(imageData);
        launchShare(typeName, sp);
        return true;
    }

    private boolean shareToSinaWeibo(String typeName) {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setTitle(title);
        // Weibo gets no separate link field here, so the URL is appended to the body text.
        sp.setText(text + url);
        if (!EmptyUtils.isBlank(imageUrl))
            sp.setImageUrl(imageUrl);
        else if (imageData != null)
            sp.setImageData(imageData);
        sp.setScence(0);
        // Zero means "not set", so a location exactly at 0 degrees is never attached.
        if (latitude != 0)
            sp.latitude = latitude;
        if (longitude != 0)
            sp.longitude = longitude;
        launchShare(typeName, sp);
        return true;
    }

    private boolean shareToQQ(String typeName) {
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.title = title;
        sp.text = text;
        if (!EmptyUtils.isBlank(imageUrl))
            sp.setImageUrl(imageUrl);
        else if (imageData != null)
            sp.setImageData(imageData);
        sp.titleUrl = url;
        sp.setSite(site);
        sp.setSiteUrl(url);
        launchShare(typeName, sp);
        return true;
    }

    private void launchShare(String typeName, Platform.ShareParams sp) {
        // Cleared before the new watcher starts, so a previous launch's result cannot end this
        // one's polling.
        appLeft=false;
        Platform qq = ShareSDK.getPlatform(activity, typeName);
        // Every outcome first hides the progress bar, then forwards to listener when one is set.
        qq.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                activity.dismissProgressBar();
                if (listener != null)
                    listener.onError(platform, action, throwable);
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                activity.dismissProgressBar();
                if (listener != null)
                    listener.onComplete(platform, action, res);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                activity.dismissProgressBar();
                if (listener != null)
                    listener.onCancel(platform, action);
            }
        });
        qq.share(sp);

        activity.showProgressBar("正在启动分享");
        // Only one watcher polls at a time. The old thread's sleep throws InterruptedException and
        // its run method returns.
        if (watchThread!=null&&watchThread.isInterrupted()==false){
            watchThread.interrupt();
            watchThread=null;
        }
        // Hides the progress bar once another app comes to the foreground, polling for up to 30 seconds
        watchThread=new Thread(new Runnable() {
            private int elapsed;
            @Override
            public void run() {
                // At 200 ms per pass, polling stops after at most 150 passes, or sooner once
                // appLeft is set. Time spent outside sleep is not counted in elapsed.
                while (!appLeft && elapsed <30000) {
                    try {
                        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
                        if (taskInfos != null && taskInfos.size() > 0) {
                            String topPackName = taskInfos.get(0).topActivity.getPackageName();
                            // The first foreign top package ends the loop. The dismissal is posted
                            // to the UI thread because views may only be changed there.
                            if (!topPackName.equals(DeviceInfo.getAppPackageName())) {
                                appLeft = true;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.dismissProgressBar();
                                    }
                                });
                            }
                        }
                        elapsed+=200;
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        watchThread.start();
    }
}
