package cn.com.evrevia.service2;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.util.Logger2;

/**
 * Starts the GDT native ads (AdManager) once per process, when the online config turns ads on.
 */
public class AdManagerHolder {
	private static boolean initialized = false;

	public static void init() {
		if (initialized) {
			return;
		}
		if (ChannelConfig.isGdtAdShow(MyApplication.getInstance())) {
			initialized = true;
			Logger2.getInstance().debug("AdManagerHolder init");
			AdManager.ensureLoaded();
		}
	}
}
