// Stand-in for the WeChat open SDK's WXAPIFactory and its IWXAPI: WeChat pay is not rebuilt and never
// charges. A PayReq is taken and answered unpaid (errCode -1, not paid) the way WeChat answers:
// it opens the app's <package>.wxapi.WXPayEntryActivity (when the manifest has one), whose
// handleIntent(intent, handler) then hands a PayResp with errCode -1 to handler.onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final int PAY_SUPPORTED_API = 570425345;
	private static final int ERR_UNPAID = -1;
	private static final String EXTRA_ERR_CODE = "wxapi_pay_errCode";
	private static final String EXTRA_PREPAY_ID = "wxapi_pay_prepayId";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return PAY_SUPPORTED_API;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			final Intent answer = new Intent();
			answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity"));
			answer.putExtra(EXTRA_ERR_CODE, ERR_UNPAID);
			answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
			if (!(context instanceof Activity)) {
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (answer.resolveActivity(context.getPackageManager()) != null) {
						context.startActivity(answer);
					}
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_UNPAID);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			handler.onResp(resp);
			return true;
		}
	}
}
