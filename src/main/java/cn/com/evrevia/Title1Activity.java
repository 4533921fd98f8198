/*
 * Base activity that wraps each subclass layout inside a title-bar frame. setContentView(int)
 * inflates the layout and passes it to setContentView(View). That method installs the frame,
 * builds the HeaderBarHolder, adds the subclass view under titleRootView, adjusts heights for an
 * immersive status bar and wires both header buttons to the overridable onLeftClick and
 * onRightClick. headerHolder stays null until setContentView runs, which is why the helpers check
 * for null.
 */
package cn.com.evrevia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.viewholder.HeaderBarHolder;

/**
 * 带左右按钮的标题栏(支持沉浸式)
 */
public class Title1Activity extends Base1Activity {
    /**
     * 根布局
     */
    protected ViewGroup rootView;

    /**
     * 标题栏的控件
     */
    protected HeaderBarHolder headerHolder;

    /**
     * 使用setContentView方法添加布局到内容区
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent drops the layout's root params; addView below gives it
        // match_parent in both directions.
        setContentView(View.inflate(this, layoutResID, null));
    }

    /**
     * 给内容区添加view
     */
    @Override
    public void setContentView(View view) {
        // Calls super with the frame layout; calling this class's int overload would loop back
        // into this method.
        super.setContentView(R.layout.activity_title1);

        headerHolder = new HeaderBarHolder(this, false);
        rootView = (ViewGroup) findViewById(R.id.titleRootView);
        rootView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 沉浸式状态栏 + 标题栏(高度要考虑到状态栏的高度)
        applyImmersePadding();

        // 给标题栏两边的按钮添加点击事件
        bindHeaderClicks();
    }

    /**
     * 在开启沉浸式状态栏后调整状态栏的高度
     */
    private void applyImmersePadding() {
        // The header is enlarged only when both the platform check and the activity's immersive
        // flag pass; otherwise the layout's default heights stay.
        if (PermissionSettingsUtil.isPermissionSupported() && mUseImmerse) {
            //设置整个顶部状态栏的高度
            headerHolder.rootView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.title1_top_height_v19);
            //设置内容高度
            headerHolder.headerRootLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            //设置标题栏内容的下边距
            ((LinearLayout.LayoutParams)headerHolder.headerRootLayout.getLayoutParams()).bottomMargin = (int)getResources().getDimension(R.dimen.headerbar1_margin_bottom);
        }
    }

    /**
     * 给标题栏的按钮添加点击事件
     */
    private void bindHeaderClicks() {
        if (headerHolder != null) {
            // One listener serves both buttons and tells them apart by identity, so clicks on any
            // other view are ignored.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == headerHolder.leftButton) {
                        onLeftClick();
                    } else if (v == headerHolder.rightButton) {
                        onRightClick();
                    }
                }
            };
            headerHolder.leftButton.setOnClickListener(clickListener);
            headerHolder.rightButton.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置标题栏文字
     */
    public void showTitleText(String title) {
        // Calls made before setContentView are silently ignored.
        if (headerHolder != null) {
            headerHolder.titleText.setText(title);
        }
    }

    /**
     * 点击标题左边的按钮
     */
    protected void onLeftClick() {

    }

    /**
     * 点击标题右边的按钮
     */
    protected void onRightClick() {

    }

}
