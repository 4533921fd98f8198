/*
 * Base for screens built around a WebView. A subclass calls initWebView with its view ids, the
 * content and a cache flag, and this class sets up settings, downloads, URL routing, a progress
 * bar, the page title and a retry layout. loadFailed is shared by the error callback, the
 * page-finished callback and the retry click. After an error the retry layout stays visible until
 * a click clears the flag and reloads. The back key steps through web history before leaving, and
 * onDestroy stops SoundPlayer.
 */
package cn.com.evrevia;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.sound.SoundPlayer;
import cn.com.evrevia.util.Logger2;

/**
 * 公用WebView部分
 */
@SuppressLint("NewApi")
abstract public class WebViewBaseActivity extends ChildBaseActivity {

	protected WebView webView;
	protected View retryLayout;
	private ProgressBar progressBar;
	/**
	 * Last URL for which a network toast was shown; it is never cleared, so the same URL failing
	 * later shows no new toast.
	 */
	private String failingUrl;
	/**
	 * While true, showWebView leaves the retry layout on screen even when a page finishes.
	 */
	private boolean loadFailed;

	/**
	 * The progress bar id must resolve, because ChromeClient uses progressBar without a null
	 * check; with the cache flag on, cached pages are preferred over the network.
	 */
	protected void initWebView(int type, int webViewId, int progressbar, String loadUrl, boolean chache) {
		webView = (WebView) findViewById(webViewId);
		retryLayout = findViewById(R.id.retry_widget_linear);
		if (retryLayout != null) {
			retryLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Cleared before reload so that onPageFinished can hide the retry layout
					// again.
					loadFailed = false;
					webView.reload();
				}
			});
		}
		progressBar = (ProgressBar) findViewById(progressbar);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(chache);
		webSettings.setCacheMode(chache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
		CookieManager.getInstance().setAcceptCookie(true);

		webView.setWebViewClient(new WebClient());
		webView.setWebChromeClient(new ChromeClient());
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// DownloadManager is used only from API 9 on; below that, download requests are
				// ignored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					String scheme = Uri.parse(url).getScheme();
					// DownloadManager.Request accepts only http and https URIs, so other schemes
					// are dropped here without a message.
					if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
						return;
					}
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
					request.setVisibleInDownloadsUi(true);

					// The id returned by enqueue is stored with the url and mimetype as a row in
					// download_tb.
					long id = downloadManager.enqueue(request);
					ContentValues cValues = new ContentValues();
					cValues.put("url", url);
					cValues.put("enqueue_id", id);
					cValues.put("mimetype", mimetype);
					CommonDao.getInstance().insert("download_tb", cValues);
					showToast("开始下载:" + url);
				}
			}
		});

		// type 1: loadUrl holds HTML content
		if (type == 1) {
			webView.loadDataWithBaseURL("", loadUrl, "text/html", "utf-8", "");
		} else {
			webView.loadUrl(loadUrl);
		}
	}

	private void showWebView() {
		if (retryLayout != null && !loadFailed) {
			retryLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed while the WebView has history; only with no history left does the
		// activity handle it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	protected class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// These schemes are handed to the system through ACTION_VIEW; when no app handles
			// them, the failure is only logged.
			if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")	|| url.startsWith("market:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Logger2.getInstance().debug("no activity for url:" + url);
				}
			} else if (url.startsWith("talker://")) {
				String className = url.substring("talker://".length());
				if (!TextUtils.isEmpty(className)) {
					Intent mIntent = new Intent();
					mIntent.setComponent(new ComponentName(getPackageName(), className));
					startActivity(mIntent);
				}
			} else {
				view.loadUrl(url);
			}
			// Returning true in every branch means the WebView never navigates on its own; plain
			// URLs go through the explicit loadUrl above.
			return true;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			Logger2.getInstance().debug("url:" + url);
			// A page that starts loading at this back address closes every activity except
			// HomeTabActivity.
			if(url.startsWith("http://www.partner.example/action/back")) {
				MyApplication.getInstance().finishActivitiesExcept(new Class[] {HomeTabActivity.class});
			}
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			showWebView();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Without a retry layout, errors change nothing on screen and show no toast.
			if (retryLayout != null) {
				loadFailed = true;
				retryLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				// 同一地址连续出错只提示一次
				if (WebViewBaseActivity.this.failingUrl == null || !WebViewBaseActivity.this.failingUrl.equals(failingUrl)) {
					WebViewBaseActivity.this.failingUrl = failingUrl;
					showToast(R.string.network_not_available);
				}
			}
		}
	}

	public class ChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides at 100 and is made visible again by the first lower value, so each new
			// page shows it again.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Each page's title replaces the screen header.
			setHeaderTitle(title);
		}
	}

	private void releaseResources() {
		SoundPlayer.getInstance().stop();
	}

	@Override
	protected void onDestroy() {
		// Sound is stopped before super.onDestroy, while the activity is still intact.
		releaseResources();
		super.onDestroy();
	}
}
