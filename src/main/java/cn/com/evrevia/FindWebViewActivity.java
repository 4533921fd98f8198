/*
 * Shows web content loaded from the url extra or, when that is empty, from the data extra, and
 * finishes at once if both are empty. The header can offer a reload action or a button whose
 * action is chosen by button_click. Closing the screen can broadcast that the call log changed.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.evrevia.service3.FeedbackHelper;

public class FindWebViewActivity extends WebViewBaseActivity
{

	private boolean needRefreshCallLog;
	private boolean reloadOnMenu;
	private int buttonClick;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showToolBar(1);

		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		String data = getIntent().getStringExtra("data");
		boolean cache = getIntent().getBooleanExtra("cache", false);
		needRefreshCallLog = getIntent().getBooleanExtra("refresh", false);
		reloadOnMenu = getIntent().getBooleanExtra("reload", false);
		int buttonStr = getIntent().getIntExtra("button_text", 0);
		buttonClick = getIntent().getIntExtra("button_click", 0);
		if (TextUtils.isEmpty(url) && TextUtils.isEmpty(data))
		{
			showToast("无效的URL");
			finish();
		}
		else
		{
			setHeaderTitle(title);
			// The first argument of initWebView selects the source: 0 for a URL, 1 for inline
			// data. The url extra wins when both are set.
			if (!TextUtils.isEmpty(url))
			{
				initWebView(0, R.id.webview, R.id.webview_progressbar, url, cache);
			}
			else
			{
				initWebView(1, R.id.webview, R.id.webview_progressbar, data, cache);
			}

			// Reload takes precedence over the button; the button needs both button_text and
			// button_click to be nonzero.
			if (reloadOnMenu)
			{
				showToolBar(5);
				setHeaderMenu(R.drawable.action_button_refresh_selector);
			}
			else if (buttonStr != 0 && buttonClick != 0)
			{
				showToolBar(3);
				setHeaderButtonMenu(0, buttonStr);
			}
		}

	}

	@Override
	protected void setConView()
	{
		setContentView(R.layout.activity_find_webview);
	}

	@Override
	protected void menuOnClick(View view)
	{
		if (reloadOnMenu)
		{
			webView.reload();
		}
		else
		{
			// Only button_click value 1 has an action, which calls FeedbackHelper.openFeedback.
			if (buttonClick == 1)
			{
				FeedbackHelper.openFeedback(FindWebViewActivity.this);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// With the refresh extra set, receivers of this action are told the call log changed.
		if (needRefreshCallLog)
		{
			Intent intent = new Intent("cn.com.evrevia_calllog_change");
			sendBroadcast(intent);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

}
