/*
 * Folds and unfolds the header in response to touch. onInterceptTouchEvent decides whether a
 * vertical drag belongs to the header, onTouchEvent turns each move into a height change, and a
 * release animates the header to fully open or folded. Every height change goes through
 * setHeaderHeight, which clamps the value to the first child's measured height, writes it into
 * that child's layout params and reports the fraction. The full height is captured once, at the
 * first layout that has a child. Before that, drags are not intercepted and height changes are
 * ignored.
 */
package cn.com.evrevia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that folds away when the content is dragged up
 * and unfolds when it is dragged down while the content gives up the touch (e.g. it is scrolled
 * to its top). On release the header snaps fully open or closed. Every height change reports
 * the open fraction (1 = open, 0 = folded) to the OnStickyScrollListener.
 */
public class StickyLayout extends LinearLayout {

	public interface OnGiveUpTouchEventListener {
		/**
		 * @return true when the content lets the header take a downward drag
		 */
		boolean giveUpTouchEvent(MotionEvent event);
	}

	public interface OnStickyScrollListener {
		void onStickyScroll(float alpha);
	}

	private View header;
	/**
	 * -1 means not yet measured. It is assigned only once, so a later change in the header's
	 * content size is not picked up.
	 */
	private int originalHeaderHeight = -1;
	/**
	 * The height shown now, kept between 0 and originalHeaderHeight.
	 */
	private int headerHeight;
	private int touchSlop;

	/**
	 * Y of the previous drag event. Each move adds only the step made since then.
	 */
	private float lastY;
	private float lastInterceptX;
	private float lastInterceptY;

	private OnGiveUpTouchEventListener giveUpTouchEventListener;
	private OnStickyScrollListener stickyScrollListener;

	public StickyLayout(Context context) {
		this(context, null);
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
		giveUpTouchEventListener = listener;
	}

	public void setOnStickyScrollListener(OnStickyScrollListener listener) {
		stickyScrollListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (originalHeaderHeight < 0 && getChildCount() > 0) {
			header = getChildAt(0);
			originalHeaderHeight = header.getMeasuredHeight();
			headerHeight = originalHeaderHeight;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastInterceptX = x;
			lastInterceptY = y;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = x - lastInterceptX;
			float deltaY = y - lastInterceptY;
			// Mostly horizontal drags stay with the children, as does any drag made before the
			// header is measured.
			if (header == null || originalHeaderHeight <= 0 || Math.abs(deltaY) <= Math.abs(deltaX)) {
				intercepted = false;
			} else if (headerHeight > 0 && deltaY <= -touchSlop) {
				// An upward drag past the slop, while some header still shows, is taken to fold
				// it.
				intercepted = true;
			} else if (deltaY >= touchSlop && giveUpTouchEventListener != null
					&& giveUpTouchEventListener.giveUpTouchEvent(event)) {
				// A downward drag is taken only when the listener says the content gives it up.
				// Without a listener this branch never intercepts.
				intercepted = true;
			}
			break;
		default:
			break;
		}
		if (intercepted) {
			// Restarting from here means the header follows only the travel made after
			// interception, not the slop already passed.
			lastY = y;
		}
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, with headerHeight 120, lastY 300 and y 280, this asks for 100.
			// setHeaderHeight clamps the result to the valid range.
			setHeaderHeight(headerHeight + (int) (y - lastY));
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps to the nearer end. With a full height of 200, any height of 100 or less folds
			// to 0, and 101 or more reopens to 200.
			smoothSetHeaderHeight(headerHeight <= originalHeaderHeight / 2 ? 0 : originalHeaderHeight);
			break;
		default:
			break;
		}
		return true;
	}

	private void smoothSetHeaderHeight(int to) {
		// Each animation frame goes through setHeaderHeight, so clamping and the listener report
		// apply on every frame.
		ValueAnimator animator = ValueAnimator.ofInt(headerHeight, to);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setHeaderHeight(int height) {
		if (header == null || originalHeaderHeight <= 0) {
			return;
		}
		height = Math.max(0, Math.min(originalHeaderHeight, height));
		// Skips the layout and the report when nothing would change. The layout-params check also
		// covers the first call, when the params may still hold the inflated value, for example
		// WRAP_CONTENT.
		if (height == headerHeight && header.getLayoutParams().height == height) {
			return;
		}
		headerHeight = height;
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
		if (stickyScrollListener != null) {
			// For example, a height of 50 out of 200 reports 0.25.
			stickyScrollListener.onStickyScroll(headerHeight / (float) originalHeaderHeight);
		}
	}
}
