/*
 * Downloads one promoted game APK into an hhs folder on external storage and tracks its progress
 * and finish state. Title, description, icon and URLs come from Umeng online parameters, falling
 * back to built-in defaults when a parameter is empty or "local". startDownload clears other files
 * from the folder, starts an xUtils download and reports to a DownloadListener2. A finished file
 * is marked by finishPrefix on its name, which isDownloadFinished and getFinishPath check.
 * Progress shown to the listener blends a timer-driven estimate from progressHandler with the real
 * byte count.
 */
package cn.com.evrevia.service2;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.com.evrevia.R;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.httpitf.ItfFactory;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.FileUtil;
import cn.com.evrevia.util.Logger2;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class GameDownloader {
	private static GameDownloader instance;
	public String finishPrefix;
	private long totalSize;
	private long downloadedSize;
	private HttpHandler<File> downloadTask;
	private boolean downloading = false;
	private boolean enabled = true;
	private String downloadDir;
	private DownloadListener2 listener;
	private boolean progressSent;
	private long estimatedProgress;

	public int iconRes;
	public String title;
	public String description;
	public String downloadUrl;
	public String detailUrl;
	private Context appContext = MyApplication.getInstance();


	private GameDownloader() {
		iconRes = R.drawable.game_cf_logo;
		title = "无穿越不兄弟";
		description = "CF正版FPS手游今日不限号";
		downloadUrl = "http://dlied5.myapp.com/myapp/1104512706/cf/10011884_cf-v25-v1_0_3_0-28-2015-11-27-22-48_p.apk";
		detailUrl = "http://apkdowns.b0.upaiyun.com/cf/index.html";
		finishPrefix = "HHS_FINISH_";
		try {
			// Stays null if external storage cannot be resolved; getDownloadPath then returns null
			// and the finish checks report not finished.
			downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hhs/";  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static GameDownloader getInstance() {
		if (instance == null) {
			instance = new GameDownloader();
		}
		return instance;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	
	public long getDownloadedSize() {
		return downloadedSize;
	}
	
	public void setEnabled(boolean flag) {
		enabled = flag;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isDownloading() {
		return downloading;
	}
	
	/**
	 * 是否下载完成
	 */
	public boolean isDownloadFinished() {
		String url = getDownloadPath();
		if (EmptyUtils.isEmpty(url)) {
			return false;
		}
		// The finished file sits beside the partial one with finishPrefix added to its name, e.g.
		// hhs/HHS_FINISH_game.apk for hhs/game.apk.
		String apath = downloadDir + finishPrefix + FileUtil.getFileName(url);
		return FileUtil.isFile(apath);
	}
	
	public String getFinishPath() {
		String url = getDownloadPath();
		if (EmptyUtils.isEmpty(url)) {
			return null;
		}
		return downloadDir + finishPrefix + FileUtil.getFileName(url);
	}

	public String getDownloadPath() {
		if (EmptyUtils.isEmpty(downloadDir)) {
			return null;
		}
		String furl = getDownloadUrl();
		String apath = downloadDir + FileUtil.getFileName(furl);
		return apath;
	}

	public boolean isGameShown() {
		String value = MobclickAgent.getConfigParams(appContext, "game_show");
		// An unset parameter shows the game; otherwise the game shows only when the value is "on",
		// in any letter case.
		return EmptyUtils.isEmpty(value) ? true : value.toLowerCase().equals("on");
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getIconUrl() {
		String value = MobclickAgent.getConfigParams(appContext, "game_icon");
		// Null tells callers to fall back to the local iconRes drawable.
		if (EmptyUtils.isEmpty(value) || value.toLowerCase().equals("local")) {
			value = null;
		}
		return value;
	}

	public String getTitle() {
		String value = MobclickAgent.getConfigParams(appContext, "game_title");
		if (EmptyUtils.isEmpty(value) || value.toLowerCase().equals("local")) {
			value = title;
		}
		return value;
	}

	public String getDescription() {
		String value = MobclickAgent.getConfigParams(appContext, "game_description");
		if (EmptyUtils.isEmpty(value) || value.toLowerCase().equals("local")) {
			value = description;
		}
		return value;
	}

	public String getDownloadUrl() {
		String value = MobclickAgent.getConfigParams(appContext, "game_download_url");
		if (EmptyUtils.isEmpty(value) || value.toLowerCase().equals("local")) {
			value = downloadUrl;
		}
		return value;
	}

	public String getDetailUrl() {
		String value = MobclickAgent.getConfigParams(appContext, "game_detail_url");
		if (EmptyUtils.isEmpty(value) || value.toLowerCase().equals("local")) {
			value = detailUrl;
		}
		return value;
	}
	
	public void startDownload(DownloadListener2 listener) {
		downloading = true;
		setListener(listener);
		String furl = getDownloadUrl();
		String apath = getDownloadPath();
		// Stops any earlier task and ticker before the new one starts.
		cancelDownload();
		// Keeps only the file with the current target name. A partial download of the same URL
		// survives for resuming, while files from other URLs are removed.
		FileUtil.clearDirExcept(downloadDir, FileUtil.getFileName(getDownloadPath()));
		FileUtil.createDir(downloadDir, false);
		downloadTask = ItfFactory.getInstance().getHttpUtils().download(furl, apath, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				if (GameDownloader.this.listener != null) {
					GameDownloader.this.listener.onStart3();
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				totalSize = total;
				// Shown progress is 90% of the timer estimate plus 10% of the real bytes: with an
				// estimate of 500 and 300 bytes received, the listener sees 480.
				downloadedSize = (int)(estimatedProgress * 0.9F) + (int)(current * 0.1F);
				if (GameDownloader.this.listener != null) {
					GameDownloader.this.listener.onProgress(total, downloadedSize);
				}
				// Only the first progress callback starts the estimate ticker, passing the total
				// and the current estimate.
				if (!progressSent) {
					progressSent = true;
					progressHandler.sendMessage(progressHandler.obtainMessage(0, (int)totalSize, (int)estimatedProgress));
				}
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				progressSent = false;
				progressHandler.removeCallbacksAndMessages(null);
				downloading = false;
				String file = responseInfo.result.getAbsolutePath();
				// Renames the completed file to carry finishPrefix, which is what marks it as done
				// for isDownloadFinished and for the path handed to onSuccess3.
				FileUtil.renameFile(finishPrefix + FileUtil.getFileName(file), file);
				if (GameDownloader.this.listener != null) {
					GameDownloader.this.listener.onSuccess3(new File(getFinishPath()));
				}
				EventTracker.trackGameDownload(appContext, "DownloadFinish");
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
				Logger2.getInstance().info("s");
				progressSent = false;
				progressHandler.removeCallbacksAndMessages(null);
				downloading = false;
				exception.printStackTrace();
				if (GameDownloader.this.listener != null) {
					GameDownloader.this.listener.onFailure2(exception.getExceptionCode(), msg);
				}
			}
		});
	}

	public void cancelDownload() {
		if (downloadTask != null) {
			downloadTask.cancel();
		}
		progressSent = false;
		progressHandler.removeCallbacksAndMessages(null);
	}

	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}

	/**
	 * While the estimate is below the total, each tick raises it by a tenth of the total and
	 * reschedules itself after one second. With a total of 1000 starting at 0 it goes 100, 200 and
	 * so on up to 1000, then stops. cancelDownload and both end callbacks remove pending ticks.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg2 < msg.arg1) {
				estimatedProgress = msg.arg2 + (int)(msg.arg1 * 0.1F);
				Logger2.getInstance().debug("msg.arg1:" + msg.arg1 + "  msg.arg2:" + msg.arg2);
				progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, msg.arg1, (int)estimatedProgress), 1000);
			}
		};
	};
	
	/**
	 * Callbacks from the download: start, blended progress, the finished file, and failure code
	 * with message.
	 */
	public interface DownloadListener2 {
		public void onStart3();
	    public void onProgress(final long total, final long current);
		public void onSuccess3(File file);
		public void onFailure2(int code, String msg);
	}
}
