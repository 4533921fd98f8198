package cn.com.evrevia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.evrevia.VipPayDetailActivity;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.ToastUtil;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the result of a payment. The result is handed to the app as an
 * IntentResultEvent(REQUEST_WX_PAY_SUCCESS) whose extra is WeChat's errCode (0 paid, -1 failed);
 * a payment the user cancelled (-2) is posted with RESULT_CANCELED. Any errCode but 0 also shows
 * 支付失败, as Alipay's unpaid path does. The screen then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger2.getInstance().debug("WXPayEntryActivity onResp errCode:" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventHub.IntentResultEvent event = new EventHub.IntentResultEvent(VipPayDetailActivity.REQUEST_WX_PAY_SUCCESS,
                    resp.errCode == -2 ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
            event.extra = resp.errCode;
            EventHub.getInstance().getEventBus().post(event);
            if (resp.errCode != 0) {
                ToastUtil.show(this, "支付失败");
            }
        }
        finish();
    }
}
