/*
 * Personal center screen that only hosts HomeTabMeFragment in its container.
 */
package cn.com.evrevia;

import android.os.Bundle;

import cn.com.evrevia.fragment.HomeTabMeFragment;

/**
 * 个人中心, hosts HomeTabMeFragment, which brings its own title bar.
 */
public class MeActivity extends BaseActivity {

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_me);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only on a fresh start; after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_me_fragment, new HomeTabMeFragment(), HomeTabMeFragment.TAG)
					.commitAllowingStateLoss();
		}
	}
}
