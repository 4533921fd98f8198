// Stand-in for the GDT ads SDK's NativeAD: the ad network is not rebuilt; loadAD reports no ad
// (listener.onNoAD, on the main thread after the call returns).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NativeAD {
	private static final int NO_AD = 501;

	private final NativeAdListener listener;

	public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
		this.listener = listener;
	}

	public void loadAD(int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(NO_AD);
			}
		});
	}

	public interface NativeAdListener {
		void onADLoaded(List<NativeADDataRef> list);

		void onNoAD(int errorCode);

		void onADStatusChanged(NativeADDataRef ad);
	}
}
