/*
 * Wraps WebView with JavaScript, file access and cookies enabled, and routes its events through
 * handlers set up at construction. Page progress and the end of a load, whether it succeeded or
 * failed, go to one optional PageLoadListener. A clicked link either opens in another app through
 * an ACTION_VIEW intent, starts an activity in this package, or loads in this view. Downloads are
 * handed to the system DownloadManager and recorded in a local table.
 */
package cn.com.evrevia.widget;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.evrevia.BaseActivity;
import cn.com.evrevia.HomeTabActivity;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.util.Logger2;

/**
 * 自定义WebView
 * 
 */
public class MyWebView extends WebView {

	private WebSettings settings;
	private PageLoadListener loadFinishListener;
	private Context context;
	public MyWebView(Context context) {
		this(context, null);
	}

	/**
	 * The one-argument constructor delegates here, so the settings apply on either path.
	 */
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		this.initSettings();
	}

	private void initSettings() {
		settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		this.setWebViewClient(new MyWebViewClient());
		this.setWebChromeClient(new ProgressWebChromeClient());
		this.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				//DownloadManager is only available from API 9
				if(Build.VERSION.SDK_INT>8){
					DownloadManager downloadManager = 
							(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
					Uri uri = Uri.parse(url);
					// Only http and https links are queued; any other scheme is ignored.
					if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
						return;
					}
					DownloadManager.Request request = new DownloadManager.Request(uri);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);//设置可用的网络类型
					request.setVisibleInDownloadsUi(true);
					// The view must live in a BaseActivity: after the download is queued and its
					// id, url and MIME type are saved, the context is cast to BaseActivity to show
					// the url as a toast.
					long id = downloadManager.enqueue(request);
					
					ContentValues cValues = new ContentValues();
					cValues.put("url", url);
					cValues.put("enqueue_id", id);
					cValues.put("mimetype", mimetype);
					CommonDao.getInstance().insert("download_tb", cValues);
					((BaseActivity)context).showToast(url+"");
				}
			}
		});
	}

	/**
	 * true serves cached content when present and falls back to the network; false bypasses the
	 * cache.
	 */
	public void setChache(boolean chache) {
		settings.setAppCacheEnabled(chache);
		settings.setCacheMode(chache ? WebSettings.LOAD_CACHE_ELSE_NETWORK
				: WebSettings.LOAD_NO_CACHE);
	}

	public void setOnLoadFinishListener(PageLoadListener onLoadFinishListener) {
		this.loadFinishListener = onLoadFinishListener;
	}

	/**
	 * Forwards each progress value to the listener, if one is set.
	 */
	public class ProgressWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (loadFinishListener != null) {
				loadFinishListener.onPageChange(newProgress);
			}
		}

	}

	protected class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Mail, map, phone and store links open outside this view through an ACTION_VIEW
			// intent.
			if(url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("market:")) {
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				context.startActivity(intent);  
			} else if (url.startsWith("talker://")) {
				String className = url.substring("talker://".length());
				if(!TextUtils.isEmpty(className)) {
					Intent mIntent = new Intent();
					mIntent.setComponent(new ComponentName(context.getPackageName(), className));
					context.startActivity(mIntent);
				}
			} else {
			    view.loadUrl(url);
			}
			// Returning true stops the WebView from navigating on its own, which is why the last
			// branch loads the url into this view explicitly.
			return true;
		}
		
		@Override 
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			Logger2.getInstance().log("url:"+url);
			// Starting to load the fixed back-action address asks the application to finish its
			// activities other than HomeTabActivity.
			if (url.startsWith("http://www.app-host.example/action/back")) {
				MyApplication.getInstance().finishActivitiesExcept(new Class[]{HomeTabActivity.class});
			}
        }

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			if (loadFinishListener != null) {
				loadFinishListener.onPageFinish(true);
			}
		}

		/**
		 * Load errors are reported to the listener as an unsuccessful finish.
		 */
		@Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
			if (loadFinishListener != null) {
				loadFinishListener.onPageFinish(false);
			}
        }
    }

    public interface PageLoadListener {
		/**
		 * 加载完成
		 * 
		 * @param success
		 */
		void onPageFinish(boolean success);

		/**
		 * 加载进度改变
		 * 
		 * @param progress
		 */
		void onPageChange(int progress);
	}
}
