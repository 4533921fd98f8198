/*
 * About screen: shows the app name with its version, and three rows that onClick tells apart: rate
 * the app in the market, check for a new version, and read the user agreement in the shared web
 * view.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.evrevia.service3.FeedbackHelper;
import cn.com.evrevia.service3.VersionChecker;
import cn.com.evrevia.util.DeviceInfo;

/**
 * 关于我们
 */
public class AboutWeActivity extends ChildBaseActivity {

	private TextView appNameText;
	private View gradeRow, checkUpdateRow, userProtocolRow;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_aboutme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToolBar(1);
		setHeaderTitle(R.string.about_we);

		appNameText = (TextView) findViewById(R.id.activity_about_appname);
		gradeRow = findViewById(R.id.activity_hometab_me_about_gograde_relative);
		checkUpdateRow = findViewById(R.id.activity_hometab_me_about_checkupdate_relative);
		userProtocolRow = findViewById(R.id.activity_hometab_me_about_userprotocol_relative);

		// The label is the app name, a space, "V" and the version string; for example, version
		// "2.1" gives the name followed by " V2.1".
		appNameText.setText(getString(R.string.app_name) + " V" + DeviceInfo.getVersion());

		gradeRow.setOnClickListener(this);
		checkUpdateRow.setOnClickListener(this);
		userProtocolRow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; the rows are then matched by identity against the
		// fields filled in onCreate.
		super.onClick(v);
		if (v == gradeRow) {
			//去评分
			FeedbackHelper.openMarket(this, getPackageName());
		} else if (v == checkUpdateRow) {
			//检查更新
			new VersionChecker().checkVersion(this, true);
		} else if (v == userProtocolRow) {
			//用户协议
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("title", getString(R.string.user_protocol));
			// The agreement is a page bundled in the app's assets, so it opens without the
			// network.
			intent.putExtra("url", "file:///android_asset/fragment/serviceContract.html");
			startActivity(intent);
		}
	}
}
