/*
 * Sets up the process when it starts and tracks open activities. onCreate stores the static
 * instance and context first, loads config, then starts a background thread that initializes
 * helpers, registers push and registers a key receiver, while network and SMS helpers start on the
 * main thread. The activity list is filled and emptied by activities through addActivity and
 * removeActivity, and the finish methods walk it to close groups of screens.
 */
package cn.com.evrevia.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import cn.com.evrevia.callback.contacts.ContactSortHelper;
import cn.com.evrevia.config.AppConfig;
import cn.com.evrevia.service2.ImageLoaderHelper;
import cn.com.evrevia.service2.NetworkMonitor;
import cn.com.evrevia.service2.SmsVerifier;
import cn.com.evrevia.receiver.SystemKeyReceiver;
import cn.com.evrevia.util.AppInitializer;
import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.HomeUtil;
import cn.com.evrevia.util.LogUtil;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;

import com.tencent.stat.StatConfig;
import com.umeng.analytics.AnalyticsConfig;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends Application {
	public static String LOG_TAG = "MyApplication";
	public  static Context appContext = null;
	
	/**
	 * Read only by showDesktop, which logs when it holds text.
	 */
	public static String launchTarget = null;
	
	private static MyApplication instance = null;
	/**
	 * Created in onCreate; addActivity and removeActivity ignore calls made while it is still
	 * null.
	 */
	private static ArrayList<Activity> activityStack = null;
	
	//接收系统的关闭的广播
	private SystemKeyReceiver systemKeyReceiver;
	
	/**
	 * Returns the object that onCreate stored; the lazy branch only runs when nothing has been
	 * stored yet.
	 */
	public static synchronized MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the background thread starts, because that thread reads appContext and the
		// outer instance.
		instance = this;
		appContext = this;
		activityStack = new ArrayList<Activity>();
		
		Logger2.getInstance().log("MyApplication onCreate start");
	
        AppConfig.init(this);

        // Returns at once, so NetworkMonitor and SmsVerifier are initialized while the thread's
        // work may still be running.
        startBackgroundInit();

		NetworkMonitor.getInstance().init(appContext);
		
		SmsVerifier.getInstance().init(this);
	
		Logger2.getInstance().log("MyApplication onCreate end");
	}

    private void startBackgroundInit() {
        // The channel is read on the calling thread and given to the stat config before the thread
        // starts.
        String channel = AnalyticsConfig.getChannel(this);
        StatConfig.setInstallChannel(channel);

        new Thread(){
            @Override
            public void run() {
                Logger2.setEnabled(false);
                AppInitializer.getInstance().init(appContext);
                // The contact sort column is only loaded when the stored contact registration flag
                // is true.
                if(PrefsUtil2.getBoolean("CONTACT_REGISTER_STATE")) {
                    ContactSortHelper.getSortColumn(MyApplication.this);
                }

                ImageLoaderHelper.init(appContext);
                initPush();

                // 注册Home事件和Assistance事件
                systemKeyReceiver = new SystemKeyReceiver();
                // Registration runs on the background thread, so systemKeyReceiver stays null
                // until the thread reaches this point, which is why onTerminate checks for null.
                IntentFilter ksyFilter = new IntentFilter();
                ksyFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                ksyFilter.addAction("com.android.launcher.action.SHOW_APP_LAUNCHER");
                registerReceiver(systemKeyReceiver, ksyFilter);
            }
        }.start();
    }

	@Override
	public void onTerminate() {
        if(systemKeyReceiver != null) unregisterReceiver(systemKeyReceiver);
		super.onTerminate();
	}
	
	public static Context getAppContext() {
		// Only logs; the caller still receives null.
		if(appContext == null) Log.e("N_filelistener.h", "MyApplication Context is null ！");
		return appContext;
	}
	
	public  void initPush() {
		// Registration and the three topic subscriptions (channel, version, news) happen only in
		// the main process, but the push logger is installed in every process that calls this.
		if(isMainProcess()){
			MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
			MiPushClient.subscribe(this, "channel:"+DeviceInfo.getChannel(), null);
			MiPushClient.subscribe(this, "version:"+DeviceInfo.getVersion(), null);
			MiPushClient.subscribe(this, "TopicNews", null);
		}
		LoggerInterface newLogger = new LoggerInterface() {
			 
			@Override
			public void setTag(String tag) {
				// ignore
			}
 
			@Override
			public void log(String content, Throwable t) {
				Log.d(LOG_TAG, content, t);
			}
 
			@Override
			public void log(String content) {
				Log.d(LOG_TAG, content);
			}
		};
		Logger.setLogger(this, newLogger);
	}

    /**
     * Matches when a running-process entry has our pid and a process name equal to the package
     * name, which is the name of the default process; an entry with our pid but a name like
     * package plus ":push" returns false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
	
	/**
     * 添加activity
     */
    public void addActivity(Activity activity) {
        if(activityStack != null && activity != null) {
        	activityStack.add(activity);
        }
    }
    
    /**
     * 移除activity
     */
    public void removeActivity(Activity activity) {
    	if(activityStack == null || activity == null) return;
        activityStack.remove(activity);
    }
    
    /**
     * 结束指定类的所有activity
     */
    public void finishActivitiesOf(Class mClass) {
        // Compares exact classes, so subclasses of mClass are left open; removal goes through the
        // iterator to avoid a concurrent-modification error while looping.
        for (Iterator<Activity> iterator = activityStack.iterator(); iterator.hasNext();) {   
       	    Activity temp = iterator.next();  
       	    if(temp.getClass() == mClass) {
       		    temp.finish();
       		    iterator.remove();
       	    }
       } 
    }
    
    
    /**
     * Returns true when at least one listed activity matched an ignored class; with no arguments
     * every open activity is finished and the result is false.
     */
    public boolean finishActivitiesExcept(Class<?>... ignore) {   
       boolean bIgnoreSuccess = false;
       
       //清除忽略类以外的对象
       for (Iterator<Activity> iterator = activityStack.iterator(); iterator.hasNext();) {   
    	   Activity temp = iterator.next();  
    	   boolean ignoreActivity = false;

    	   if (ignore != null && temp != null) {

    		   for(int i = 0; i < ignore.length; i++)
    		   {
    			   Class<? extends Activity> ignoredClass = (Class<? extends Activity>) ignore[i];
    			   if (temp.getClass() == ignoredClass) {
    				   ignoreActivity = true;
    				   bIgnoreSuccess = true;
    				   break;
    			   }
    		   }
    	   }
    	   
    	   // Activities already finishing are skipped and stay in the list.
    	   if(!ignoreActivity && temp != null && !temp.isFinishing()) {
    		   iterator.remove();
    		   temp.finish();
    	   }
       } 
       
       return bIgnoreSuccess;
    }
    
    private void showDesktop(){
    	HomeUtil.goHome(appContext);
    	if(!TextUtils.isEmpty(launchTarget)) {
    	  LogUtil.log("返回桌面");
    	}
    }
    
    /**
     * Delegates to showDesktop.
     */
    public void onDesktopRequest(Handler mHandler) {
		showDesktop();
    }
}
