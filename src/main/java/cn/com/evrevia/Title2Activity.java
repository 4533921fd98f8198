/*
 * Base activity like Title1Activity but with a title-only header. The subclass layout is inflated,
 * placed under titleRootView in the activity_title2 frame, and the header is resized for an
 * immersive status bar. No header click handling is wired here.
 */
package cn.com.evrevia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.viewholder.HeaderBarHolder;

/**
 * 只有标题文字的标题栏
 */
public class Title2Activity extends Base1Activity {
    /**
     * 根布局
     */
    protected ViewGroup rootView;

    /**
     * 自定义控件
     */
    protected HeaderBarHolder headerHolder;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent; addView below sets match_parent sizing.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Installs the frame through super so that this override is not re-entered.
        super.setContentView(R.layout.activity_title2);

        // 初始化自定义控件
        headerHolder = new HeaderBarHolder(this, false);

        rootView = (ViewGroup) findViewById(R.id.titleRootView);
        rootView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 适配沉浸式状态栏
        applyImmersePadding();
    }

    /**
     * 适配沉浸式状态栏
     */
    private void applyImmersePadding() {
        // Unlike Title1Activity, the extra bottom margin goes on the title text itself, because
        // this header has no button row.
        if (PermissionSettingsUtil.isPermissionSupported() && mUseImmerse) {

            //设置整个顶部状态栏的高度
            headerHolder.rootView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.title1_top_height_v19);
            //设置内容的高度
            headerHolder.titleText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            //设置标题的下边距
            ((LinearLayout.LayoutParams)headerHolder.titleText.getLayoutParams()).bottomMargin = (int)getResources().getDimension(R.dimen.tal_title2_bottom);
        }
    }

    /**
     * 设置标题
     */
    public void showTitleText(String title) {
        // Calls made before setContentView finds nothing to set and are ignored.
        if (headerHolder != null) {
            headerHolder.titleText.setText(title);
        }
    }

}
