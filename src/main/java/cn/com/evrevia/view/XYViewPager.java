/*
 * ViewPager whose dragging can be switched off with setTouchEnable. While it is off, both touch
 * methods return false, so the pager neither intercepts nor consumes touches and its children
 * still receive them.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义的viewpager, 可停止滚动
 */
public class XYViewPager extends ViewPager {

	private boolean touchEnabled = true; // 默认可以左右拖动

	public XYViewPager(Context context) {
		super(context);
	}

	public XYViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchEnabled) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	public void setTouchEnable(boolean touchEnable) {
		this.touchEnabled = touchEnable;
	}
}
