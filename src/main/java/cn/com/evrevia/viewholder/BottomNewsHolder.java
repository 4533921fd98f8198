/*
 * Looks up the three bottom-bar views (home, back, forward) in the activity's already inflated
 * layout and exposes them as public fields for callers to wire up.
 */
package cn.com.evrevia.viewholder;

import android.app.Activity;
import android.view.View;

import cn.com.evrevia.R;

/**
 * 底部栏
 */
public class BottomNewsHolder {
    
    /**
     * #底部栏-回主页
     */
     public View newsHomeView;
     /**
      * #底部栏-后退
      */
     public View newsBackView;
     /**
      * #底部栏-前进
      */
     public View newsNextView;

    public BottomNewsHolder(Activity activity) {
        newsHomeView = activity.findViewById(R.id.mBottomNewsHome);
        newsBackView = activity.findViewById(R.id.mBottomNewsBack);
        newsNextView = activity.findViewById(R.id.mBottomNewsNext);
    }

}
