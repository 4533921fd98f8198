/*
 * Login screen that signs the user in through WeChat or QQ via ShareSDK, or hands off to a phone
 * register/login screen. onCreate sets up the SDK and logo, hides third-party buttons according to
 * an online config parameter, and starts an update check. A tap on a platform button stores
 * platformName and starts authorization. The result comes back to handleMessage, which builds a
 * ThirdLoginReq and sends it through UserSession. On success, navigateAfterLogin uses intentTag to
 * choose the next screen; intentTag comes from the launching intent and is refreshed by
 * onNewIntent.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrevia.account.HhsContactData;
import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.ThirdLoginReq;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.model.http.RegisterModel;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.service3.VersionChecker;
import cn.com.evrevia.share.ShareListener;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.util.UpdateChecker;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 第三方登录
 */
public class ThirdLoginActivity extends BaseActivity
        implements Handler.Callback {

    private View logoLayout;
    private ImageView logoImage;
    private View logoText;

    private ImageView activityIcon;

    /**
     * Session singleton that performs the third-party login request in loginWithRequest.
     */
    private UserSession loginService;

    /**
     * Created lazily by getThirdLoginHelper, so it exists only after the first WeChat or QQ tap.
     */
    private ShareListener thirdLoginHelper;

    /**
     * Tag from the launching intent that names where to go after login; an empty value means the
     * screen was opened as the app's entry login.
     */
    private String intentTag;

    /**
     * Platform picked on the last tap; onResume reads it to know whether the user is returning
     * from the WeChat app.
     */
    private String platformName;

    /**
     * 上次返回键按下的时间
     */
    private long lastBackPressTime = 0L;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_thirdlogin_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The SDK must be initialised before authorize is called from viewOnClick; the connect and
        // read timeouts are in milliseconds (10 s and 15 s).
        ShareSDK.initSDK(this);
        ShareSDK.setConnTimeout(10000);
        ShareSDK.setReadTimeout(15000);

        loginService = UserSession.getInstance();

        activityIcon = (ImageView) findViewById(R.id.activity_thirdlogin_icon);
        logoLayout = findViewById(R.id.mWangBaLogoLayout);
        logoImage = (ImageView) findViewById(R.id.mWangBaLogoImage);
        logoText = findViewById(R.id.mWangBaLogoText);
        // Must run after the four findViewById calls above, because it toggles and animates those
        // views.
        startLogoAnimation();

        intentTag = getIntent().getStringExtra("INTENT_TAG_KEY");

        //第三方登录开关控制
        String thirdlogin = MobclickAgent.getConfigParams(mInstance, "thirdlogin_option");
        View weixinView = findViewById(R.id.activity_thirdlogin_weixinlogin);
        View qqView = findViewById(R.id.activity_thirdlogin_qqlogin);

        // When the WeChat package is absent, only its button is hidden and everything else in the
        // else branch is skipped: config parsing, layout tweaks, update check and logging.
        if (!AppUtils.isPackageInstalled(mInstance, "com.tencent.mm")) {
            weixinView.setVisibility(View.INVISIBLE);
        } else {

            // Bit flags for hidden buttons: 1 means WeChat is hidden and 2 means QQ is hidden.
            int showType = 0;
            if (!TextUtils.isEmpty(thirdlogin)) {
                // Each entry is matched by its prefix and suffix. For example, "weixin_on,qq_off"
                // leaves WeChat visible and hides QQ, giving showType 2.
                String[] thirdList = thirdlogin.split(",");
                for (int i = 0; i < thirdList.length; i++) {
                    if (thirdList[i].startsWith("weixin")) {
                        if (!thirdList[i].endsWith("on")) {
                            weixinView.setVisibility(View.GONE);
                            showType = showType | 1;
                        }
                    } else if (thirdList[i].startsWith("qq")) {
                        if (!thirdList[i].endsWith("on")) {
                            qqView.setVisibility(View.GONE);
                            showType = showType | 2;
                        }
                    }
                }
            }

            // Only QQ is hidden here (value 2, not 3), so WeChat is the only button left and its
            // margins are cleared.
            if (showType == 2) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) weixinView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                weixinView.requestLayout();
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Reads only the drawable's pixel size without allocating a bitmap.
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            BitmapFactory.decodeResource(getResources(), R.drawable.talkericon, opts);
            float density = DeviceInfo.getDensity();
            // Scales the raw size by density and divides by 3. For example, 180 px at density 2.0
            // gives 120.
            int iconWidth = (int) ((opts.outWidth * density) / 3);
            int iconHeight = (int) ((opts.outHeight * density) / 3);

            Display mDisplay = getWindow().getWindowManager().getDefaultDisplay();
            int screenWidth = mDisplay.getWidth();
            int screenHeight = mDisplay.getHeight();
            int margin = 0;
            // The margin centres the icon along the shorter screen side. For example, a portrait
            // width of 720 with a 120 icon gives (720-120)/2 = 300.
            if (screenHeight > screenWidth) {
                margin = (screenWidth - iconWidth) / 2;
            } else {
                margin = (screenHeight - iconHeight) / 2;
            }

            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    iconWidth, iconHeight);
            mLayoutParams.setMargins(margin, margin, margin, 0);

            //umeng update setting
            UmengUpdateAgent.setUpdateOnlyWifi(false);	// 非Wi-Fi环境下也提示更新
            UmengUpdateAgent.setDeltaUpdate(true);		// 使用增量更新

            // Only one updater runs: the Umeng agent when UpdateChecker enables it, otherwise the
            // app's own VersionChecker.
            if (UpdateChecker.isUpdateEnabled(mInstance)) {
                // umeng update
                UmengUpdateAgent.update(mInstance);
            } else {
                // talker update
                new VersionChecker().checkVersion(mInstance, false);
            }

            Logger2.getInstance().log("onCreate.");

            Logger2.getInstance().log("mIntentTag:" + intentTag);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An empty tag in the new intent keeps the previous destination, so re-delivering the
        // screen without a tag does not reset routing.
        String uitag = intent.getStringExtra("INTENT_TAG_KEY");
        if (!EmptyUtils.isEmpty(uitag)) {
            intentTag = uitag;
        }

        Logger2.getInstance().log("mIntentTag:" + intentTag);
    }

    // 开启logo动画
    private void startLogoAnimation() {
        // Three channels get the animated two-part logo; every other channel shows the static icon
        // instead.
        boolean isWangbaLogo = ChannelConfig.isWangbaChannel(this)
                || ChannelConfig.isTaobaoChannel(this)
                || ChannelConfig.isWandoujiaChannel(this);
        if (isWangbaLogo) {
            activityIcon.setVisibility(View.GONE);
            logoLayout.setVisibility(View.VISIBLE);
            Animation logoImageAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_logo_phone_animation);
            Animation logoTextAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_logo_text_animation);
            logoImage.setAnimation(logoImageAnimation);
            logoText.setAnimation(logoTextAnimation);
        } else {
            activityIcon.setVisibility(View.VISIBLE);
            logoLayout.setVisibility(View.GONE);
        }
    }

    public void viewOnClick(View v) {
        AppUtils.hideKeyboard(this, v);

        switch (v.getId()) {
            case R.id.activity_thirdlogin_weixinlogin:
            case R.id.activity_thirdlogin_qqlogin: {
                // WeChat and QQ share one case; the id check decides which platform name is used.
                if (v.getId() == R.id.activity_thirdlogin_qqlogin) {
                    platformName = QQ.NAME;
                } else {

                    if (!AppUtils.isPackageInstalled(mInstance, "com.tencent.mm")) {
                        showToast(R.string.wechat_client_inavailable);
                        // This break leaves the whole switch, so no progress bar is shown and no
                        // authorization starts.
                        break;
                    }

                    platformName = Wechat.NAME;
                }
                // The bar stays up until handleMessage, onResume (for WeChat) or the login
                // callbacks dismiss it.
                showProgressBar("正在处理...");
                getThirdLoginHelper().authorize(platformName);
            }
            break;
            case R.id.activity_thirdlogin_phonereg: {
                // Both phone buttons open the same screen, told apart by intent_data0 (0 here, 1
                // below). Both pass intentTag so that screen knows the same post-login
                // destination.
                Intent intent = new Intent(mInstance, RegisterActivity.class);
                intent.putExtra("intent_data0", 0);
                intent.putExtra("INTENT_TAG_KEY", intentTag);
                startActivity(intent);
            }
            break;
            case R.id.activity_thirdlogin_phonelogin: {
                Intent intent = new Intent(mInstance, RegisterActivity.class);
                intent.putExtra("intent_data0", 1);
                intent.putExtra("INTENT_TAG_KEY", intentTag);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    private ShareListener getThirdLoginHelper() {
        // One helper is built and reused for every later authorization.
        if (thirdLoginHelper == null) {
            thirdLoginHelper = new ShareListener(this, this);
        }
        return thirdLoginHelper;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 从微信返回时关闭进度条
        if (!EmptyUtils.isEmpty(platformName) && platformName.equals(Wechat.NAME)) {
            // Returning from the WeChat app resumes this activity, so the bar is closed here
            // rather than waiting for the callback.
            dismissProgressBar();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes: 1 is success with the platform name in msg.obj, 2 is failure, and 3 is
        // cancellation.
        switch (msg.what) {
            case 1: {    // 成功
                String userId = null;
                String platform = null;
                String unionId = null;
                try {
                    // This local variable shadows the field of the same name; it is read only from
                    // the message.
                    String platformName = String.valueOf(msg.obj);
                    Platform mPlatform = ShareSDK.getPlatform(platformName);
                    if (platformName.equals(QQ.NAME)) {
                        // The server platform codes are "1" for QQ and "2" for WeChat. A WeChat
                        // login also sends a unionId, which is null for QQ.
                        platform = "1";
                        userId = mPlatform.getDb().getUserId();
                    } else if (platformName.equals(Wechat.NAME)) {
                        platform = "2";
                        // For WeChat, the user and union ids come from preferences rather than
                        // from the platform database.
                        userId = PrefsUtil2.getString2("wx_openid_v2");
                        unionId = PrefsUtil2.getString2("wx_unionid");
                    }

                    String usericon = mPlatform.getDb().getUserIcon();
                    String username = mPlatform.getDb().getUserName();

                    // An empty user id (including an unknown platform name, which leaves it null)
                    // ends in an error toast instead of a request.
                    if (!TextUtils.isEmpty(userId)) {
                        ThirdLoginReq req = new ThirdLoginReq(userId, platform,
                                username, usericon, String.valueOf(RegisterModel.GOLD | RegisterModel.THIRD), unionId);
                        loginWithRequest(req);
                    } else {
                        dismissProgressBar();
                        Toast.makeText(mInstance, "登录过程发生错误",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception while reading platform data is shown with its message
                    // appended.
                    dismissProgressBar();
                    Toast.makeText(mInstance, "登录过程发生错误"
                                    + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case 2: {    // 失败
                dismissProgressBar();
                Toast.makeText(mInstance, "登录过程发生错误",
                        Toast.LENGTH_SHORT).show();
            }
            break;

            case 3: {    // 取消
                dismissProgressBar();
                Toast.makeText(mInstance, "已取消", Toast.LENGTH_SHORT)
                        .show();
            }
            break;

            default:
                break;
        }

        // Returning false reports the message as not fully handled to the Handler that delivered
        // it.
        return false;
    }

    private void loginWithRequest(ThirdLoginReq req) {
        // The listener's onStart replaces the progress text, and onSuccess or onFailure close the
        // bar.
        loginService.loginWithThirdParty(req, new ItfMsg.OnItfListener() {
            @Override
            public void onSuccess(BaseRsp response, String rawString,
                                  boolean isCache) {
                navigateAfterLogin((UserInfoRsp) response, rawString, isCache);
            }

            @Override
            public void onStart() {
                showProgressBar("正在登录...");
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                dismissProgressBar();
                // A failure with no server message falls back to the network-unavailable string.
                showToast(EmptyUtils.isEmpty(strMsg) ? getString(R.string.network_not_available) : strMsg);
            }
        });
    }

    public void navigateAfterLogin(UserInfoRsp response, String rawString, boolean isCache) {
        // The tag checks below run in order. The first match navigates and returns; if none match,
        // or the tag is empty, the home screen opens.
        dismissProgressBar();

        if (!EmptyUtils.isEmpty(intentTag)) {
            if (intentTag.equals("USER_LOGIN_KEY")) {
                AppUtils.startActivityWithData(mInstance, MeActivity.class);
                finish();
                return;
            }
            if (intentTag.equals("USER_CALL_KEY")) {
                // 电话拨打
                EventHub.IntentResultEvent event = new EventHub.IntentResultEvent(10001, -1);
                // Call-related tags do not open a new screen; they post a result event on the bus
                // for the waiting screen and close this one.
                EventHub.getInstance().getEventBus().post(event);
                finish();
                return;
            }
            if (intentTag.equals("CONTACT_DETAIL_CALL_KEY")) {
                // 联系人通话
                EventHub.IntentResultEvent event = new EventHub.IntentResultEvent(10003, -1);
                EventHub.getInstance().getEventBus().post(event);
                finish();
                return;
            }
            if (intentTag.equals("EXT_CONTACT_DETAIL_CALL_TAG")) {
                // 另外提供接口方式拨打联系人号码
                HhsContactData contactData = HhsContactManager.getInstance().getContactData();
                Logger2.getInstance().log("data:" + contactData);
                // Without contact data the app is wound back through finishActivitiesExcept and no
                // call is offered.
                if (contactData == null) {
                    ToastUtil.show(this, "无法获取联系人信息");
                    MyApplication.getInstance().finishActivitiesExcept();
                    return;
                }
                // Both the confirm and the cancel listeners wind back the app's activity stack, so
                // the flow ends the same way whichever button is pressed.
                AppUtils.callWithConfirm(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApplication.getInstance().finishActivitiesExcept();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApplication.getInstance().finishActivitiesExcept();
                    }
                }, contactData.number, "EXT_CONTACT_DETAIL_CALL_TAG");
                return;
            }
            if (intentTag.equals("SIGN_NOTIFY_TAG")
                    || intentTag.equals("USER_SIGNIN_KEY")) {
                // Sign-in tags forward the same tag to the sign-in screen so it can tell its two
                // entry points apart.
                Intent intent = new Intent(mInstance, TaskSignInActivity.class);
                intent.putExtra("INTENT_TAG_KEY", intentTag);
                startActivity(intent);

                finish();
                return;
            }
        }

        // This is the default when the tag is empty or matches none of the cases above.
        AppUtils.startActivityWithData(mInstance, HomeTabActivity.class);

        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is reported as consumed unless it is passed to super.
        boolean bresult = true;

        // Opened with a destination tag, the screen behaves like a normal child screen and back
        // just closes it.
        if (!EmptyUtils.isEmpty(intentTag)) {
            bresult = super.onKeyUp(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The first back press while a request is in progress only closes the bar.
                if (isShowProgressBar()) {
                    dismissProgressBar();
                } else {
                    long secondTime = System.currentTimeMillis();
                    long betweenTime = secondTime - lastBackPressTime;
                    // Two presses are needed to exit. For example, a press at t and another at
                    // t+1500 ms (≤ 2000) exits; a gap over 2000 ms only shows the hint again.
                    // Because the last time starts at 0, the first press always shows the hint.
                    if (betweenTime > 2 * 1000) {
                        showToast(R.string.again_press_exit);
                        lastBackPressTime = secondTime;
                    } else {
                        // The app is sent to the desktop and this screen is finished.
                        MyApplication.getInstance().onDesktopRequest(new Handler());
                        finish();
                    }
                }
            } else {
                bresult = super.onKeyUp(keyCode, event);
            }
        }
        return bresult;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
