package cn.com.evrevia.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Chooses the update path: Umeng update when the online config "umeng_update" is "on",
 * otherwise (also when unset) the app's own version check.
 */
public class UpdateChecker {

	public static boolean isUpdateEnabled(Context context) {
		String result = MobclickAgent.getConfigParams(context, "umeng_update");
		return result != null && result.equalsIgnoreCase("on");
	}
}
