/*
 * Starts a WeChat Pay payment. The constructor creates the WeChat API object and registers the
 * app, and submitOrder asks the server for a prepaid order. checkAndPay then builds a PayReq from
 * the server's reply and hands it to the WeChat app. The listener's onSuccess only means the
 * request was passed to WeChat; no payment result is handled here.
 */
package cn.com.evrevia.pay.wechat;

import android.widget.Toast;

import cn.com.evrevia.Base1Activity;
import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.VipWxMsg;
import cn.com.evrevia.httpitf.VipWxRsp;
import cn.com.evrevia.httpitf.WxpayOrderReq;
import cn.com.evrevia.toast.ToastHelper;

import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public final class WxPayer extends ToastHelper {
    private Base1Activity activity;

    public WxPayer(Base1Activity activity) {
        this.activity = activity;
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        boolean isSucc = wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!isSucc) {
            showToast(activity, "注册到微信失败");
        }
    }


    /**
     * Declared after the constructor but assigned in it, and shared by checkAndPay and
     * sendPayRequest.
     */
    private IWXAPI wxApi;

    public void submitOrder(String money, String userKey, final WxPayListener listener) {
        WxpayOrderReq msgReq = new WxpayOrderReq(money, userKey);
        VipWxMsg msg = new VipWxMsg(activity, HttpRequest.HttpMethod.POST, "https://api.app-server.example/client/Handle", msgReq);

        msg.commitAsync(new ItfMsg.OnItfListener<VipWxRsp>() {

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onSuccess(VipWxRsp retData, String rawString, boolean useCache) {

                // checkAndPay runs even when listener is null. A false result, because WeChat
                // lacks pay support or sendReq returned false, becomes error code -2.
                boolean isSuccess = checkAndPay(retData);
                if (listener != null) {
                    if (isSuccess) {
                        listener.onSuccess();
                    } else {
                        listener.onError(-2, "支付失败");
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (listener != null) {
                    listener.onError(errorNo, strMsg);
                }
            }
        });

    }

    public interface WxPayListener {
        void onStart();

        void onError(int errCode, String msg);

        void onSuccess();
    }

    /**
     * Returns false for a null response without showing anything. Otherwise it returns what
     * sendReq reports and shows a failure toast when that is false.
     */
    public boolean sendPayRequest(VipWxRsp vipWxRsp) {
        boolean isInstalled = false;
        if (vipWxRsp != null) {
            PayReq req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = "YOUR_PARTNER_ID";             // 商户号
            req.prepayId = vipWxRsp.prepayId;              // 预支付订单号
            req.nonceStr = vipWxRsp.nonceStr;              // 随机字符串
            req.timeStamp = vipWxRsp.timestamp;            // 时间戳
            // The server's package value gets a "Sign=" prefix; the other order fields are copied
            // as received.
            req.packageValue = "Sign=" + vipWxRsp.packageValue;
            req.sign = vipWxRsp.sign;                      // 签名

            isInstalled = wxApi.sendReq(req);
            if (!isInstalled) {
                showToast(activity, R.string.wxpay_failed_from_weixin);
            }
        }

        return isInstalled;
    }

    public boolean checkAndPay(VipWxRsp wxRsp) {
        boolean pay = false;

        // 检测是否支持微信支付
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            Toast.makeText(activity, R.string.wx_not_support_pay, Toast.LENGTH_SHORT).show();
        } else {
            pay = sendPayRequest(wxRsp);
        }

        return pay;
    }
}
