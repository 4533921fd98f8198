/*
 * Account binding screen listing the current user's phone number and QQ and WeChat bindings.
 * Tapping a QQ or WeChat row shows a spinner and starts third-party authorization through a share
 * listener, which reports back to handleMessage. Message 1 carries the platform name to bind with,
 * and 2 and 3 end in error or cancelled toasts. The platform's user id is sent to the user manager
 * as a bind request. Rows are redrawn from the stored third-party list after a successful reply
 * and on every resume.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.BindThirdpartyReq;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.share.ShareListener;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.List;

public class BindingAccountActivity extends ChildBaseActivity implements Handler.Callback {

    private TextView phoneText, qqText, weixinText, phoneValue;
    // 第三方登陆助手
    private ShareListener loginHelper;
    private TextView qqAlert, weixinAlert;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_binding_account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.account_binding);
        showToolBar(1);

        phoneText = (TextView) findViewById(R.id.activity_binding_account_phone_text);
        qqText = (TextView) findViewById(R.id.activity_binding_account_qq_text);
        weixinText = (TextView) findViewById(R.id.activity_binding_account_weixin_text);
        phoneValue =(TextView)findViewById(R.id.activity_personal_info_headface_arr);
        qqAlert = (TextView) findViewById(R.id.activity_binding_account_qq_alert);
        weixinAlert = (TextView) findViewById(R.id.activity_binding_account_weixin_alert);
        // The phone row text is enabled and filled only when the stored info has a phone number.
        if (!TextUtils.isEmpty(mUserManager.getInfo().phone)) {
            phoneText.setEnabled(true);
            phoneValue.setText(mUserManager.getUserInfo().info.phone);
        }
        // This activity is passed as the callback, so the listener's results arrive in
        // handleMessage.
        loginHelper = new ShareListener(mInstance, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the rows follow the user manager's current third-party
        // list.
        refreshThirdpartyStatus();
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	Logger2.getInstance().debug("onRestart");
    	// Clears a spinner left running by tableRowClick whenever the activity comes back from
    	// being stopped.
    	dismissProgressBar();
    }


    private void refreshThirdpartyStatus() {
        // A null list leaves the rows as laid out. Platform code 1 marks QQ and 2 WeChat. A match
        // enables the text, hides the alert, appends the nickname if present and disables the row
        // so it no longer takes clicks. Rows are only enabled here, never reset.
        List<UserInfoRsp.Info.ThirdpartyLogin> mThirdpartyLogins = mUserManager.getInfo().thirdpartyLogin;

        if (mThirdpartyLogins != null) {
            int size = mThirdpartyLogins.size();
            for (int i = 0; i < size; i++) {
                if ("1".equals(mThirdpartyLogins.get(i).tp_platform)) {
                    qqText.setEnabled(true);
                    qqAlert.setVisibility(View.GONE);
                    if (mThirdpartyLogins.get(i).tp_nickname != null) {
                        qqText.setText(getString(R.string.tencent_qq) + "(" + mThirdpartyLogins.get(i).tp_nickname + ")");
                    }
                    
                    findViewById(R.id.activity_binding_account_qq_row).setEnabled(false);

                } else if ("2".equals(mThirdpartyLogins.get(i).tp_platform)) {
                    weixinText.setEnabled(true);
                    weixinAlert.setVisibility(View.GONE);
                    if (mThirdpartyLogins.get(i).tp_nickname != null) {
                        weixinText.setText(getString(R.string.weixin) + "(" + mThirdpartyLogins.get(i).tp_nickname + ")");
                    }
                    
                    findViewById(R.id.activity_binding_account_weixin_row).setEnabled(false);
                }
            }
        }
    }

    /**
     * Dispatches on the tapped row's id. The WeChat row first checks that the WeChat client
     * package is installed; if it is not, the row only shows a toast and no spinner.
     */
    public void tableRowClick(View view) {
        int id = view.getId();

        switch (id) {
        case R.id.activity_binding_account_qq_row:
            showProgressBar("正在处理...");
            loginHelper.authorize(QQ.NAME);
            break;
        // 绑定微信
        case R.id.activity_binding_account_weixin_row:
            if (AppUtils.isPackageInstalled(mInstance, "com.tencent.mm")) {
                showProgressBar("正在处理...");
                loginHelper.authorize(Wechat.NAME);
            } else {
                this.showToast(R.string.wechat_client_inavailable);
            }
            break;
        case R.id.activity_binding_account_phone_row:
            // With no phone stored this opens ChangePhoneActivity; with one it opens
            // BindingPhoneActivity, which shows the number and offers a change.
            if (TextUtils.isEmpty(mUserManager.getInfo().phone)) {
                AppUtils.startActivityWithData(this, ChangePhoneActivity.class);
            } else {
                AppUtils.startActivityWithData(this, BindingPhoneActivity.class);
            }

            break;
        default:
            break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:

            // platId and unionId stay null for any platform other than the two, and so does
            // openid, which leads to the error toast below.
            String platId = null;
            String openid = null;
            String unionId = null;
            try {
                String platName = String.valueOf(msg.obj);
                Platform mPlatform = ShareSDK.getPlatform(platName);
                
                if (platName.equals(QQ.NAME)) {
                    platId = "1";

                    // QQ takes its openid from the platform's stored user id, while WeChat reads
                    // the openid and unionid saved in preferences.
                    openid = mPlatform.getDb().getUserId();

                } else if (platName.equals(Wechat.NAME)) {
                    platId = "2";
                    openid = PrefsUtil2.getString("wx_openid_v2");
                    unionId = PrefsUtil2.getString("wx_unionid");
                }

                // Icon and name come from the platform's stored data for both platforms.
                String headUrl = mPlatform.getDb().getUserIcon();
                String nickName = mPlatform.getDb().getUserName();

                if (!TextUtils.isEmpty(openid)) {
                    // 绑定到第三方账号
                	bindThirdparty(openid, nickName, headUrl, platId, unionId);
                } else {
                    dismissProgressBar();
                    Toast.makeText(mInstance, "登录过程发生错误", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Any exception while reading the platform data clears the spinner and appends its
                // message to the toast.
                dismissProgressBar();
                Toast.makeText(mInstance, "登录过程发生错误" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            break;

        case 2:
            dismissProgressBar();
            Toast.makeText(mInstance, "登录过程发生错误", Toast.LENGTH_SHORT).show();
            break;

        case 3:
            dismissProgressBar();
            Toast.makeText(mInstance, "已取消", Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * <p>绑定到第三方账号
     * @param platId	1 表示QQ，2 微信
     */
    private void bindThirdparty(String openid, String name, String headUrl, String platId, String unionId) {
        // The request carries the user id, openid, nickname, icon and platform code.
        BindThirdpartyReq req = new BindThirdpartyReq(mUserManager.getUserId(), openid, name, headUrl,
        		platId);
        mUserManager.bindThirdparty(req, new ItfMsg.OnItfListener() {
        	
            @Override
            public void onStart() {
                // Gives the reused popup a binding title while the request runs.
                showProgressBar("账号绑定中");
            }

            @Override
            public void onSuccess(BaseRsp rsp, String msg, boolean isCache) {
                onBindSuccess((UserInfoRsp) rsp, msg, isCache);
            }

            // Clears the spinner, confirms the binding and redraws the rows from the user
            // manager's list.
            public void onBindSuccess(UserInfoRsp respone, String msg, boolean isCache) {
                dismissProgressBar();
                showToast(R.string.binding_sucess);
                refreshThirdpartyStatus();
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // On failure the server's response text is shown as the toast.
                dismissProgressBar();
                showToast(responseString);
            }

        });
    }
}
