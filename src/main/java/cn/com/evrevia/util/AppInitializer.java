/*
 * Places launcher shortcuts through the INSTALL_SHORTCUT broadcast. createShortcut builds the
 * intent the launcher will fire and wraps it in the install request. init guards that call with a
 * boolean in PrefsUtil's preferences and sets the boolean after sending, so later calls skip the
 * broadcast.
 */
package cn.com.evrevia.util;

import android.content.Context;
import android.content.Intent;

import cn.com.evrevia.HomeTabActivity;
import cn.com.evrevia.R;

/**
 * One-time app set-up and home-screen shortcuts. init puts the app's desktop shortcut
 * (action cn.com.evrevia.shortcut.desktop) on the launcher once per install.
 */
public class AppInitializer {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private static final String DESKTOP_SHORTCUT_KEY = "desktop_shortcut_created";

	private static AppInitializer instance;

	private AppInitializer() {
	}

	public static synchronized AppInitializer getInstance() {
		if (instance == null) {
			instance = new AppInitializer();
		}
		return instance;
	}

	public static synchronized void init(Context context) {
		// The flag is written right after sending, without any reply from the launcher, so a
		// refused request is not retried.
		if (!PrefsUtil.getBoolean(context, DESKTOP_SHORTCUT_KEY)) {
			createShortcut(context, context.getString(R.string.app_name), R.drawable.ic_launcher,
					HomeTabActivity.class, "cn.com.evrevia.shortcut.desktop");
			PrefsUtil.putBoolean(context, DESKTOP_SHORTCUT_KEY, true);
		}
	}

	/**
	 * 创建桌面快捷方式，点击时以 action 启动 cls
	 */
	public static void createShortcut(Context context, String name, int iconRes, Class<?> cls, String action) {
		Intent launchIntent = new Intent(context, cls);
		launchIntent.setAction(action);
		// NEW_TASK is needed because the launcher starts this intent from outside any task of the
		// app.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// Asks the launcher not to add a second icon with the same name and intent.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconRes));
		context.sendBroadcast(shortcut);
		Logger2.getInstance().debug("createShortcut name:" + name + " action:" + action);
	}
}
