/*
 * Shared base for the app's activities. onCreate adds the activity to the application's list and,
 * when enabled, makes the status and navigation bars translucent, and onDestroy removes it again.
 * Resume and pause are reported to two analytics agents. Every key and touch event first tells the
 * contact manager to postpone adding. Subclasses also get a lazily created loading popup and toast
 * helpers.
 */
package cn.com.evrevia;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.rom.StatusBarHelper;
import cn.com.evrevia.rom.StatusBarMode;
import cn.com.evrevia.popmenu.EGLoadingPopMenu;
import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.util.ToastUtils;

import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class Base1Activity extends FragmentActivity {

    protected Base1Activity mInstance;
    protected EGLoadingPopMenu mLoadingPopMenu;
    /*** 是否使用沉浸， true使用， false不使用 默认使用 ***/
    protected boolean mUseImmerse = true;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mInstance = this;
        // 压入栈
        MyApplication.getInstance().addActivity(this);
        // Bar styling runs only when the permission helper reports support and immersion is on.
        // The window flags need KitKat, but the status bar mode is applied on any version that
        // passes the first check.
        if (PermissionSettingsUtil.isPermissionSupported() && mUseImmerse) {
            // 透明状态栏
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // 透明导航栏
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            StatusBarHelper.applyStatusBarMode(this, StatusBarMode.TRANSPARENT_AND_FORE_BLACK);
        }
    }

    /**
     * Has effect only when called before Base1Activity.onCreate, the one place the flag is read.
     */
    public void setUseImmerse(boolean isUse) {
    	mUseImmerse = isUse;
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is inflated so the lookups can find the progress views; they stay
        // null if the layout lacks those ids.
        initProgressView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }


    protected ViewGroup progressLayout;
    protected TextView progressText;


    private void initProgressView() {
        progressLayout = (ViewGroup) findViewById(R.id.base_widget_progress_layout);
        progressText = (TextView) findViewById(R.id.base_widget_progress_text);
    }


    public void showProgressBar() {
        showProgressBar("请稍等...", true);
    }


    public void showProgressBar(String str) {
        showProgressBar(str, true);
    }


    public void showProgressBar(String str, boolean cannel) {
    	// The popup is created once and reused, so later calls only change its title and show it
    	// again.
    	if (mLoadingPopMenu == null) {
    		mLoadingPopMenu = new EGLoadingPopMenu(Base1Activity.this);
    	}
    	mLoadingPopMenu.setTitle(str);
        mLoadingPopMenu.show();

    }

    public boolean isShowProgressBar() {
        if (mLoadingPopMenu != null && mLoadingPopMenu.isMenuShowing()) {
            return true;
        }
        return false;
    }


    public void showProgressBar(int res) {
        showProgressBar(getString(res));
    }


    public void dismissProgressBar() {
        // release runs only while the popup is showing, so calling this with nothing shown does
        // nothing.
        if (mLoadingPopMenu != null && mLoadingPopMenu.isMenuShowing()) {
            mLoadingPopMenu.release();
        }
    }

    public void showToast(String str) {
        ToastUtils.show(this, str, Toast.LENGTH_SHORT);
    }


    public void showToast(int res) {
        ToastUtils.show(this, res, Toast.LENGTH_SHORT);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, taking this activity out of the application's list.
        MyApplication.getInstance().removeActivity(this);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event here, and every touch event below, postpones the contact manager's
        // adding before normal dispatch.
        HhsContactManager.getInstance().postponeAdding();
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        HhsContactManager.getInstance().postponeAdding();
        return super.dispatchTouchEvent(ev);
    }

}
