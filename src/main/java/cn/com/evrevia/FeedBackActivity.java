/*
 * Hosts the feedback conversation fragment for the conversation_id extra.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.fb.fragment.FeedbackFragment;

public class FeedBackActivity extends ChildBaseActivity {

	private FeedbackFragment feedbackFragment;
	@Override
	protected void setConView() {
		setContentView(R.layout.umeng_fb_activity_conversation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.tal_feedbak);
		showToolBar(1);
		String conversation_id = getIntent().getStringExtra("conversation_id");
		// After recreation the fragment manager has already restored the fragment, so it is looked
		// up instead of adding a second copy.
		if (savedInstanceState != null) {
			feedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.umeng_fb_container);
		}
		if (feedbackFragment == null) {
			feedbackFragment = FeedbackFragment.newInstance(conversation_id);
			getSupportFragmentManager().beginTransaction().
			add(R.id.umeng_fb_container, feedbackFragment).commit();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent refreshes the existing fragment rather than creating one from that intent.
		feedbackFragment.refresh();
	}

}
