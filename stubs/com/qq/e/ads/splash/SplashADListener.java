// Stand-in for the GDT ads SDK's SplashADListener: what became of a splash ad.
package com.qq.e.ads.splash;

public interface SplashADListener {
	void onADDismissed();

	void onNoAD(int errorCode);

	void onADPresent();

	void onADClicked();
}
