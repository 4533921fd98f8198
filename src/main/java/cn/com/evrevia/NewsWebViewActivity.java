/*
 * Shows a news page in a web view, loaded either from a URL or from raw content passed in the
 * starting intent, under a bottom news toolbar. onCreate reads the extras, wires the toolbar, and
 * finishes at once when both url and data are empty; a non-empty url wins over data. The system
 * back, header back and toolbar back each call NewsCache.previousKey before finishing, while the
 * home button does not.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.service2.NewsCache;
import cn.com.evrevia.viewholder.BottomNewsHolder;

/**
 * 新闻详情（包括新闻详情和新闻框架）
 */
public class NewsWebViewActivity extends WebViewBaseActivity {

	private BottomNewsHolder toolBarViews;
	/**
	 * Copied from the "reload" extra; it gates both the refresh header menu and the reload in
	 * menuOnClick.
	 */
	private boolean needReload;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_news_webview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showToolBar(1);

		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		String data = getIntent().getStringExtra("data");
		boolean cache = getIntent().getBooleanExtra("cache", false);
		needReload = getIntent().getBooleanExtra("reload", false);

		// Built before showWebView, which reads its back, home and next views.
		toolBarViews = new BottomNewsHolder(this);

		showWebView();

		if(TextUtils.isEmpty(url) && TextUtils.isEmpty(data)) {
			showToast("无效的URL");
			finish();
		} else {
			setHeaderTitle(title);

			// 0 loads a URL, 1 loads raw data
			if(!TextUtils.isEmpty(url)) {
				// Mode 0 gets the url, so data is ignored whenever url is non-empty.
				initWebView(0, R.id.webview, R.id.webview_progressbar, url, cache);
			} else {
				initWebView(1, R.id.webview, R.id.webview_progressbar, data, cache);
			}

			if(needReload) {
				showToolBar(5);
				setHeaderMenu(R.drawable.action_button_refresh_selector);
			}
		}
	}

	@Override
	protected void menuOnClick(View view) {
		if(needReload) {
			webView.reload();
		}
	}

	@Override
	protected void backOnClick() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		NewsCache.getInstance().previousKey();

		finish();
	}

	private void showWebView() {
		toolBarViews.newsBackView.setEnabled(true);
		toolBarViews.newsHomeView.setEnabled(true);
		// Next stays disabled and gets no listener here.
		toolBarViews.newsNextView.setEnabled(false);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view == toolBarViews.newsBackView) {
					NewsCache.getInstance().previousKey();
					finish();
				} else if (view == toolBarViews.newsHomeView) {
					Intent intent = new Intent(NewsWebViewActivity.this, HomeTabActivity.class);
					intent.putExtra("source", "news");
					startActivity(intent);

					// Closes every open NewsDetailActivity and NewsWebViewActivity, this one
					// included, after starting the home tab.
					MyApplication.getInstance().finishActivitiesOf(NewsDetailActivity.class);
					MyApplication.getInstance().finishActivitiesOf(NewsWebViewActivity.class);
				}
			}
		};

		toolBarViews.newsBackView.setOnClickListener(onClickListener);
		toolBarViews.newsHomeView.setOnClickListener(onClickListener);
	}
}
