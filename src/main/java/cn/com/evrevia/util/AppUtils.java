/*
 * Static Android helpers for several jobs: looking up and launching installed packages and system
 * activities through PackageManager, posting and cancelling notifications, running shell commands,
 * formatting times, durations and money as Chinese display text, and checking phone numbers. The
 * most connected path is the call flow. dial or makeCall feeds callWithConfirm, which normalises
 * the number and checks it against the signed-in user from UserSession. It may then show a
 * first-call popup and the roaming popup from showWanderAlert, and ends by starting
 * DialingActivity with the params passed as numbered extras through startActivityWithData. Flags
 * stored through PrefsUtil2 decide whether those popups appear again on later calls.
 */
package cn.com.evrevia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.com.evrevia.ChangePhoneActivity;
import cn.com.evrevia.CommonWebViewActivity;
import cn.com.evrevia.DialingActivity;
import cn.com.evrevia.R;
import cn.com.evrevia.crypto.Md5Util;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.service2.NetworkMonitor;
import cn.com.evrevia.service2.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class AppUtils {

	/**
	 * Returns 0 when the package is not installed, because the NameNotFoundException is caught and
	 * the initial value is kept. Callers cannot tell a missing package from a real version code of
	 * 0.
	 */
	public static int getVersionCode(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		int versionCode = 0;
		try {
			versionCode = packageManager.getPackageInfo(packagename, 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Same lookup as getVersionCode, but a missing package yields null instead of a number.
	 */
	public static String getVersionName(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		String versionName = null;
		try {
			versionName = packageManager.getPackageInfo(packagename, 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * The name is lowercased before lookup, so the check is made against the lowercase form of the
	 * argument. A null packageName throws NullPointerException from toLowerCase. A package that is
	 * not found returns false instead of throwing.
	 */
	public static boolean isPackageInstalled(Context paramContext, String packageName) {
		try {
			PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(packageName.toLowerCase(), 0);
			if (localPackageInfo != null)
				return true;
		} catch (NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * A null path does nothing. FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not
	 * an Activity. The file is passed as a file: URI with the APK MIME type, so the system
	 * installer is the activity that handles it.
	 */
	public static void installApk(Context context, String downPath) {
		if (downPath != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(downPath)), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/**
	 * Scans all launcher activities and starts the first one whose package matches, using an
	 * explicit ComponentName. packName actually holds the activity class name. When no match is
	 * found it stays "" and nothing is started, with no error returned.
	 */
	public static void launchApp(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		String packName = "";
		for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if (activityInfo.packageName.equals(packagename)) {
				packName = activityInfo.name;
				break;
			}
		}
		if (!"".equals(packName)) {
			Intent intent2 = new Intent();
			intent2.setComponent(new ComponentName(packagename, packName));
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
	}

	/** 检测网络是否连接 */
	public static boolean isNetworkConnected(Context context) {

		// getActiveNetworkInfo returns null when there is no default network, which gives false. A
		// network that is still connecting also counts as connected here.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			return info.isConnectedOrConnecting();
		}

		return false;
	}

	/**
	 * Get meta data from application,<br>
	 * meta data are added in Manifest.xml.
	 *
	 * e.g.<br>
	 * &lt;meta-data android:name=&quot;DEBUG_MODE&quot; android:value=&quot;true&quot; /&gt;
	 */
	public static Object getMetaData(Context context, String key) {
		// Gives "" when the app's own package cannot be found or it has no meta-data bundle. When
		// the bundle exists but lacks the key, Bundle.get returns null. Callers therefore see
		// either "" or null for an absent value.
		Object value = "";
		PackageManager pm = context.getPackageManager();
		try {

			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (null != metaData) {
				value = metaData.get(key);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			Log.e("Not Found",
					"An application with the given package name can not be found on the system.");
		}

		return value;
	}

	/**
	 * Posts with the deprecated Notification constructor and setLatestEventInfo, always with
	 * sound. PendingIntent flags are 0, so a matching PendingIntent that already exists keeps its
	 * original extras. Posting again with the same ID replaces the earlier notification. The
	 * String parameter named context is the body text.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void showNotification(Context mContext,int ID, String tickertext,
			String contextTitle, String context, Intent mIntent) {

		NotificationManager mNM = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, tickertext,
				System.currentTimeMillis());
		notification.setLatestEventInfo(mContext, contextTitle, context,
				PendingIntent.getActivity(mContext,0, mIntent, 0));

		notification.defaults = Notification.DEFAULT_SOUND;

		mNM.notify(ID, notification);
	}
	/**
	 * FLAG_UPDATE_CURRENT puts mIntent's current extras into any matching PendingIntent. Assigning
	 * FLAG_AUTO_CANCEL replaces every other flag and removes the notification when it is tapped.
	 * Without ifEnableSound, defaults stays 0, so the notification is silent.
	 */
	public static void showNotificationOptionalSound(Context mContext,int ID, String tickertext,
			String contextTitle, String content, Intent mIntent, boolean ifEnableSound) {
		NotificationManager mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, tickertext,	System.currentTimeMillis());
		notification.setLatestEventInfo(mContext, contextTitle, content, PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		notification.flags=Notification.FLAG_AUTO_CANCEL;;
		if (ifEnableSound) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		mNM.notify(ID, notification);
	}

	/** ID为-1时取消所有通知 */
	public static void cancelNotification(Context mContext,int ID) {
		// Acts only on this app's notifications. An ID other than -1 must match the one given to
		// showNotification or showNotificationOptionalSound.
		NotificationManager mNotificationManager = (NotificationManager) mContext		.getSystemService(Context.NOTIFICATION_SERVICE);
		if (ID == -1) {
			mNotificationManager.cancelAll();
		} else {
			mNotificationManager.cancel(ID);
		}
	}

	/**
	 * applyDimension multiplies by the screen density before rounding. For example, 10dp at
	 * density 1.5 gives 15.0, which becomes 15, and 3dp at 1.5 gives 4.5, which Math.round turns
	 * into 5.
	 */
	public static int dipToPx(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				metrics));
	}

	/**
	 * Passing "" as the expected result means success requires the shell to write nothing to
	 * stderr apart from whitespace.
	 */
	public static boolean executeShellCommands(boolean asRoot,
			String... commands) {
		return executeShellCommandsWithResult(asRoot, "", commands);
	}

	/**
	 * Spawns su or sh, pipes each command in followed by exit, and reads stderr to the end. It
	 * then compares the lowercased, trimmed text with result. Because the output is lowercased
	 * first, a result containing uppercase letters can never match. Any exception, for example a
	 * missing su binary making exec fail, returns false.
	 */
	public static boolean executeShellCommandsWithResult(boolean asRoot,
			String result, String... commands) {
		boolean recode = false;
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
			os = new DataOutputStream(process.getOutputStream());
			for (int i = 0; i < commands.length; i++) {
				// Each command must end in a newline or the shell treats consecutive commands as
				// one line.
				os.writeBytes(commands[i] + "\n"); //换行符
			}
			// The shell only ends, and closes stderr, after it reads exit. Without this line the
			// read loop below would block forever.
			os.writeBytes("exit\n");
			os.flush();
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataInputStream is = new DataInputStream(process.getErrorStream());
			int c;
			while ((c = is.read()) != -1) {
				bos.write(c);
			}

			// Decodes with the platform default charset. trim then drops the trailing newlines
			// that shell errors end with.
			String commandResult = new String(bos.toByteArray()).toLowerCase();
			if (commandResult.trim().equals(result)) {
				recode = true;
			} else {
				recode = false;
			}
			// Waits only after stderr is drained. The exit code is ignored: only the stderr
			// comparison decides the return value.
			process.waitFor();
		} catch (Exception e) {
			Log.e("***DEBUG***", "ROOT FAL " + e.getMessage());
			recode = false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
			}
		}
		return recode;
	}

	/**
	 * 
	 * @param context 打开分享页面的Context
	 * @param msgTitle 分享信息的标题
	 * @param mailSubject 分享信息的正文
	 * @param text 选择框标题
	 */
	public static void shareText(Context context, String text,
			String msgTitle, String mailSubject) {
		// Parameter order as the code uses it: text is the chooser title, msgTitle becomes
		// EXTRA_SUBJECT, and mailSubject becomes the EXTRA_TEXT body.
		Intent intentSend = new Intent(Intent.ACTION_SEND);
		intentSend.setType("text/*"); /* 设置文本内容 */
		intentSend.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intentSend.putExtra(Intent.EXTRA_TEXT, mailSubject);
		intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intentSend, text));
	}

	/**
	 * Puts each Serializable under the key "intent_data" plus its index, so the receiver reads
	 * intent_data0, intent_data1 and so on in argument order. callWithConfirm relies on this to
	 * place the normalised number at intent_data0.
	 */
	public static void startActivityWithData(Context context,
			Class<?> activity, Serializable... object) {
		Intent intent=new Intent(context,activity);
		if(object!=null&&object.length>0){
			for(int i=0;i<object.length;i++){
				intent.putExtra("intent_data"+i, object[i]);
			}
		}
		context.startActivity(intent);
	}
	/**
	 * Uses the same intent_data0, intent_data1 keys as startActivityWithData. The result returns
	 * to the Activity's onActivityResult under requestCode.
	 */
	public static void startActivityForResultWithData(Activity context,
			Class<?> activity, int requestCode, Serializable... object) {
		Intent intent=new Intent(context,activity);
		if(object!=null&&object.length>0){
			for(int i=0;i<object.length;i++){
				intent.putExtra("intent_data"+i, object[i]);
			}
		}
		context.startActivityForResult(intent, requestCode);
	}


	/**
	 * 获取包的签名hash值
	 * 
	 * @param c
	 *            Context
	 * @param packName
	 *            String
	 * @return 包的签名hash值 int，获取失败时为-1
	 */
	public static int getPackageSignatureHash(Context c, String packName) {
		// Uses only the first Signature's hashCode. A null signatures array keeps -1. An empty
		// array throws, and that exception is caught along with every other one, also giving -1.
		int ret = -1;
		PackageManager pm = c.getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(packName,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = packInfo.signatures;
			if (signatures != null) {
				ret = signatures[0].hashCode();
			}
		} catch (Exception e) {
		}
		return ret;
	}
	/**
	 * Buckets the time by its distance from an anchor set to 00:00 of tomorrow. Seconds and
	 * milliseconds keep the current values, so the anchor sits up to a minute past midnight. For
	 * example, with now 15:00 and millis at 09:30 the same day, l is 14.5 hours, which is under a
	 * day, so the result is the morning label followed by 9:30 in 12-hour form. The next two
	 * day-widths get the yesterday and day-before-yesterday labels with 24-hour time.
	 */
	public static String formatMessageTime(long millis){
		StringBuilder sb=new StringBuilder();
		Date mdate = new Date(millis);
		Date nowDate = new Date();
		Calendar mCalendar=Calendar.getInstance();
		
		mCalendar.setTime(nowDate);
		mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.HOUR_OF_DAY,0);
		mCalendar.set(Calendar.MINUTE,0);
		int hour=mdate.getHours();
		
		long l=mCalendar.getTimeInMillis()-millis;
		
		// Any millis later than the anchor gives a negative l, so future times also land in this
		// today branch.
		if(l<DateUtils.DAY_IN_MILLIS){//当前的时间
			
			sb.append(getDayPeriod(hour));
			sb.append(new SimpleDateFormat("h:mm").format(millis));
		}else if(l<2*DateUtils.DAY_IN_MILLIS){
			sb.append("昨天");
			
			sb.append(new SimpleDateFormat("H:mm").format(millis));
		}else if(l<3*DateUtils.DAY_IN_MILLIS){
			sb.append("前天");
			sb.append(new SimpleDateFormat("H:mm").format(millis));
		}else if(nowDate.getYear()==mdate.getYear()){//本年度
			sb.append(new SimpleDateFormat("MM月dd日 HH:mm").format(millis));
		}else{
			sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(millis));
		}
		return sb.toString();
	}
	/**
	 * Uses the same anchor and buckets as formatMessageTime. Only the two oldest branches differ:
	 * they drop the time of day, while the three recent buckets still show it.
	 */
	public static String formatMessageDate(long millis){
		StringBuilder sb=new StringBuilder();
		Date mdate = new Date(millis);
		Date nowDate = new Date();
		Calendar mCalendar=Calendar.getInstance();
		mCalendar.setTime(nowDate);
		mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.HOUR_OF_DAY,0);
		mCalendar.set(Calendar.MINUTE,0);
		int hour=mdate.getHours();
		long l=mCalendar.getTimeInMillis()-millis;
		if(l<DateUtils.DAY_IN_MILLIS){//当前的时间
			sb.append(getDayPeriod(hour));
			sb.append(new SimpleDateFormat("h:mm").format(millis));
		}else if(l<2*DateUtils.DAY_IN_MILLIS){
			sb.append("昨天");
			sb.append(new SimpleDateFormat("H:mm").format(millis));
		}else if(l<3*DateUtils.DAY_IN_MILLIS){
			sb.append("前天");
			sb.append(new SimpleDateFormat("H:mm").format(millis));
		}else if(nowDate.getYear()==mdate.getYear()){//本年度
			sb.append(new SimpleDateFormat("MM月dd日").format(millis));
		}else{
			sb.append(new SimpleDateFormat("yyyy-MM-dd").format(millis));
		}
		return sb.toString();
	}
	/**
	 * Maps the hour into four bands: 0–5, 6–11, 12–17 and 18–23, each with its own label. Any
	 * other value returns "".
	 */
	private static String getDayPeriod(int h){
		if(h>=0&&(h<6||h==24)){
			return "凌晨";
		}
		if(h>=6&&h<12){
			return "上午";
		}
		if(h>=12&&h<18){
			return "下午";
		}
		if(h>=18&&h<24){
			return "晚上";
		}
		return "";
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds. 3725 with ShowZero true gives 1小时2分5秒, but
	 * 120 gives 0小时2分 because hours always print and zero seconds are dropped. With ShowZero
	 * false, 120 gives 2分0秒 because hours print only when positive and seconds always print. Zero
	 * minutes are skipped in both modes, so 3605 with ShowZero false gives 1小时5秒.
	 */
	public static String formatDuration(long durationsec,boolean ShowZero){
		StringBuilder sb = new StringBuilder();
		long minute = 0;
		long hour = 0;
		long second = durationsec;
		if (durationsec / 60 > 0) {
			minute = durationsec / 60;
			second = durationsec % 60;
		}
		if (minute / 60 > 0) {
			hour = minute / 60;
			minute = minute % 60;
		}
		if (ShowZero || hour > 0)
			sb.append(hour).append("小时");
		if (minute > 0)
			sb.append(minute).append("分");
		if (second != 0 || !ShowZero)
			sb.append(second).append("秒");
		return sb.toString();
	}
	/**
	 * Leftover seconds are truncated, never rounded up, and minutes are always printed. 59 gives
	 * 0分钟, or 0小时0分钟 with ShowZero. 3700 with ShowZero false gives 1小时1分钟.
	 */
	public static String formatDurationInMinutes(long durationsec,boolean ShowZero){
		StringBuilder sb = new StringBuilder();
		long minute = 0;
		long hour = 0;
		long second = 0;
		if (durationsec / 60 > 0) {
			minute = durationsec / 60;
			second = durationsec % 60;
		}
		if (minute / 60 > 0) {
			hour = minute / 60;
			minute = minute % 60;
		}
		if (ShowZero || hour > 0)
			sb.append(hour).append("小时");
		sb.append(minute).append("分钟");
		return sb.toString();
	}

	/**
	 * The window token of v is needed, so v must be attached to a window. isActive guards against
	 * the case where no view is currently using the input method.
	 */
	public static void hideKeyboard(Context mcontext,View v){
		 InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		    if(imm.isActive()){
		        	imm.hideSoftInputFromWindow(v.getWindowToken() , 0); 
		    } 
	}
	/**
	 * Asks the input method to show for v with no flags, and does not check isActive first.
	 */
	public static void showKeyboard(Context mContext,View v){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.showSoftInput(v, 0);
	}
	/**
	 * Queries activities in the DEFAULT category that accept action with uri. It returns the first
	 * one whose application has the FLAG_SYSTEM bit, formatted as "package/class", or null if none
	 * has it. Which one comes first depends on PackageManager's result order.
	 */
	public static String resolveSystemComponent(final Context context, String action,
			Uri uri) {
		String packageName = null;
		String className = null;
		String componentName = null;
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(uri);
		for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(
				intent, 0)) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				packageName = activityInfo.packageName;
				className = activityInfo.name;
				componentName = packageName + "/" + className;
				break;
			}
		}
		return componentName;
	}
	/**
	 * Uses the same system-app search as resolveSystemComponent, then starts that activity
	 * explicitly with the same action and data plus NEW_TASK. It returns the class name, or null
	 * when nothing was started, and dial and callPhone use that null to show a toast.
	 */
	public static String startSystemActivity(final Context context, String action,
			Uri uri) {
		String packName = null;
		String className = null;
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(uri);
		for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(
				intent, 0)) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				packName = activityInfo.packageName;
				className = activityInfo.name;
				break;
			}
		}
		if (className != null) {
			Intent intent2 = new Intent();
			intent2.setComponent(new ComponentName(packName, className));
			intent2.setAction(action);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.setData(uri);
			context.startActivity(intent2);
		}
		return className;
	}
	/**
	 * Same as startSystemActivity, except the chosen activity is the first whose package name
	 * exactly equals component, with no system-app check.
	 */
	public static String startActivityForPackage(final Context context, String component,
			String action,
			Uri uri) {
		String packName = null;
		String className = null;
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(uri);
		for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(
				intent, 0)) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if ((activityInfo.packageName).equals(component)) {
				packName = activityInfo.packageName;
				className = activityInfo.name;
				break;
			}
		}
		if (className != null) {
			Intent intent2 = new Intent();
			intent2.setComponent(new ComponentName(packName, className));
			intent2.setAction(action);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.setData(uri);
			context.startActivity(intent2);
		}
		return className;
	}
	/**
	 * The pattern waits 0 ms, vibrates for 100 ms, and uses repeat index -1, so it plays once.
	 */
	public static void vibrate(Context content) {
		Vibrator mVibrator = (Vibrator) content.getSystemService(Context.VIBRATOR_SERVICE);
		mVibrator.vibrate(new long[] { 0, 100 }, -1);
	}
	/**
	 * ArrayUtils.insert receives the phone and position 0, and callWithConfirm later reads
	 * params[0] as the number. dialMode -1 runs the in-app call flow. Any other value hands the
	 * call to a system dialer through ACTION_CALL and shows a toast if none is found.
	 */
	public static void dial(Context mContext,int dialMode,String phone,Serializable... params){
		params=ArrayUtils.insert(phone, 0, params);
		if(dialMode==-1){
			makeCall(mContext, params);
		}else{
			String pkgName = AppUtils.startSystemActivity(mContext, Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			if (pkgName == null) {
				ToastUtils.show(mContext, R.string.dialing_not_found_sys_call, 0);
			}
		}
	}
	/**
	 * Matches the non-in-app branch of dial: it goes straight to a system ACTION_CALL activity
	 * with no validation or popups.
	 */
	public static void callPhone(Context context, String phone) {

		String pkgName = startSystemActivity(context, Intent.ACTION_CALL,
				Uri.parse("tel:" + phone));
		if (pkgName == null) {
			ToastUtils.show(context, R.string.dialing_not_found_sys_call, 0);
		}
	}
	/**
	 * Runs the full in-app call flow with no caller callbacks.
	 */
	public static void makeCall(final Context mContext,final Serializable... params){
		callWithConfirm(mContext, null, null, params);
	}
	/**
	 * leftListener is called whenever the flow stops without a call, and rightListener is called
	 * once DialingActivity has been started. A null user from UserSession makes the method do
	 * nothing at all, and neither listener is called.
	 */
	public static void callWithConfirm(final Context mContext,final View.OnClickListener leftListener,final View.OnClickListener rightListener,final Serializable... params){
		final UserInfoRsp registerModel = UserSession.getInstance().getUserInfo();
		// Spaces and hyphens are stripped, and a leading +86 is removed. For example, "+86
		// 138-0000-0000" becomes "13800000000".
		String phoneNumber=((String)params[0]).replaceAll(" ","").replaceAll("-","");
		if(phoneNumber.startsWith("+86")){
			phoneNumber=phoneNumber.substring(3);
		}
		// The normalised number is written back into the shared array, so DialingActivity receives
		// it as intent_data0.
		params[0]=phoneNumber;
		if (!AppUtils.isValidPhoneNumber(phoneNumber)) {
			ToastUtils.show(mContext, R.string.phone_format_error, 0);
			if(leftListener!=null){
				leftListener.onClick(null);
			}
		} else if (registerModel != null) {

			if (TextUtils.isEmpty(registerModel.info.phone)) {
				// params[1] is read here, so this branch needs at least two params. It becomes
				// intent_data0 of ChangePhoneActivity.
				startActivityWithData(mContext,ChangePhoneActivity.class,(Serializable)params[1]);
				if(leftListener!=null){
					leftListener.onClick(null);
				}
			} else if (phoneNumber.equals(registerModel.info.phone)) {
				ToastUtils.show(mContext, R.string.phone_not_call_self, 0);
				if(leftListener!=null){
					leftListener.onClick(null);
				}
			} else {
				// This popup appears only while isNotFirstCall is unset and the mobile connection
				// is active. On other networks the flow goes straight to the else branch without
				// setting the flag, so the popup can still appear on a later mobile call.
				if (!PrefsUtil2.getBoolean3("isNotFirstCall")&&NetworkMonitor.getInstance().isMobileConnected()) {
					new EGConfirmPopMenu(mContext).setTitle(R.string.alert)
							.setContent(R.string.first_call_phone_alert).setLeftButtonText(R.string.know_more)
							.setRightButtonText(R.string.i_know)
							.setLeftListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(mContext, CommonWebViewActivity.class);
									i.putExtra("title", mContext.getString(R.string.common_question));
									i.putExtra("url", "http://api.vendor.example/interface/faq.html");
									mContext.startActivity(i);
									if(leftListener!=null){
										leftListener.onClick(v);
									}
								}
							})
							.setRightListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The flag is saved before the roaming check, so this popup is
									// not shown again even if the roaming popup is then cancelled.
									PrefsUtil2.putBoolean("isNotFirstCall", true);
									// When showWanderAlert displays its popup it returns true, and
									// starting DialingActivity is left to that popup's continue
									// button. This avoids starting the call twice.
									if(!showWanderAlert(mContext, leftListener, rightListener, params)){
										if (PrefsUtil.getBoolean(mContext, "SHOW_DIALING_MEDIA_KEY", true)) {
											AppUtils.startActivityWithData(mContext,
													DialingActivity.class, params);
										} else {
											AppUtils.startActivityWithData(mContext,
													DialingActivity.class, params);
										}
										if(rightListener!=null){
											rightListener.onClick(v);
										}
									}								
								}
							}).setCancelListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if(leftListener!=null){
										leftListener.onClick(v);
									}
								}
							}).show();
				} else {
					// Same roaming check and start as the first-call popup's confirm path, run
					// directly when that popup is not needed.
					if(!showWanderAlert(mContext, leftListener, rightListener, params)){
						if (PrefsUtil.getBoolean(mContext, "SHOW_DIALING_MEDIA_KEY", true)) {
							AppUtils.startActivityWithData(mContext, DialingActivity.class, params);
						} else {
							AppUtils.startActivityWithData(mContext, DialingActivity.class, params);
						}
						if(rightListener!=null){
							rightListener.onClick(null);
						}
					}
				}

			}
		}
	}
	/**
	 * Shows the roaming popup only when isWanderNotAlert is unset and a non-empty wanderAlert text
	 * is stored. It returns true exactly when the popup is shown. The left and cancel actions only
	 * forward to leftListener, and the continue action starts the call.
	 */
	private static boolean showWanderAlert(final Context mContext,final View.OnClickListener leftListener,final View.OnClickListener rightListener,final Serializable... params){
		boolean isAccess=false;
		String wanderAlert=PrefsUtil2.getString2("wanderAlert");
		if (!PrefsUtil2.getBoolean3("isWanderNotAlert")&&!EmptyUtils.isEmpty(wanderAlert)) {
			final EGConfirmPopMenu confirmPopMenu=new EGConfirmPopMenu(mContext);
			isAccess=true;
			confirmPopMenu.setTitle("漫游提示");
			confirmPopMenu.setContent(wanderAlert);
			confirmPopMenu.showRadioButton();
			confirmPopMenu.setRightButtonText("继续拨打");
			confirmPopMenu.setLeftListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(leftListener!=null){
						leftListener.onClick(v);
					}
				}
			});
			confirmPopMenu.setRightListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (PrefsUtil.getBoolean(mContext, "SHOW_DIALING_MEDIA_KEY", true)) {
						AppUtils.startActivityWithData(mContext,
								DialingActivity.class, params);
					} else {
						AppUtils.startActivityWithData(mContext,
								DialingActivity.class, params);
					}
					if(rightListener!=null){
						rightListener.onClick(v);
					}
					// The radio choice is stored only on continue, after the call has started. A
					// checked box then suppresses the popup on later calls, while cancelling saves
					// nothing.
					PrefsUtil2.putBoolean("isWanderNotAlert", confirmPopMenu.isRadioChecked());
				}
			});
			confirmPopMenu.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(leftListener!=null){
						leftListener.onClick(v);
					}
				}
			});
			
			confirmPopMenu.show();
		}
		return isAccess;
	}
	/**
	 * Nothing is stripped here: only exactly 11 digits starting with 1 pass. "13800000000" is
	 * true, and "138 0000 0000" is false.
	 */
	public static boolean isMobileNumber(String phone){
		if(EmptyUtils.isEmpty(phone)) return false;
		return phone.matches("[1]\\d{10}");
	}
	/**
	 * Hyphens and spaces are removed first. It then accepts 11 digits starting with 1, or 0
	 * followed by 10 or 11 digits. For example, "010-12345678" becomes "01012345678", which is 0
	 * plus 10 digits and passes. A leading +86 fails because of the +, which is why
	 * callWithConfirm strips it first.
	 */
	public static boolean isValidPhoneNumber(String phone){
		if(EmptyUtils.isEmpty(phone)) return false;
		phone=phone.replaceAll("-","").replaceAll(" ","");
		return phone.matches("[1]\\d{10}|[0]\\d{10,11}");
	}
	/**
	 * Same install intent as installApk, but without a null check on its argument.
	 */
	public static void installApkFile(Context mContext,File file){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	/**
	 * Divides by 100 and prints at most two decimals, dropping trailing zeros. 12345 gives
	 * "123.45", 1250 gives "12.5" and 1200 gives "12". The decimal separator follows the default
	 * locale.
	 */
	public static String formatFen(double fen){
		DecimalFormat df=new DecimalFormat("#.##");
		return df.format(fen/100);
	}
	/** 获取设备唯一标识码，优先返回IMEI，获取不到时返回WiFi与蓝牙MAC地址拼接后的MD5 */
	public static String getDeviceId2(Context c) {
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// The fallback runs when getDeviceId returns null or "". The Wi-Fi MAC is appended only
		// when connection info exists, and the Bluetooth address only when an adapter exists.
		if (TextUtils.isEmpty(deviceId)) {
			StringBuilder sBuilder = new StringBuilder();
			WifiManager wm = (WifiManager) c.getSystemService(c.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			if (info!=null) {
				sBuilder.append(info.getMacAddress());
			}
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			if (bt != null) {
				sBuilder.append(bt.getAddress());
			}
			try {
				// If md5Hex throws UnsupportedEncodingException, deviceId keeps the null or empty
				// value returned by getDeviceId.
				deviceId = Md5Util.md5Hex(sBuilder.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return deviceId;
	}
	
}
