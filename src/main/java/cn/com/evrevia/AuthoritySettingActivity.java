/*
 * Leads the user to ROM-specific permission screens. Each row tries to open the screen for the
 * detected ROM through PermissionSettingsUtil. When that screen opens, AuthorityConfirmActivity is
 * started over it with a tag that says which switch to turn on; otherwise a web guide page opens
 * instead. The source extra read in onCreate is passed on unchanged when the finish button leads
 * to HomeTabActivity.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.RomUtil;

/**
 * 权限设置引导 (first run on restricted ROMs): auto start, then the call and contact permissions.
 * Finishing it stores SETTING_FINISH_STATE and goes back to the home page with the same source.
 */
public class AuthoritySettingActivity extends BaseActivity implements View.OnClickListener {

	private View autobootRow, phoneRow, finishButton;
	private String source;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_authority_setting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		source = getIntent().getStringExtra("source");

		autobootRow = findViewById(R.id.activity_authority_setting_autoboot);
		phoneRow = findViewById(R.id.activity_authority_setting_phone);
		finishButton = findViewById(R.id.activity_authority_setting_finish);

		autobootRow.setOnClickListener(this);
		phoneRow.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == autobootRow) {
			//自启动
			if (startAutoboot()) {
				// The settings screen has already been started, so this confirm page starts after
				// it and lies on top.
				openConfirm("TAG_SETTING_AUTOBOOT");
			} else {
				openDefaultGuide();
			}
		} else if (v == phoneRow) {
			//通话记录、联系人、拨打电话权限
			if (startPermission()) {
				openConfirm("TAG_SETTING_CALLOG");
			} else {
				openDefaultGuide();
			}
		} else if (v == finishButton) {
			// The flag is written on every press of the finish button, even when no row was
			// visited.
			PrefsUtil2.putBoolean("SETTING_FINISH_STATE", true);
			Intent intent = new Intent(this, HomeTabActivity.class);
			// A missing or empty source is left out of the intent rather than passed on.
			if (!EmptyUtils.isEmpty(source)) {
				intent.putExtra("source", source);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Picks the auto-start screen by ROM, testing MIUI, OPPO, Huawei and Coolpad in that order;
	 * the first match decides, and its result tells whether the screen could be opened.
	 */
	private boolean startAutoboot() {
		if (RomUtil.isMiui()) {
			return PermissionSettingsUtil.startAutoStartSettings(this);
		} else if (RomUtil.isOppo()) {
			return PermissionSettingsUtil.startOppoStartupSettings(this);
		} else if (RomUtil.isHuawei()) {
			return PermissionSettingsUtil.startHuaweiBootStart(this);
		} else if (RomUtil.isCoolpad()) {
			return PermissionSettingsUtil.startYulongPermissionSettings(this);
		}
		// Other ROMs have no auto-start screen here, so false sends the caller to the web guide.
		return false;
	}

	/**
	 * Same scheme for call log, contacts and calling. Huawei has no entry here, so it falls
	 * through to false and the web guide, while Coolpad reuses the screen it gets for auto start.
	 */
	private boolean startPermission() {
		if (RomUtil.isMiui()) {
			return PermissionSettingsUtil.startPermissionEditor(this);
		} else if (RomUtil.isOppo()) {
			return PermissionSettingsUtil.startOppoPermissionSettings(this);
		} else if (RomUtil.isCoolpad()) {
			return PermissionSettingsUtil.startYulongPermissionSettings(this);
		}
		return false;
	}

	private void openConfirm(String tag) {
		Intent intent = new Intent(this, AuthorityConfirmActivity.class);
		intent.putExtra("INTENT_TAG_KEY", tag);
		startActivity(intent);
	}

	private void openDefaultGuide() {
		Intent intent = new Intent(this, CommonWebViewActivity.class);
		intent.putExtra("title", getString(R.string.common_wanzhuan));
		// The fallback guide is a page loaded over the network in the shared web view, with the
		// common_wanzhuan title.
		intent.putExtra("url", "http://api.dialer.example/interface/guide/guide.html");
		startActivity(intent);
	}
}
