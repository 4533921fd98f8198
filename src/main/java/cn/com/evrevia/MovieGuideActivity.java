/*
 * Guide page with an intro text and a single button that opens ThirdLoginActivity.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.evrevia.util.AppUtils;

/**
 * 引导页, shown once on first boot; its button leads on to login.
 */
public class MovieGuideActivity extends BaseActivity implements View.OnClickListener {

	private TextView introText;
	private View enterButton;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_movieguide);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		introText = (TextView) findViewById(R.id.activity_movieguide_intro_textview);
		enterButton = findViewById(R.id.activity_movieguide_enter_button);
		introText.setText(R.string.movieguide_intro);
		enterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == enterButton) {
			//进入登录
			AppUtils.startActivityWithData(this, ThirdLoginActivity.class);
			// Finished after login is started, so back from login does not return to the guide.
			finish();
		}
	}
}
