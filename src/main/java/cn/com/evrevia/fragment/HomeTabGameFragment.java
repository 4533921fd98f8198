/*
 * Hosts the game tab as an embedded WebView that loads a fixed page while tab 2 is current.
 * setWebView enables JavaScript, sets caching and cookies, and routes navigation through
 * MyWebViewClient and progress through WebChromeClient. It hands http and https downloads to the
 * system DownloadManager and records each queued one in a local table. Sticky tab-change events,
 * onResume and onPause time each visit and report the seconds to the trackers and MobclickAgent.
 * The back key steps back through WebView history while it has any.
 */
package cn.com.evrevia.fragment;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.evrevia.HomeTabActivity;
import cn.com.evrevia.R;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.widget.MyWebView;

import com.umeng.analytics.MobclickAgent;

// 应用游戏
public class HomeTabGameFragment extends Fragment implements View.OnKeyListener, MyWebView.PageLoadListener {
    private final static String TAG = "HomeTabGameFragment";

    private HomeTabActivity mActivity;

    private View view;

    private ProgressBar progressBar;

	public MyWebView webView;

    /**
     * Start of the current visit in milliseconds; 0 means nothing is being timed.
     */
    private long mMainGroupStart = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky registration still delivers the last tab-change event posted before creation;
        // onDestroy unregisters.
        EventHub.getInstance().getEventBus().registerSticky(this);
        mActivity = (HomeTabActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_game,container, false);
        initView();
        return view;
    }

    private void initView() {
        // The page is loaded only while tab 2 is current; each later tab-2 event with an existing
        // view loads it again from scratch.
        if (mActivity.getCurrentTabIndex() == 2) {
			String url = "http://www.partner.example/#app";
			// Type 0 loads the string as a URL, and false turns caching off.
			setWebView(0, R.id.mwv, R.id.webview_progressbar, url, false);
        }
    }

    //处理底部切换事件
    public void onEventMainThread(EventHub.ViewPagerChangeEvent change) {
        Logger2.getInstance().debug("onEventMainThread :" + change);
        // Position 2 is this tab: it reloads the page if the view exists and starts timing; any
        // other position ends the visit.
        if (change.position == 2) {
            if (view != null) {
                initView();
            }
            mMainGroupStart = DateUtil.currentTimeMillis();
            MobclickAgent.onPageStart(TAG);
        } else {
            reportMainGroupEvent();
        }
	}

    @Override
    public void onResume() {
        super.onResume();
        // The fragment resumes with its activity on any tab, so timing starts only when tab 2 is
        // current.
        if (mActivity.getCurrentTabIndex() == 2) {
            mMainGroupStart = DateUtil.currentTimeMillis();
            MobclickAgent.onPageStart(TAG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        reportMainGroupEvent();
    }

    private void reportMainGroupEvent() {
        // Resetting the start to 0 makes repeated calls report once. Duration is truncated to
        // whole seconds: 59 999 ms gives 59.
        if (mMainGroupStart > 0) {
            int duration = (int) ((DateUtil.currentTimeMillis() - mMainGroupStart) / 1000);

            EventTracker.trackMainGroup(getActivity(), "MainGamePage", duration);
            EventTracker.trackMainPage(getActivity(), "MainGamePage", duration);
            mMainGroupStart = 0;
            MobclickAgent.onPageEnd(TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHub.getInstance().getEventBus().unregister(this);
    }

    /**
     * Views bound by setWebView; the WebChromeClient reads mProgressBar.
     */
    ProgressBar mProgressBar;
    public MyWebView mWebView;

    @Override
    public void onPageFinish(boolean isSuccess) {
    }

    @Override
    public void onPageChange(int newProgress) {
        // At 100 the bar hides; any lower value shows it again if hidden and sets the progress.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * Type 1 loads loadUrl as HTML markup with an empty base URL; any other type loads it as a
     * URL. With chache true the app cache is on and cached copies are preferred; with false the
     * cache is bypassed.
     */
    protected void setWebView(int type, int webViewId, int progressbar, String loadUrl, boolean chache) {
        mWebView = (MyWebView) view.findViewById(webViewId);
        mProgressBar = (ProgressBar) view.findViewById(progressbar);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(chache);
        webSettings.setCacheMode(chache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is a process-wide singleton, so this setting covers every WebView in the
        // app.
        cookieManager.setAcceptCookie(true);

        mWebView.setWebViewClient(new MyWebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {

                // Below Gingerbread the download request is dropped without any action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // the system DownloadManager is available
                    DownloadManager downloadManager = (DownloadManager) getActivity()
                            .getSystemService(getActivity().DOWNLOAD_SERVICE);

                    // Tell this download Manager to handle the URL
                    String scheme = Uri.parse(url).getScheme();
                    // DownloadManager.Request throws IllegalArgumentException for other schemes,
                    // so these are returned from first.
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        return;
                    }
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                            | DownloadManager.Request.NETWORK_WIFI);
                    request.setVisibleInDownloadsUi(true);
                    // The returned id is saved in download_tb with its source url and mime type.
                    long enqueue_id = downloadManager.enqueue(request);

                    ContentValues cValues = new ContentValues();
                    cValues.put("url", url);
                    cValues.put("enqueue_id", enqueue_id);
                    cValues.put("mimetype", mimetype);
                    CommonDao.getInstance().insert("download_tb", cValues);

                }

            }
        });

        if (type == 1)
            mWebView.loadDataWithBaseURL("", loadUrl,
                    "text/html", "utf-8", "");
        else
            mWebView.loadUrl(loadUrl);
    }

    protected class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL returns true, so the WebView never navigates by itself. Mail, map, phone
            // and market links go to an external app, and a missing handler is only logged.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                    || url.startsWith("market:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.getInstance().debug("no activity for url:" + url);
                }
            }else if (url.startsWith("talker://")){
                 String className = url.substring("talker://".length());
                 if (!TextUtils.isEmpty(className)) {
                     Intent mIntent = new Intent();
                     mIntent.setComponent(new ComponentName(getActivity().getPackageName(), className));
                     startActivity(mIntent);
                 }
            }else {
                // Ordinary links are loaded into the same WebView explicitly.
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Logger2.getInstance().debug("url:" + url);
            // A page under the back-action prefix closes every activity except HomeTabActivity.
            if (url.startsWith("http://www.portal.example/action/back")) {
                MyApplication.getInstance().finishActivitiesExcept(new Class[] { HomeTabActivity.class });
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Same rule as onPageChange, applied to mProgressBar.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
        }
    }
	
	@Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; returning false leaves the key to
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
