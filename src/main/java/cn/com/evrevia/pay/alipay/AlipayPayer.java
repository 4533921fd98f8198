/*
 * Runs an Alipay payment in two stages. submitOrder posts the amount and user key to the server
 * and, on success, hands the returned retMsg string to pay. pay calls the Alipay SDK on a new
 * background thread and posts every listener callback back to the UI thread with runOnUiThread.
 * The SDK's resultStatus string is mapped to onResult for 9000 and to numbered onError calls for
 * every other outcome.
 */
package cn.com.evrevia.pay.alipay;

import cn.com.evrevia.Base1Activity;
import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.AlipayQuickReq;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfBaseMsg;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.toast.ToastHelper;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.http.client.HttpRequest;

public final class AlipayPayer extends ToastHelper {

    private Base1Activity activity;

    public AlipayPayer(Base1Activity activity) {
        this.activity = activity;
    }

    /**
     * Server failures reach onError with the HTTP layer's error number. A listener sees onStart
     * once when the request starts and again when pay begins. A null listener is accepted here,
     * but pay then does nothing.
     */
    public void submitOrder(String money, String userKey, final AlipayListener listener) {
        AlipayQuickReq msgReq = new AlipayQuickReq(money, userKey);

        ItfBaseMsg msg = new ItfBaseMsg(activity, HttpRequest.HttpMethod.POST, "https://api.app-server.example/client/Handle", msgReq);
        msg.commitAsync(new ItfMsg.OnItfListener<BaseRsp>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onSuccess(BaseRsp retData, String rawString, boolean useCache) {
                // The server's retMsg is passed unchanged as the order string for the SDK and is
                // not checked first.
                pay(retData.retMsg, listener);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (listener != null) {
                    listener.onError(errorNo, strMsg);
                }
            }
        });
    }

    /**
     * 支付
     *
     * @param info     获取到的支付信息
     * @param listener 回调listener
     */
    public void pay(final String info, final AlipayListener listener) {
        // With a null listener no thread is started and no payment happens, because every outcome
        // is reported only through the listener.
        if (listener != null) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart();
                        }
                    });

                    PayTask alipay = new PayTask(activity);
                    // PayTask.pay blocks until the Alipay flow returns a result string, which is
                    // why it runs on this thread and not the UI thread.
                    String result = alipay.pay(info, true);

                    // An empty result is reported as code 0 with the unknown-exception text, kept
                    // apart from -1, which is used for an unrecognised status.
                    if (EmptyUtils.isEmpty(result)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(0, activity.getString(R.string.alipay_unknown_exception));
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // PayResult parses the raw result string. For example, a
                                // resultStatus of "6001" yields onError(6001, ...), while any
                                // status outside the five listed codes yields onError(-1, ...).
                                PayResult payResult = new PayResult(result);
                                Logger2.getInstance().log("payResult:" + payResult);

                                // resultStatus 为“9000”则代表支付成功
                                if (payResult.getResultStatus().equals("9000")) {
                                    listener.onResult(9000);
                                } else if (payResult.getResultStatus().equals("8000")) {
                                    // 正在处理中
                                    listener.onError(8000, "正在处理中");
                                } else if (payResult.getResultStatus().equals("4000")) {
                                    listener.onError(4000, "订单支付失败");
                                } else if (payResult.getResultStatus().equals("6001")) {
                                    listener.onError(6001, "用户中途取消");
                                } else if (payResult.getResultStatus().equals("6002")) {
                                    listener.onError(6002, "网络连接出错");
                                } else {
                                    listener.onError(-1, activity.getString(R.string.alipay_unknown_exception));
                                }
                            }
                        });
                    }
                }
            };

            // 在后台线程中调用支付
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * Callbacks for both stages. onResult is only called with 9000, and every other outcome,
     * including server errors from submitOrder, arrives through onError.
     */
    public interface AlipayListener {
        void onStart();

        /**
         * @param errCode 9000 支付成功
         */
        void onResult(int errCode);

        /**
         * @param errCode <pre>
         *                0     调用支付宝失败
         *                -1    未知异常
         *                4000, 订单支付失败
         *                6001, 用户中途取消
         *                6002  网络连接出错
         *                8000  正在处理中
         *                其他   下单请求失败
         * </pre>
         */
        void onError(int errCode, String message);
    }
}
