package cn.com.evrevia.service2;

import android.content.Context;
import android.content.Intent;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;

/**
 * 系统拨号/通讯录绑定配置
 */
public class SystemAppBindManager {
	private static SystemAppBindManager instance;
	private Boolean bindDial;
	private Boolean bindContact;

	private SystemAppBindManager() {
	}

	public static SystemAppBindManager getInstance() {
		if (instance == null) {
			instance = new SystemAppBindManager();
		}
		return instance;
	}

	/**
	 * Re-reads the dial and contact bind switches; a switch the user never set follows the online
	 * system-setting flag. When the result differs from the last one, the bind listener is asked
	 * to restart.
	 */
	public void refreshBindConfig() {
		Context context = MyApplication.getAppContext();
		boolean isSetting = OnlineConfigHelper.isSysSettingEnabled(context);
		boolean dial = PrefsUtil2.getBoolean2("bind_sys_dial", isSetting);
		boolean contact = PrefsUtil2.getBoolean2("bind_sys_contact", isSetting);
		Logger2.getInstance().info("refreshBindConfig dial:" + dial + " contact:" + contact);
		if (!Boolean.valueOf(dial).equals(bindDial) || !Boolean.valueOf(contact).equals(bindContact)) {
			bindDial = dial;
			bindContact = contact;
			Intent mIntent = new Intent("cn.com.evrevia_bind_listener");
			mIntent.putExtra("flag", "restart");
			context.sendBroadcast(mIntent);
		}
	}
}
