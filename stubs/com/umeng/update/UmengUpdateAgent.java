// Stand-in for the Umeng update SDK's UmengUpdateAgent: the Umeng update service is not rebuilt, so a
// check finds no update and shows nothing; the settings are only kept.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static boolean updateOnlyWifi = true;
	private static boolean deltaUpdate = false;

	public static void setDefault() {
		updateOnlyWifi = true;
		deltaUpdate = false;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setDeltaUpdate(boolean delta) {
		deltaUpdate = delta;
	}

	public static void update(Context context) {
		// no update service: no new version is ever found
	}
}
