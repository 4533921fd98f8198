/*
 * Settings screen for the pre-dial videos, backed by two shared-preference flags written on each
 * click. SHOW_DIALING_MEDIA_KEY, on by default, is a checkbox. AUTO_PLAY_All_KEY, off by default,
 * is a choice between any network and WiFi only; DialingPrepareActivity checks it for autoplay,
 * and it is shown only while the checkbox is on.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.PrefsUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DialingPrepareSettingActivity extends ChildBaseActivity {

	@ViewInject(R.id.dialingPrepareLayout)
	private ViewGroup dialingPrepareLayout;

	@ViewInject(R.id.dialingPrepareCheckBox)
	private View dialingPrepareCheckBox;

	@ViewInject(R.id.autoAllLayout)
	private ViewGroup autoAllLayout;

	@ViewInject(R.id.autoAllRadio)
	private View autoAllRadio;

	@ViewInject(R.id.autoWiFiLayout)
	private ViewGroup autoWiFiLayout;

	@ViewInject(R.id.autoWiFiRadio)
	private View autoWiFiRadio;

	@ViewInject(R.id.mAutoView)
	private View autoView;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_dialing_prepare_setting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToolBar(1);
		setHeaderTitle(R.string.dialing_prepare);
		ViewUtils.inject(this);

		loadSettings();
	}

	/**
	 * Showing sets VISIBLE before the 100 ms fade-in; hiding sets GONE only once the fade-out
	 * ends, so the view keeps its space while it fades.
	 */
	private void animateAutoView(boolean isVisible) {
		if (isVisible) {
			autoView.setVisibility(View.VISIBLE);
			AnimationHelper.fadeInView(autoView, 100);
		} else {
			AnimationHelper.fadeOutView(autoView, 100, 0, new AnimationHelper.AnimationEndListener() {

				@Override
				public void onAnimEnd(Animation animation) {
					autoView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * The WiFi option is always set to the opposite of the all-networks option, so exactly one of
	 * the two is selected.
	 */
	public void loadSettings() {
		dialingPrepareCheckBox.setSelected(PrefsUtil.getBoolean(this, "SHOW_DIALING_MEDIA_KEY", true));
		autoAllRadio.setSelected(PrefsUtil.getBoolean(this, "AUTO_PLAY_All_KEY", false));
		autoWiFiRadio.setSelected(!autoAllRadio.isSelected());
		autoView.setVisibility(dialingPrepareCheckBox.isSelected() ? View.VISIBLE : View.GONE);
	}

	@OnClick({ R.id.dialingPrepareLayout, R.id.autoAllLayout, R.id.autoWiFiLayout })
	public void onViewClick(View v) {
		if (v == dialingPrepareLayout) {
			dialingPrepareCheckBox.setSelected(!dialingPrepareCheckBox.isSelected());

			PrefsUtil.putBoolean(this, "SHOW_DIALING_MEDIA_KEY", dialingPrepareCheckBox.isSelected());
			animateAutoView(dialingPrepareCheckBox.isSelected());
			// The tracking event fires only when the checkbox is turned off.
			if (!dialingPrepareCheckBox.isSelected()) {
				EventTracker.trackPrepareDialingSwitch(mInstance);
			}
		} else if (v == autoAllLayout) {
			// Clicking the option that is already selected does nothing, so the preference is
			// written only on a real change.
			if (!autoAllRadio.isSelected()) {
				autoAllRadio.setSelected(true);
				autoWiFiRadio.setSelected(false);
				PrefsUtil.putBoolean(this, "AUTO_PLAY_All_KEY", true);
			}
		} else if (v == autoWiFiLayout) {
			if (!autoWiFiRadio.isSelected()) {
				autoWiFiRadio.setSelected(true);
				autoAllRadio.setSelected(false);
				PrefsUtil.putBoolean(this, "AUTO_PLAY_All_KEY", false);
			}
		}
	}

}
