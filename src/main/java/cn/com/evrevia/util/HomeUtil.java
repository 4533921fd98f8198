/*
 * Finds the launcher apps on the device and brings the user to the home screen. getHomePackages
 * asks PackageManager for every activity that answers the MAIN/HOME intent. isHomeApp checks a
 * package against that list, and getRunningHomeTask picks the first running task whose top
 * activity belongs to one of them. goHome starts that task's top activity, and if anything fails
 * it falls back to finishing the app's activities through MyApplication.
 */
package cn.com.evrevia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.com.evrevia.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class HomeUtil {

	public static void goHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		try {
			// If no home task is running, homeTask is null and the next line throws, which sends
			// control to the fallback below.
			ActivityManager.RunningTaskInfo homeTask = getRunningHomeTask(context);
			intent.setComponent(homeTask.topActivity);
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				// Passes null as the class to keep; any exception from this fallback is swallowed.
				MyApplication.getInstance().finishActivitiesExcept((Class<? extends Activity>) null);
			} catch (Exception e1) {
			}
		}
	}

	public static boolean isHomeApp(Context context, String packName) {
		try {
			List<String> homes = getHomePackages(context);
			// Any exception from the package query gives false.
			if (homes.contains(packName)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static ActivityManager.RunningTaskInfo getRunningHomeTask(Context mContext) {
		List<String> homes = getHomePackages(mContext);
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo homeTask = null;
		// Only the first 100 tasks that ActivityManager returns are scanned, in its order.
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo rt : rti) {
			if (homes.contains(rt.topActivity.getPackageName())) {
				homeTask = rt;
				break;
			}
		}
		return homeTask;
	}

	private static List<String> getHomePackages(Context context) {
		List<String> packages = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : resolveInfo) {
			packages.add(info.activityInfo.packageName);
		}
		return packages;
	}

}
