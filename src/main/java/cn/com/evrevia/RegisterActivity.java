/*
 * Collects a phone number for either registration or SMS-code login, confirms it in a dialog, then
 * asks for a verification code and opens FillIdentifyCodeActivity once it is sent. The launching
 * intent picks the mode (0 register, 1 code login), and the mode sets the header, the button text,
 * the handle sent in SecurityCodeReq and which ChannelConfig switch decides whether SmsVerifier is
 * tried first. Both send paths read the shared phoneNumber and areaCode fields, and
 * confirmPhoneAndSend refreshes phoneNumber from the input before any request. A failed
 * SmsVerifier send falls back to the direct server request, and a register request rejected with
 * error 2 is sent again as a login-code request.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.SecurityCodeReq;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.CountdownManager;
import cn.com.evrevia.service2.SmsVerifier;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.ListViewUtil;

/**
 * 注册界面
 */
public final class RegisterActivity extends ChildBaseActivity {

    /**
     * Wraps the number EditText together with its underline view and clear icon; getText on it
     * supplies the number that is validated and sent.
     */
    private ContactAddActivity.ClearableEditField inputHolder;
    private Button registerButton;
    private TextView clauseCheckText, clauseText;

    /**
     * areaCode comes from the intent or falls back to "+86"; phoneNumber is overwritten from the
     * input on every button press, so the callbacks always use the last confirmed value.
     */
    private String areaCode, phoneNumber;
    private int loginType;
    private UserSession userManager;
    private String tagKey;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_register1);
    }

    /**
     * Mirrors the selected state of the agreement text; it starts true because onCreate selects
     * that view, and the register button is enabled only while it is true.
     */
    private boolean clauseChecked; // 服务协议是否选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Mode extra: 0 means register and 1 means code login; any other value leaves the layout's
        // own title and button text.
        loginType = getIntent().getIntExtra("intent_data0", 0);
        areaCode = getIntent().getStringExtra("intent_data1");
        phoneNumber = getIntent().getStringExtra("intent_data2");
        tagKey = getIntent().getStringExtra("INTENT_TAG_KEY");
        super.onCreate(savedInstanceState);
        userManager = UserSession.getInstance();

        inputHolder = new ContactAddActivity.ClearableEditField((EditText)findViewById(R.id.mNumberEdit),
                findViewById(R.id.mNumberLine), (ImageView)findViewById(R.id.mNumberDelete));
        registerButton = (Button)findViewById(R.id.mRegisterButton);
        clauseCheckText = (TextView)findViewById(R.id.mClauseCheckBoxText);
        clauseText = (TextView)findViewById(R.id.mClauseText);

        clauseCheckText.setSelected(true);
        clauseText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        clauseChecked = clauseCheckText.isSelected();

        // Prefill runs before the mode is applied, so a number is available in either mode.
        prefillPhoneNumber();

        // 0: 注册, 1: 验证码登录
        if (loginType == 0) {
            setHeaderTitle(R.string.phone_register);
            showToolBar(1);
        } else if (loginType == 1) {
            setHeaderTitle(R.string.sms_code_login);
            showToolBar(1);
            registerButton.setText(R.string.login);
        }

        // Applied only when the intent gave no area code; both the confirm dialog text and every
        // SecurityCodeReq read this value.
        if (EmptyUtils.isEmpty(areaCode)) {
            areaCode = "+86";// 默认国内地区编号
        }
    }

    /** 预填充手机号码 */
    private void prefillPhoneNumber() {
        // Only a leading "+86" is stripped, so a 14-character "+86…" number becomes its 11 digits;
        // other prefixes are kept, and an empty or missing number leaves the field untouched.
        String number = DeviceInfo.getPhoneNumber();
        if (!EmptyUtils.isEmpty(number)) {
            if (number.startsWith("+86")) {
                number = number.substring(3);
            }
            inputHolder.editText.setText(number);
            ListViewUtil.moveCursorToEnd(inputHolder.editText);
        }
    }

    public void viewOnClick(View v) {
        // The keyboard is hidden for every tapped view before the id is checked.
        AppUtils.hideKeyboard(this, v);
        int id = v.getId();
        switch (id) {
            case R.id.mRegisterButton: {
                confirmPhoneAndSend(); // 发送验证码
                break;
            }
            case R.id.mClauseCheckBoxText: {
                // Toggle: moving from unchecked to checked enables the register button, the other
                // way disables it, and the flag is flipped afterwards to match the new selection.
                if (!clauseChecked) {
                    registerButton.setEnabled(true);
                    clauseCheckText.setSelected(true);
                } else {
                    registerButton.setEnabled(false);
                    clauseCheckText.setSelected(false);
                }
                clauseChecked = clauseChecked ? false : true;
                break;
            }
            case R.id.mClauseText: {
                // Shows the bundled service-contract HTML page in the shared web view screen.
                Intent privisionIntent = new Intent(this, CommonWebViewActivity.class);
                privisionIntent.putExtra("title", getString(R.string.register_service_provision));
                privisionIntent.putExtra("url", "file:///android_asset/fragment/serviceContract.html");
                startActivity(privisionIntent);
                break;
            }
        }
    }

    /**
     * Register mode consults the register switch and login mode the login switch; any other mode
     * goes straight to the server request.
     */
    private void requestSecurityCode(final SecurityCodeReq request){
        // 按渠道配置优先使用mob sms
        if ((loginType==0 && ChannelConfig.isUseRegisterMobSms(mInstance))
                || (loginType==1 && ChannelConfig.isUseLoginMobSms(mInstance))) {
            SmsVerifier.getInstance().sendCode(phoneNumber, new SmsVerifier.VerifyListener() {
                @Override
                public void onStart() {
                    RegisterActivity.this.showProgressBar();
                }

                @Override
                public void onSuccess() {
                    RegisterActivity.this.dismissProgressBar();
                    // The countdown is reset for this number before navigating; the final false
                    // marks this SmsVerifier path, while the direct path passes true.
                    CountdownManager.getInstance().resetCount(phoneNumber);
                    // 成功发送短信，跳转
                    AppUtils.startActivityWithData(RegisterActivity.this.mInstance,
                            FillIdentifyCodeActivity.class, areaCode, phoneNumber, Integer.parseInt(request.handle),
                                tagKey, false);
                }

                // No progress dismissal here: the direct request's own callbacks show and dismiss
                // the progress bar.
                @Override
                public void onError(String error){
                    // mob sms容错处理
                    sendSecurityCodeDirect(request);
                }
            });
        } else {
            sendSecurityCodeDirect(request);
        }
    }

    /** 直接向服务器请求验证码 */
    private void sendSecurityCodeDirect(final SecurityCodeReq request) {
        userManager.sendBaseRequest(request, new ItfMsg.OnItfListener<BaseRsp>() {
            @Override
            public void onStart() {
                RegisterActivity.this.showProgressBar();
            }

            @Override
            public void onSuccess(BaseRsp respone, String rawString, boolean useCache) {
                RegisterActivity.this.dismissProgressBar();
                CountdownManager.getInstance().resetCount(phoneNumber);
                // 成功发送短信，跳转
                AppUtils.startActivityWithData(RegisterActivity.this.mInstance,
                        FillIdentifyCodeActivity.class, areaCode, phoneNumber, Integer.parseInt(request.handle), tagKey,
                        true);
            }

            @Override
            public void onFailure(int error, String msg) {
                RegisterActivity.this.dismissProgressBar();
                // Error 2 in register mode rebuilds the request with handle "2", the login handle,
                // and reruns requestSecurityCode; loginType stays 0, so the register switch still
                // chooses the path.
                if (error == 2 && loginType == 0) {// 请求已注册，符合条件，直接发登录的验证码请求
                    SecurityCodeReq request = new SecurityCodeReq(areaCode, phoneNumber, "2");
                    requestSecurityCode(request);
                } else {
                    RegisterActivity.this.showToast(msg);
                }
            }
        });
    }

    /** 二次确认手机号码 */
    private void confirmPhoneAndSend() {
        phoneNumber = inputHolder.getText();
        // Only the length is checked: a null number or any length other than 11 shows a toast and
        // sends nothing.
        if (phoneNumber == null || phoneNumber.length() != 11) {
            showToast(R.string.phone_not_null);
            return;
        }
        EGConfirmPopMenu confirmDialog = new EGConfirmPopMenu(mInstance);
        confirmDialog.setTitle(R.string.confirm_phone)
                .setContent(getString(R.string.confirm_phone_alert) + areaCode + " " + phoneNumber).setRightButtonText("发送")
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Handle is loginType + 1: register (0) sends "1" and code login (1) sends
                        // "2"; the same string is parsed back to an int for the next screen.
                        SecurityCodeReq request = new SecurityCodeReq(areaCode, phoneNumber, String.valueOf(loginType + 1));
                        requestSecurityCode(request);
                    }
                }).show();

    }
    
}
