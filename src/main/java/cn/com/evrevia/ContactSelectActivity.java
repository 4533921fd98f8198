/*
 * Hosts ContactSelectFragment in a frame below a header titled for choosing a contact, with the
 * right header button hidden; the left header button finishes the activity.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;

import cn.com.evrevia.fragment.ContactSelectFragment;

public class ContactSelectActivity extends Title1Activity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_frame);
		showTitleText("请选择联系人");
		headerHolder.rightButton.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame, new ContactSelectFragment()).commitAllowingStateLoss();
	}

	@Override
	protected void onLeftClick() {
		finish();
	}
}
