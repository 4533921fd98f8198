/*
 * ScrollView that lets the user pull its first child past the top or bottom edge with resistance,
 * then springs it back on release. On a move at an edge, the child is re-laid out by half the
 * finger travel, and its resting bounds are saved in originalRect. An empty originalRect means the
 * child is not displaced. On release, resetPosition animates the child back and restores the
 * bounds. elasticEnabled is false while that animation runs, so touches during it skip the elastic
 * handling.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ElasticScrollView extends ScrollView {

	private float lastTouchY;
	private View contentView;
	private Rect originalRect = new Rect();
	private boolean elasticEnabled = true;

	public ElasticScrollView(Context context) {
		super(context);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ElasticScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 根据 XML 生成视图完成后，取第一个子视图作为内容视图
	@Override
	protected void onFinishInflate() {
		// With no child, contentView stays null and onTouchEvent falls back to plain scrolling.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag;
		if (contentView == null) {
			flag = super.onTouchEvent(ev);
		} else {
			handleTouch(ev);
			flag = super.onTouchEvent(ev);
		}
		return flag;
	}

	private void handleTouch(MotionEvent ev) {
		if (elasticEnabled) {
			int action = ev.getAction();
			switch (action)
            {
            case MotionEvent.ACTION_DOWN:
            	lastTouchY = ev.getY();
            	super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
            	// Zero serves as the "no previous point" marker for the next move.
            	lastTouchY = 0;
            	//if the view is moved
            	if(isMoved()){
            		resetPosition();
            	}
            	super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // With no previous point, preY equals nowY, so the first move gives a delta of 0.
                float preY = lastTouchY == 0 ? ev.getY() : lastTouchY; 
                float nowY = ev.getY();
                // For example, a move from y 500 to y 440 gives deltaY 60, and the child shifts up
                // by 30 px.
                int deltaY = (int) (preY - nowY);
                lastTouchY = nowY;
                if(isAtEdge()){
                	// Bounds are recorded only on the first displaced move, so later moves do not
                	// overwrite the resting position.
                	if(originalRect.isEmpty())
                		originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                	contentView.layout(contentView.getLeft(), contentView.getTop() - deltaY / 2, contentView.getRight(), contentView.getBottom() - deltaY / 2);
                }else
                super.onTouchEvent(ev);
                break;
            }	
		}
	}
	//reset the view position to original
	private void resetPosition(){
		// Translates from the displaced position back to the original top. For example, a child
		// pulled down to top 80 from top 0 moves by -80 over 200 ms.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, originalRect.top - contentView.getTop());
		ta.setDuration(200);
		//after the end of the animation, change the position
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				elasticEnabled = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation is cleared before re-laying out the child at its saved bounds, so
				// the child ends where the animation finished.
				contentView.clearAnimation();
				contentView.layout(originalRect.left,
                        originalRect.top,
                        originalRect.right,
                        originalRect.bottom);
				// Emptying the rect marks the child as back at rest, so isMoved reports false.
				originalRect.setEmpty();
				elasticEnabled = true;
			}
		});
		contentView.startAnimation(ta);
	}
	
	private boolean isMoved(){	
        return !originalRect.isEmpty();
	}

	/**
	 * 判断是否滚动到顶部 or 底部
	 * @return 如果在顶部 or 底部，返回true；否则返回false
	 */
	private boolean isAtEdge(){
		boolean flag = false;
		//scrollY 为当前view的上边界 和 视图上端之间的距离
		int scrollY = getScrollY();
		int ctrHeight = contentView.getMeasuredHeight();
		int scrollHeight = getHeight();
		// offset is the largest scroll position, so scrollY equal to it means the content is at
		// the bottom. When the content is shorter than the view, offset is negative and only
		// scrollY 0 counts as an edge.
		int offset = ctrHeight - scrollHeight;
		if (scrollY == offset || scrollY == 0)
			flag = true;
		return flag;
	}
}
