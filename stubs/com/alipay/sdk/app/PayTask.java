// Stand-in for the Alipay SDK's PayTask: Alipay is not rebuilt and never charges; every payment ends
// as cancelled by the user (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
