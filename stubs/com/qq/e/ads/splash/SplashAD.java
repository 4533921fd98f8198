// Stand-in for the GDT ads SDK's SplashAD: the ad network is not rebuilt; a splash reports no ad
// (listener.onNoAD, on the main thread after the constructor returns) and shows nothing.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAD {
	private static final int NO_AD = 501;

	public SplashAD(Activity activity, ViewGroup container, String appId, String posId, final SplashADListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(NO_AD);
			}
		});
	}
}
