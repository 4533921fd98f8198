/*
 * Opens device-maker security, auto-start and permission screens and reports whether one was
 * started. Each start method builds an explicit Intent naming a package and activity, confirms
 * with canResolveIntent that a matching activity is installed, then starts it, adding
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. startPermissionEditor also picks its
 * target from the ROM version that RomUtil reports. isPermissionSupported combines the SDK level
 * with RomUtil and RomChecker checks to say whether these screens can be offered.
 */
package cn.com.evrevia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import cn.com.evrevia.rom.RomChecker;

import java.util.List;

/**
 * Provide available service and builtin application, for opening appropriate
 * setting view.
 * 
 */
public class PermissionSettingsUtil {
    /**
     * Jump to Xiaomi auto start management view.
     * 
     * @param context
     *            The context
     * @return Whether succeed.
     */
    public static boolean startAutoStartSettings(Context context) {
        Intent intent = new Intent();
        // An explicit component resolves only when that exact package and activity are installed.
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        try {
            // Checking first avoids starting a missing component; the catch still turns any
            // exception thrown while starting into false.
            if (canResolveIntent(context, intent)) {
                if (context instanceof Activity) {
                    Activity activity = (Activity)context;

                    activity.startActivity(intent);
                } else {
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK, while an Activity context keeps the new screen in
                    // the caller's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Jump to app permission editor.
     * 
     * @param context
     *            The context
     * @return Whether succeed.
     */
    public static boolean startPermissionEditor(Context context) {
        boolean suc = false;
        // The action is set on every path; the branches below only add a component and an extra.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");

        // The first branch sends the package name; the second, taken when isMiuiV6Plus is false
        // but isMiui is true, sends the app's uid instead.
        if (RomUtil.isMiuiV6Plus()) {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        } else if (RomUtil.isMiui()) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");

            // If the first settings class is not installed, a second one is tried; it is not
            // checked here, because the check before starting covers it.
            if (!canResolveIntent(context, intent)) {
                intent.setClassName("com.android.settings", "com.android.settings.permission.AppPermissionsEditor");
            }

            intent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
        }

        try {
            if (canResolveIntent(context, intent)) {
                if (context instanceof Activity) {
                    Activity activity = (Activity)context;

                    activity.startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                suc =  true;
            }
        } catch (Exception e) {

        }

        return suc;
    }


    /**
     * Same check-then-start pattern as startAutoStartSettings, aimed at another maker's startup
     * list; false means the screen is missing or could not be opened.
     */
    public static boolean startOppoStartupSettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
        try {
            if (canResolveIntent(context, intent)) {
                if (context instanceof Activity) {
                    Activity activity = (Activity)context;

                    activity.startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Same pattern as startOppoStartupSettings, opening that maker's permission list instead of
     * its startup list.
     */
    public static boolean startOppoPermissionSettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.PermissionAppListActivity");
        try {
            if (canResolveIntent(context, intent)) {
                if (context instanceof Activity) {
                    Activity activity = (Activity)context;

                    activity.startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    public static boolean startYulongPermissionSettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.yulong.android.security", "com.yulong.android.security.ui.activity.dataprotection.PkgPermActivity");
        // Unlike the other single-target start methods here, this one sends this app's package
        // name as the pkgName extra.
        intent.putExtra("pkgName", context.getPackageName());
        try {
            if (canResolveIntent(context, intent)) {
                if (context instanceof Activity) {
                    Activity activity = (Activity)context;

                    activity.startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Same check-then-start pattern, opening the boot-start screen; there is no fallback class if
     * it is missing.
     */
    public static boolean startHuaweiBootStart(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");

        try {
            if (canResolveIntent(context, intent)) {
                if (context instanceof Activity) {
                    Activity activity = (Activity)context;

                    activity.startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Same check-then-start pattern, opening a guide screen; false when the component is absent or
     * starting it throws.
     */
    public static boolean startIqooGuide(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");

        try {
            if (canResolveIntent(context, intent)) {
                if (context instanceof Activity) {
                    Activity activity = (Activity)context;

                    activity.startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Whether there is at least one resolve info for the <code>intent</code>.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Any match counts, default handler or not; for an explicit component this amounts to
        // checking that the class is installed.
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

        return resInfos.size() > 0;
    }

    public static boolean isYellowPageInstalled(Context context) {
        // Delegates to AppUtils with a fixed package name.
        return AppUtils.isPackageInstalled(context, "com.miui.yellowpage");
    }

    /**
     * This method indicates whether the permission settings can be opened currently.
     *
     * @return true if supported, otherwise false.
     */
    public static boolean isPermissionSupported() {
        // Requires API 19 (KITKAT) or newer plus at least one of the three ROM checks; the checks
        // short-circuit left to right, and RomUtil caches each property read after the first
        // successful one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (RomUtil.isMiui() || RomChecker.isSupported() || RomUtil.isZte());
    }
}
