/*
 * Handles two broadcasts. A sign-in reminder shows a notification unless today's date equals the
 * stored last sign-in date. A download completion is looked up in the DownloadManager and
 * installed when its local file name ends in apk. Only downloads whose enqueue id is recorded in
 * download_tb are handled, and other completions are ignored.
 */
package cn.com.evrevia.receiver;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import cn.com.evrevia.SplashActivity;
import cn.com.evrevia.TaskSignInActivity;
import cn.com.evrevia.config.AppConfig;
import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.LogUtil;
import cn.com.evrevia.util.PrefsUtil2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统广播接收者	处理签到提醒和下载完成的广播
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context mContext, Intent intent) {
		String action = intent.getAction();
		Logger2.getInstance().info("收到广播" + action);

		if ("cn.com.evrevia_signin_notify".equals(action)) {
			// SIGN_FIRST_TAG marks a reminder fired at boot; when it is set and the signin_switch
			// preference is off, TaskSignInActivity.setSignInAlarm is called and a different
			// reminder text is used.
			boolean isBootStart = intent.getBooleanExtra("SIGN_FIRST_TAG", false);
			Logger2.getInstance().info("收到广播 isBootStart：" + isBootStart);
			// Dates are compared as yyyy-MM-dd strings, so a sign-in earlier on the same day
			// suppresses the reminder.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currDate = sdf.format(new Date());
			String lastSignInDate = PrefsUtil2.getString2("last_sign_time");
			String descriptionStr="亲，该签到领金币啦！";
			if(isBootStart && !PrefsUtil2.getBoolean2("signin_switch", false)){
				TaskSignInActivity.setSignInAlarm(mContext.getApplicationContext(),false,false);
				descriptionStr="签到赚金币咯，若干宝贝免费兑换，手机、手环、移动电源...";
			}
			// 今天还没签到时发出提醒通知
			if (!currDate.equals(lastSignInDate)) {

				Intent intent2 = new Intent(mContext,SplashActivity.class);
				intent2.putExtra("INTENT_TAG_KEY", "SIGN_NOTIFY_TAG");
				AppUtils.showNotificationOptionalSound(mContext,1,descriptionStr,"签到提醒",descriptionStr,intent2, !AppConfig.enabled);
			}
		}
		/**
		 * 下载完成
		 */
		else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			//得到下载完成的id
			long enqueueId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);

			// The download id extra defaults to 0 when absent; only ids found in download_tb go
			// further.
			boolean isExist=CommonDao.getInstance().queryExists("download_tb", "enqueue_id=?", new String[]{String.valueOf(enqueueId)});
			if(isExist){
				if (Build.VERSION.SDK_INT >= 9) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(enqueueId);
					DownloadManager dm= (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
					Cursor cursor = null;
					try{
						cursor = dm.query(query);
						String filePath=null;
						int columnCount=cursor.getColumnCount();
						// Every column of each row is logged, and filePath keeps the local
						// filename of the last row read.
						while (cursor.moveToNext()) {
							// 下面迭代取出cursor中的列名和值
							for (int j = 0; j < columnCount; j++) {
								// 获取得到列名
								String columnName = cursor.getColumnName(j);
								// 根据列名获取列值
								String value = cursor.getString(j);
								if(!columnName.equals(DownloadManager.COLUMN_LOCAL_URI) && columnName.equals(DownloadManager.COLUMN_LOCAL_FILENAME)){
									filePath=value;
								}
								LogUtil.log(columnName+"::: "+value);
							}
						}//while

						// TextUtils.isEmpty also rejects null, so a download without a local
						// filename is not installed.
						if(!TextUtils.isEmpty(filePath) && filePath.endsWith("apk")) {
							AppUtils.installApkFile(mContext,new File(filePath));
						}
					}catch(Exception e){
						// Any failure abandons the install, and the finally block still closes the
						// cursor.
						return;
					}finally{
						if(cursor!=null){
							cursor.close();
						}
					}
				}
			}//if

		}
		else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)){
		}
	}

}
