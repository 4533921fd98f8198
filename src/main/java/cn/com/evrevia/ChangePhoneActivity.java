/*
 * Collects a phone number to bind to the account, or to replace the bound one, and asks for a
 * verification code before opening FillIdentifyCodeActivity. onCreate picks handle type 4 when the
 * user has no phone yet and 3 otherwise. It also prefills the number from the device and loads the
 * area code. The confirm button opens a dialog. Sending first tries the SMS verifier when
 * ChannelConfig enables it for that handle type, and falls back to the server security-code
 * request on error or when it is disabled. Both success paths reset the countdown for the number,
 * open the code screen with the same data plus a flag naming the path used, and finish this
 * screen.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.ListViewUtil;

import java.io.Serializable;

public class ChangePhoneActivity extends ChildBaseActivity {
    private String areaCode;
    private String phone;
    private EditText numberEdit;
    private int handleType;
    /**
     * Passed through unchanged to the code-entry screen as the fourth data element.
     */
    private String intentData;
    /**
     * Keeps the number field together with its underline and clear icon.
     */
    private ContactAddActivity.ClearableEditField numberInputHolder;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_change_phone);
        intentData = getIntent().getStringExtra("intent_data0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 3: 修改绑定; 4: 绑定
        handleType = TextUtils.isEmpty(mUserManager.getInfo().phone) ? 4 : 3;
        // The same emptiness test chooses the wording. An existing number is shown in the second
        // alert line; otherwise that line is hidden.
        if (!TextUtils.isEmpty(mUserManager.getInfo().phone)) {
            setHeaderTitle(R.string.change_phone);
            ((TextView) findViewById(R.id.activity_change_phone_alert_2)).setText(getString(
                    R.string.binding_phone_alert_your_phone, mUserManager.getInfo().phone));
        } else {
            setHeaderTitle(R.string.validate_phone);
            ((TextView) findViewById(R.id.activity_change_phone_alert_1)).setText("请先验证你的手机号码，验证之后呼叫对方时才能显示，不然对方不知道你是谁喔！");
            findViewById(R.id.activity_change_phone_alert_2).setVisibility(View.GONE);
        }
        showToolBar(BACK);

        numberInputHolder = new ContactAddActivity.ClearableEditField((EditText) findViewById(R.id.mNumberEdit),
                findViewById(R.id.mNumberLine), (ImageView) findViewById(R.id.mNumberDelete));
        // numberEdit is the holder's own field; confirmPhone reads the number from it.
        numberEdit = numberInputHolder.editText;

        // Prefill has to run after the holder is built, because it writes into the holder's field.
        prefillPhoneNumber();
        loadAreaCode();
    }

    private void prefillPhoneNumber() {
        String number = DeviceInfo.getPhoneNumber();
        if (!EmptyUtils.isEmpty(number)) {
            // Only a +86 prefix is stripped. For example, +86 followed by 11 digits becomes just
            // those 11 digits, which confirmPhone accepts; other prefixes stay in place.
            if (number.startsWith("+86")) {
                number = number.substring(3);
            }
            numberInputHolder.editText.setText(number);
            ListViewUtil.setSelectionEnd(numberInputHolder.editText);
        }
    }

    private void loadAreaCode() {
        areaCode = mUserManager.getInfo().area_code;
        if (EmptyUtils.isEmpty(areaCode)) {
            // This is the fallback when the profile has no area code. The value is shown in the
            // dialog and sent with every code request.
            areaCode = "+86";
        }
    }

    public void mainMenuOnClick(View view) {
        switch (view.getId()) {
            case R.id.activity_change_phone_btn:
                confirmPhone();
                break;
        }
    }

    private void confirmPhone() {
        phone = numberEdit.getText().toString();
        // Only the length is checked. Any other length than 11 gets the phone_not_null toast.
        if (phone != null && phone.length() == 11) {
            new EGConfirmPopMenu(mInstance)
                    .setTitle(R.string.confirm_phone)
                    .setContent(getString(R.string.confirm_phone_alert) + areaCode + " " + phone)
                    .setRightButtonText("发送")
                    .setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The handle type fixed in onCreate decides which channel setting and
                            // request type apply.
                            requestVerification(handleType);
                        }
                    }).show();
        } else {
            showToast(R.string.phone_not_null);
        }
    }

    private void requestVerification(final int handle) {
        // The SMS verifier is tried only when the matching channel setting is on: type 3 with the
        // change-mobile setting, type 4 with the bind-mobile setting.
        if ((handle == 3 && ChannelConfig.isUseChangeMobSms(mInstance)) || (handle == 4 && ChannelConfig.isUseBindMobSms(mInstance))) {
            SmsVerifier.getInstance().sendCode(phone, new SmsVerifier.VerifyListener() {
                @Override
                public void onStart() {
                    showProgressBar("正在请求");
                }

                @Override
                public void onSuccess() {
                    dismissProgressBar();
                    CountdownManager.getInstance().resetCount(phone);
                    AppUtils.startActivityWithData(mInstance, FillIdentifyCodeActivity.class,
                            new Serializable[]{areaCode, phone, handle, intentData, false});
                    // Finishing removes this screen, so leaving the code screen does not land back
                    // here.
                    finish();
                }

                @Override
                public void onError(String msg) {
                    // An SMS error is not shown to the user. The flow falls through to the server
                    // request, whose onStart shows the progress bar again.
                    requestSecurityCode(handle);
                }
            });
        } else {
            requestSecurityCode(handle);
        }
    }

    private void requestSecurityCode(final int handle) {
        // The handle type is sent as the string "3" or "4", along with the session's user key.
        SecurityCodeReq req = new SecurityCodeReq(areaCode, phone, String.valueOf(handle), mUserManager.getUserKey());
        mUserManager.sendBaseRequest(req, new ItfMsg.OnItfListener<BaseRsp>() {
            @Override
            public void onStart() {
                showProgressBar("正在请求");
            }

            @Override
            public void onSuccess(BaseRsp respone, String rawString, boolean useCache) {
                dismissProgressBar();
                CountdownManager.getInstance().resetCount(phone);
                AppUtils.startActivityWithData(mInstance, FillIdentifyCodeActivity.class,
                        new Serializable[]{areaCode, phone, handle, intentData, true});
                finish();
            }

            @Override
            public void onFailure(int error, String msg) {
                dismissProgressBar();
                // The screen stays open with the entered number, so the user can confirm again.
                showToast(msg);
            }
        });
    }
}
