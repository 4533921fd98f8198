// Stand-in for the GDT ads SDK's NativeADDataRef: one native ad (the stand-in NativeAD never delivers any).
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
	String getTitle();

	String getDesc();

	String getImgUrl();

	void onExposured(View view);

	void onClicked(View view);
}
