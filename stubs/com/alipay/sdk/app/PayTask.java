// Stand-in for the Alipay SDK's PayTask: Alipay is not rebuilt and never charges; every payment ends
// unpaid (resultStatus 4000, the order was not paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
