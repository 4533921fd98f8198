/*
 * Sets the status bar icon style: MIUI devices go through MiuiStatusBar, otherwise RomChecker is
 * used when it reports support. Any exception is printed and leads to a false result.
 */
package cn.com.evrevia.rom;

import android.app.Activity;

import cn.com.evrevia.util.RomUtil;

public class StatusBarHelper {
    public static boolean applyStatusBarMode(Activity mActivity, StatusBarMode mode) {
        boolean hasApplied = false;
        try {
            if(RomUtil.isMiui()) {
                hasApplied = MiuiStatusBar.applyStatusBarMode(mActivity, mode);
            } else if(RomChecker.isSupported()) {
                // TRANSPARENT_AND_FORE_BLACK requests light mode (true); TRANSPARENT passes false.
                hasApplied = RomChecker.applyLightMode(mActivity.getWindow(), mode == StatusBarMode.TRANSPARENT_AND_FORE_BLACK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasApplied;
    }
}
