// Stand-in for the GDT ads SDK's BannerView: the ad network is not rebuilt; loadAD reports no ad
// (listener.onNoAD, on the main thread after the call returns) and the view stays empty.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
	private static final int NO_AD = 501;

	private AbstractBannerADListener listener;
	private int refreshSeconds;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	public void setRefresh(int seconds) {
		refreshSeconds = seconds;
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		final AbstractBannerADListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onNoAD(NO_AD);
				}
			});
		}
	}
}
