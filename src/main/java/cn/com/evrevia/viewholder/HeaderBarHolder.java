/*
 * Resolves the header bar's root, inner layout, left and right buttons and title text, either from
 * a freshly inflated header_bar1 layout or from views already in the activity; callers then use
 * the public fields.
 */
package cn.com.evrevia.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.evrevia.R;

/**
 * 标题栏按钮扩展，标准导航title
 */
public class HeaderBarHolder {

    /**
     * #标题控件根
     */
    public View rootView;
    
    /**
     * #root布局
     */
    public ViewGroup headerRootLayout ;
    /**
     * #左侧按钮
     */
    public Button leftButton;
    
    /**
     * #中间标题栏
     */
    public TextView titleText;
    
    /**
     * #右侧按钮
     */
    public Button rightButton;

    public HeaderBarHolder(Activity activity, boolean useInflate) {
        if (useInflate) {
            // The inflated root has no parent, so the caller must add rootView to a view hierarchy
            // before it can show.
            rootView = View.inflate(activity, R.layout.header_bar1, null);
            headerRootLayout = (ViewGroup) rootView.findViewById(R.id.headerRootLayout1);
            leftButton = (Button) rootView.findViewById(R.id.headerBarLeftButton);
            titleText = (TextView) rootView.findViewById(R.id.headerBarTitle);
            rightButton = (Button) rootView.findViewById(R.id.headerBarRightButton);
        } else {
            // In this case rootView is the view with id headerRootLayout, and the inner layout is
            // headerRootLayout1, so the activity layout must contain both ids.
            rootView = activity.findViewById(R.id.headerRootLayout);
            headerRootLayout = (ViewGroup) activity.findViewById(R.id.headerRootLayout1);
            leftButton = (Button) activity.findViewById(R.id.headerBarLeftButton);
            titleText = (TextView) activity.findViewById(R.id.headerBarTitle);
            rightButton = (Button) activity.findViewById(R.id.headerBarRightButton);
        }
    }

}
