/*
 * Reads the system-contact switch from Umeng online parameters and applies it: when enabled the
 * default contact account is added, otherwise accounts are removed. updateOnlineConfig requests
 * fresh parameters and, once they arrive, applies the switch and broadcasts a restart flag.
 */
package cn.com.evrevia.service2;

import android.content.Context;
import android.content.Intent;

import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

/**
 * 友盟配置表相关
 * 
 */
public class OnlineConfigHelper {
	
	/**
	 * 更新在线参数
	 */
	public static void updateOnlineConfig(final Context context) {
		Logger2.getInstance().info("updateOnlineConfig start");
		MobclickAgent.updateOnlineConfig(context);
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject arg0) {
				Logger2.getInstance().info("updateOnlineConfig onDataReceived arg0:"+arg0);
				applySysSetting(context);
				// Receivers of this action get flag "restart" after each received parameter set.
				Intent mIntent = new Intent("cn.com.evrevia_bind_listener");
				mIntent.putExtra("flag", "restart");
				context.sendBroadcast(mIntent);
			}
		});

		Logger2.getInstance().info("updateOnlineConfig end");
	}
	
	/**
	 * 生效系统联系人配置
	 */
	public static void applySysSetting(final Context context) {
		boolean isSysSetting = isSysSettingEnabled(context);
		Logger2.getInstance().info("updateSysSetting isSysSetting:" + isSysSetting);

		if (isSysSetting) {
			HhsContactManager.getInstance().addDefaultAccount();
		} else {
			HhsContactManager.getInstance().removeAccounts();

			// Stored contacts are deleted only when the CONTACT_EDIT_STATE preference is true.
			if (PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE")) {
				HhsContactManager.getInstance().deleteAllAsync();
			}
		}

		// Runs in both branches, after the account change.
		SystemAppBindManager.getInstance().refreshBindConfig();
	}
	
	/**
	 * 系统联系人配置参数
	 * 
	 * @param context
	 * @return 未配置时返回"on"
	 */
	public static String getSysSettingParam(final Context context) {
		String result = MobclickAgent.getConfigParams(context,
				"sys_setting_v128");
		// A missing or empty parameter counts as "on", so the feature defaults to enabled.
		if (EmptyUtils.isEmpty(result)) {
			result = "on";
		}
		return result;
	}
	
	/**
	 * 系统联系人配置状态
	 * @param context
	 * @return
	 */
	public static boolean isSysSettingEnabled(final Context context) {
		String settingParam = getSysSettingParam(context);
		// Case-insensitive, so "ON" enables, and any other value, such as "off", disables.
		return "on"
				.equalsIgnoreCase(settingParam) ? true : false;
	}

}
