/*
 * Hides the soft keyboard, through AppUtils.hideKeyboard, on every touch that passes through this
 * layout, then leaves interception to RelativeLayout so its children still receive touches.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.com.evrevia.util.AppUtils;

public class XYBaseReleativeLayout extends RelativeLayout {

	public XYBaseReleativeLayout(Context context) {
		super(context);
	}

	public XYBaseReleativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XYBaseReleativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		AppUtils.hideKeyboard(getContext(), this);
		return super.onInterceptTouchEvent(ev);
	}
}
