/*
 * Shows a web page loaded from the "url" extra or, when that is empty, from the "data" extra, and
 * closes with a toast when both are empty. Next to the page sits a download button and progress
 * bar bound to the shared GameDownloader instance. The one listener built in showWebView is
 * registered with the downloader and also passed to startDownload, so its callbacks move the
 * progress bar, relabel the button and install the file once it arrives. The downloader's enabled
 * flag serves as a start/pause toggle that each click flips.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.service2.GameDownloader;
import cn.com.evrevia.service2.NewsCache;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class GameWebViewActivity extends WebViewBaseActivity
{
	/**
	 * Set from the "reload" extra; it controls both whether the refresh menu icon appears and
	 * whether menuOnClick reloads anything.
	 */
	private boolean reload;

	@ViewInject(R.id.mGameDownText)
	private TextView downloadText;

	@ViewInject(R.id.mGameDownProgress)
	private ProgressBar downloadProgress;

	private GameDownloader downloader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showToolBar(1);

		String title = this.getIntent().getStringExtra("title");
		String url = this.getIntent().getStringExtra("url");
		String data = this.getIntent().getStringExtra("data");
		boolean isCacheEnable = this.getIntent().getBooleanExtra("cache", false);
		this.reload = this.getIntent().getBooleanExtra("reload", false);
		// Must be set before showWebView, which reads the downloader's state and registers its
		// listener.
		this.downloader = GameDownloader.getInstance();
		// Runs even when the activity is about to finish below, so the download views are wired in
		// every case.
		showWebView();

		// A URL wins over raw data; the activity closes only when both are empty.
		if (TextUtils.isEmpty(url) && TextUtils.isEmpty(data))
		{
			showToast("无效的URL");
			finish();
		}
		else
		{
			setHeaderTitle(title);

			// 0 loads a URL, 1 loads raw data
			if (!TextUtils.isEmpty(url))
			{
				initWebView(0, R.id.webview, R.id.webview_progressbar, url, isCacheEnable);
			}
			else
			{
				initWebView(1, R.id.webview, R.id.webview_progressbar, data, isCacheEnable);
			}

			if (reload)
			{
				showToolBar(5);
				setHeaderMenu(R.drawable.action_button_refresh_selector);
			}
		}
	}

	@Override
	protected void setConView()
	{
		setContentView(R.layout.activity_game_webview);
		ViewUtils.inject(this);
	}

	@Override
	protected void menuOnClick(View v)
	{
		if (reload)
		{
			webView.reload();
		}
	}

	@Override
	protected void backOnClick()
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		// Steps the news cache back one key before closing; the toolbar back button routes here
		// too, so both exits do this.
		NewsCache.getInstance().previousKey();
		finish();
	}

	private void showWebView()
	{
		final GameDownloader.DownloadListener2 downloadListener = new GameDownloader.DownloadListener2()
		{
			@Override
			public void onStart3()
			{
				downloadProgress.setMax(100);
				downloadProgress.setProgress(0);
				downloadText.setText("0%");
				downloadText.setBackgroundResource(0);
			}

			@Override
			public void onSuccess3(File file)
			{
				downloadText.setText("安装");
				downloadText.setBackgroundResource(R.drawable.download_web_button);
				AppUtils.installApk(mInstance, file.getAbsolutePath());
			}

			@Override
			public void onProgress(long total, long current)
			{
				// The float division keeps the fraction, so 3,000 of 12,000 bytes gives 0.25 * 100
				// = 25 rather than 0.
				int progress = (int) (current / (float) total * 100);
				downloadProgress.setProgress(progress);
				downloadText.setText(progress + "%");
				downloadText.setBackgroundResource(0);
			}

			@Override
			public void onFailure2(int code, String msg)
			{
				ToastUtil.show(mInstance, "下载失败：" + "code:" + code + "  msg:" + msg);
				downloadText.setText("下载");
				downloadText.setBackgroundResource(R.drawable.download_web_button);
				// Resets the toggle so that the next click starts a new download instead of
				// cancelling.
				downloader.setEnabled(true);
			}
		};

		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The progress bar shares this listener, but only clicks on the text view do
				// anything.
				if (v == downloadText)
				{
					if (downloader.isDownloadFinished())
					{
						downloadText.setText("安装");
						downloadText.setBackgroundResource(R.drawable.download_web_button);
						AppUtils.installApk(mInstance, downloader.getFinishPath());
						EventTracker.trackGameDownload(mInstance, "ClickInstall");
					}
					else
					{
						// Enabled means idle, so the click starts a download. Disabled means one
						// is running, so the click cancels it and shows the paused label.
						if (downloader.isEnabled())
						{
							downloader.startDownload(downloadListener);
							EventTracker.trackGameDownload(mInstance, "ClickButton");
						}
						else
						{
							downloader.cancelDownload();
							downloadText.setText("暂停中");
						}

						// Flips the toggle after either branch: starting disables it and
						// cancelling enables it again.
						downloader.setEnabled(!downloader.isEnabled());
					}
				}
			}
		};

		downloadText.setOnClickListener(listener);
		downloadProgress.setOnClickListener(listener);

		// Registering here lets a download started on an earlier visit report to this screen's
		// views.
		downloader.setListener(downloadListener);

		// Restores the button for the downloader's current state. It shows the install label if
		// the download has finished, or the current percentage if one is still running.
		if (downloader.isDownloadFinished())
		{
			downloadText.setText("安装");
			downloadText.setBackgroundResource(R.drawable.download_web_button);
		}
		else if (downloader.isEnabled() && downloader.isDownloading())
		{
			// Show the progress of an already started download
			int progress = (int) (downloader.getDownloadedSize() / (float) downloader.getTotalSize() * 100);
			downloadProgress.setProgress(progress);
			downloadText.setText("暂停中");
			downloadText.setBackgroundResource(0);
		}
	}
}
