/*
 * Binds the header widget's title, centered title, menu image, menu button and right-side layout
 * from a given view through xUtils annotation injection, so the view passed in must already
 * contain those ids.
 */
package cn.com.evrevia.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 带标题的title控件
 */
public class HeaderWidgetHolder {

    /**
     * #标题
     */
    @ViewInject(R.id.header_widget_title)
    public TextView headerTitle;
    /**
     * #居中标题
     */
    @ViewInject(R.id.header_widget_center_title)
    public TextView headerCenterTitle;
    /**
     * #菜单按钮图片
     */
    @ViewInject(R.id.header_widget_menu_image)
    public ImageView headerMenuImage;
    /**
     * #菜单按钮文字
     */
    @ViewInject(R.id.header_widget_menu_button)
    public Button headerMenuButton;
    /**
     * #右部视图整体
     */
    @ViewInject(R.id.header_widget_right_layout)
    public ViewGroup headerRightLayout ;

    public HeaderWidgetHolder(View view) {
        // Fills each @ViewInject field by looking up its id under view.
        ViewUtils.inject(this, view);
    }
}
