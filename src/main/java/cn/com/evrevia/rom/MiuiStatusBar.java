/*
 * Reaches MIUI's window flags by reflection; any missing class, field or method throws, and the
 * catch turns that into false.
 */
package cn.com.evrevia.rom;

import android.app.Activity;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MIUI status bar: transparent bar with MIUI's dark icon extra flag.
 */
public class MiuiStatusBar {

    /**
     * Returns false when the ROM lacks MIUI's extra window flags.
     */
    public static boolean applyStatusBarMode(Activity activity, StatusBarMode mode) {
        Window window = activity.getWindow();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field transparentField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
            Field darkField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The fields are static, so the object passed to getInt is ignored.
            int transparent = transparentField.getInt(layoutParams);
            int dark = darkField.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // Only TRANSPARENT_AND_FORE_BLACK adds the dark bit; the second argument names both
            // bits, so in other modes the dark bit is cleared while transparency stays on.
            int flags = mode == StatusBarMode.TRANSPARENT_AND_FORE_BLACK ? (transparent | dark) : transparent;
            setExtraFlags.invoke(window, flags, transparent | dark);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
