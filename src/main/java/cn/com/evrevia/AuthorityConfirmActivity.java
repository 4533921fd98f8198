package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.evrevia.util.RomUtil;

/**
 * 权限确认提示, opened on top of a system permission screen. It says which switch to turn on for
 * the tag it is given (TAG_SETTING_FIRST: direct calling, TAG_SETTING_CALLOG: call log and
 * contacts, TAG_SETTING_AUTOBOOT: auto start); the button closes it and uncovers that screen.
 */
public class AuthorityConfirmActivity extends BaseActivity implements View.OnClickListener {

	private TextView contentText;
	private View knowButton;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_authority_confirm);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentText = (TextView) findViewById(R.id.activity_authority_confirm_text);
		knowButton = findViewById(R.id.activity_authority_confirm_button);
		contentText.setText(getContentText(getIntent().getStringExtra("INTENT_TAG_KEY")));
		knowButton.setOnClickListener(this);
	}

	private int getContentText(String tag) {
		if ("TAG_SETTING_FIRST".equals(tag)) {
			if (RomUtil.isOppo()) {
				return R.string.ac_oppo_phone_authority_text;
			} else if (RomUtil.isCoolpad()) {
				return R.string.ac_coolpad_phone_authority_text;
			}
			return R.string.ac_phone_authority_text;
		} else if ("TAG_SETTING_AUTOBOOT".equals(tag)) {
			return R.string.ac_autoboot_authority_text;
		}
		if (RomUtil.isMiuiV5()) {
			return R.string.ac_authority_v5_text;
		} else if (RomUtil.isOppo()) {
			return R.string.ac_oppo_above_option_confirm;
		}
		return R.string.ac_above_option_confirm;
	}

	@Override
	public void onClick(View v) {
		if (v == knowButton) {
			finish();
		}
	}
}
