/*
 * Shows the details of one missed sign-in day and lets the user pay gold to make it up. The
 * `Leakage_sign` passed in the intent fills the labels, and the confirm button checks the user's
 * gold before posting a request. Cancel and a successful request both set `completed` and write
 * the `last_supply_sign` preference, cancel with the current time and success with zero.
 * `finish()` reads `completed`: leaving any other way, such as back or bad input, also closes
 * every open `TaskSignInActivity`.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfBaseMsg;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserSignInfoRsp;
import cn.com.evrevia.httpitf.UserSignLeakageReq;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.ToastUtils;
import cn.com.evrevia.util.PrefsUtil2;

import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Date;

/**
 * 补签界面
 */
public class TaskSupplySignActivity extends ChildBaseActivity {
    private UserSignInfoRsp.Leakage_sign leakageSign;
    private TextView ruleText;

    /**
     * Stays false until cancel or a successful request, so `finish()` can tell a deliberate exit
     * from any other.
     */
    public boolean completed = false;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_tasksupplysign);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is hosted inside a parent activity, the slide-in transition has to be
        // set on the parent to take effect.
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.activity_bottom_in, R.anim.none_animation);
        } else {
            overridePendingTransition(R.anim.activity_bottom_in, R.anim.none_animation);
        }
        showToolBar(1);
        setHeaderTitle(R.string.supply_signin);

        // Any missing or wrongly typed extra ends the activity at once, and because `completed` is
        // still false, `finish()` also closes `TaskSignInActivity`.
        Serializable serializable = getIntent().getSerializableExtra("intent_data0");
        if (serializable != null && serializable instanceof UserSignInfoRsp.Leakage_sign) {
            leakageSign = (UserSignInfoRsp.Leakage_sign) serializable;

            ruleText = (TextView) findViewById(R.id.activity_tasksupplysignin_rule);

            TextView alertText = (TextView) findViewById(R.id.activity_tasksupplysignin_alert);
            alertText.setText("您已经连续签到了" + leakageSign.sign_number + "天，漏签的天数可以支付金币补签。连续签到可以获得更多奖励哦！");
            TextView missDayText = (TextView) findViewById(R.id.activity_tasksupplysignin_day);
            missDayText.setText(leakageSign.leakage_day + "天");
            TextView dateText = (TextView) findViewById(R.id.activity_tasksupplysignin_date);
            dateText.setText(leakageSign.leakage_sign_date);
            TextView goldText = (TextView) findViewById(R.id.activity_tasksupplysignin_gold);
            goldText.setText(String.valueOf(leakageSign.leakage_sign_gold) + "个金币(持有" + mUserManager.getInfo().gold + "金币)");

            // The rule text comes from a remote configuration parameter, with each `<br>` turned
            // into a line break; when it is empty the layout's own text stays.
            String ruleStr = MobclickAgent.getConfigParams(mInstance, "supply_signin_rule");
            if (!TextUtils.isEmpty(ruleStr)) {
                ruleText.setText(ruleStr.replaceAll("<br>", "\n"));
            }
        } else {
            showToast("无效的参数");
            finish();
        }
    }

    private void handleButtonClick(int id) {
        if (id == R.id.activity_tasksupplysignin_ok) {
            // The gold check happens here, before any request. With 30 gold and a cost of 50 the
            // user only sees the toast, while equal amounts go ahead.
            if (mUserManager.getInfo().gold < leakageSign.leakage_sign_gold) {
                Toast.makeText(mInstance, R.string.supply_signin_failed_gold, Toast.LENGTH_LONG).show();
            } else {
                requestSupplySign();
            }
        } else if (id == R.id.activity_tasksupplysignin_cancel) {
            // Setting `completed` first keeps `finish()` from closing `TaskSignInActivity`, and
            // the current time in milliseconds is recorded under `last_supply_sign`.
            completed = true;
            PrefsUtil2.putLong("last_supply_sign", Long.valueOf(new Date().getTime()));
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 请求补签
     */
    private void requestSupplySign() {
        UserSignLeakageReq requestObj = new UserSignLeakageReq(mUserManager.getUserId());

        ItfBaseMsg httpMsg = new ItfBaseMsg(mInstance, HttpRequest.HttpMethod.POST, "https://api.service.example/client/Handle", requestObj);
        httpMsg.commitAsync(new ItfMsg.OnItfListener<BaseRsp>() {
            @Override
            public void onStart() {
                showProgressBar("正在补签...");
            }

            @Override
            public void onSuccess(BaseRsp respone, String rawString, boolean cache) {
                // On success `last_supply_sign` is reset to 0, the call-log broadcast carries 1 in
                // `string_data1`, and the server's `retMsg` is shown before returning `RESULT_OK`.
                dismissProgressBar();
                completed = true;
                PrefsUtil2.putLong("last_supply_sign", Long.valueOf(0L));
                Intent floatIntent = new Intent("cn.com.evrevia_calllog_change");
                floatIntent.putExtra("string_data1", 1);
                sendBroadcast(floatIntent);
                ToastUtils.show(mInstance, respone.retMsg, R.drawable.gou, 1);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // On failure `completed` stays false and the screen stays open, so the user can
                // try again.
                dismissProgressBar();
                showToast(strMsg);
            }
        });
    }

    public void viewOnClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.activity_tasksupplysignin_ok:
                handleButtonClick(id);
                break;
            case R.id.activity_tasksupplysignin_cancel:
                handleButtonClick(id);
                break;
            case R.id.activity_tasksupplysignin_calendar:
                // Opens the calendar with no extras and leaves this screen open underneath.
                AppUtils.startActivityWithData(mInstance, TaskSignInCalendarActivity.class, new Serializable[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // The flag is checked before `super.finish()` so that the sign-in screen is closed in the
        // same step.
        if (!completed) {
            MyApplication.getInstance().finishActivitiesOf(TaskSignInActivity.class);
        }
        super.finish();
        // The slide-out transition is set after `super.finish()`, on the parent when there is one,
        // just like the entry transition.
        if (getParent() != null) {
            getParent().overridePendingTransition(0, R.anim.activity_bottom_out);
        } else {
            overridePendingTransition(0, R.anim.activity_bottom_out);
        }
    }
}
