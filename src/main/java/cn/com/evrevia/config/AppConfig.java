package cn.com.evrevia.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Global build flag: enabled is true in a debuggable build (set by init at application start);
 * reminders are then posted without sound.
 */
public class AppConfig {
    public static boolean enabled = false;

    public static void init(Context context) {
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
