/*
 * Full-screen ad shown after a call ends. It reuses the splash layout with the default image
 * hidden and loads a splash ad into the container. Once the ad is dismissed, or when none is
 * available, it forwards the original intent to HangUpDetailActivity and finishes.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.com.evrevia.util.Logger2;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

/*** 通话结束全屏广告页 */
public class CallEndSplashActivity extends Base1Activity {
    private SplashAD splashAd;
    @ViewInject(R.id.mDefaultImageLayout)
    private ViewGroup defaultImageLayout;
    @ViewInject(R.id.mADContainer)
    private ViewGroup adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.getInstance().debug("CallEndSplashActivity onCreate start :" + getIntent());
        // This class extends Base1Activity directly, so the layout is set here, and injection must
        // follow so the annotated fields are found.
        setContentView(R.layout.activity_splash);
        ViewUtils.inject(this);
        defaultImageLayout.setVisibility(View.GONE);
        loadSplashAd();
    }

    private void jumpToHangUpDetail() {
        // The incoming intent is reused with only its target class changed, so all its extras
        // reach the detail page.
        Intent intent = getIntent();
        intent.setClass(mInstance, HangUpDetailActivity.class);
        startActivity(intent);
        finish();
    }

    private void loadSplashAd() {
        splashAd = new SplashAD(this, adContainer, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", new SplashADListener() {
            @Override
            public void onADClicked() {

            }

            @Override
            public void onADDismissed() {
                Logger2.getInstance().info("onADDismissed...................");
                jumpToHangUpDetail();
            }

            @Override
            public void onNoAD(int i) {
                Logger2.getInstance().info("onNoAD...................i:" + i);
                // With no ad available the user goes straight to the detail page.
                jumpToHangUpDetail();
            }

            @Override
            public void onADPresent() {
                Logger2.getInstance().info("onADPresent...................");
            }
        });
    }
}
