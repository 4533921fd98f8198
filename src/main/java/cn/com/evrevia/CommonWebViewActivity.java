/*
 * Shows a page in a web view. The page is loaded from a url extra or, when that is empty, from a
 * data extra; the title and header options also come from intent extras. The header gets either a
 * refresh image that reloads the page or, when both a button-text resource and a click type are
 * given, a text button whose click type 1 opens the feedback screen. On destroy it can broadcast a
 * call-log change.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.evrevia.service3.FeedbackHelper;

public class CommonWebViewActivity extends WebViewBaseActivity {

    private int buttonClickType;
    private boolean refreshOnExit;
    private boolean reloadOnMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showToolBar(BACK);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        String data = getIntent().getStringExtra("data");
        boolean useDiskCache = getIntent().getBooleanExtra("cache", false);
        // 退出activity时是否通知通话记录刷新
        refreshOnExit = getIntent().getBooleanExtra("refresh", false);
        // url是否有刷新的功能
        reloadOnMenu = getIntent().getBooleanExtra("reload", false);
        // A string resource id; 0 means no text button.
        int buttonStr = getIntent().getIntExtra("button_text", 0);
        buttonClickType = getIntent().getIntExtra("button_click", 0);
        // With neither source there is nothing to show, so the screen closes and the rest of setup
        // is skipped.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(data)) {
            showToast("无效的URL");
            finish();
        } else {
            setHeaderTitle(title);
            // The first argument tells initWebView which source follows: 0 for a url, 1 for inline
            // data. The url wins when both are given.
            if(!TextUtils.isEmpty(url)){
            	initWebView(0, R.id.webview, R.id.webview_progressbar , url, useDiskCache);
            }else{
            	initWebView(1, R.id.webview, R.id.webview_progressbar , data, useDiskCache);
            }
            
            // Reload takes priority; when it is set, the button-text extras are ignored.
            if (reloadOnMenu) {
                showToolBar(BACK | IMAGEMENU);
                setHeaderMenu(R.drawable.action_button_refresh_selector);
            } else {
                if (buttonStr != 0 && buttonClickType != 0) {
                    showToolBar(BACK | BUTTONMENU);
                    // Background id 0 clears the button's background, leaving only its text.
                    setHeaderButtonMenu(0, buttonStr);
                }
            }
        }
    }

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_question);
    }

    @Override
    protected void menuOnClick(View v) {
        if (reloadOnMenu) {
            webView.reload();
        } else {
            // Only click type 1 is handled; other values do nothing.
            switch (buttonClickType) {
                case 1:
                    FeedbackHelper.openFeedback(this);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (refreshOnExit) {
            // 通知通话记录变化
            Intent intent = new Intent("cn.com.evrevia_calllog_change");
            // Sent before super.onDestroy, only when the refresh extra was true.
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

}
