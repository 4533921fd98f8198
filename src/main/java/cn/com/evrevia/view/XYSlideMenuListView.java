/*
 * ListView whose rows can be swiped sideways to reveal a menu. dispatchTouchEvent records the
 * touched row on ACTION_DOWN and decides on ACTION_MOVE whether a horizontal swipe has begun. Once
 * isSliding is set, onTouchEvent scrolls the row's first child and settles it on ACTION_UP. The
 * idle flag lets events pass straight through while menus animate, and the static
 * lastOpenedPosition, shared by every instance, lets a new swipe close the row opened before.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.evrevia.R;
import cn.com.evrevia.util.Logger2;

import com.nineoldandroids.animation.ValueAnimator;

public class XYSlideMenuListView extends ListView {
	
	//开关打开的位置
	private static int lastOpenedPosition = AdapterView.INVALID_POSITION;

	private int touchSlop;
	private int downX;
	private int downY;

	private int slidePosition;
	private int slideDirection;
	private ViewGroup slideItemView;
	private int itemWidth;

	private View contentView;
	private View menuView;

	private int menuWidth;
	private int widthRatio;
	private int snapThreshold;

	private int menuChildIndex; // 菜单视图的索引值
	private int contentChildIndex; // 主内容视图的索引值

	private VelocityTracker velocityTracker;
	private SlideMenuListener slideMenuListener;

	// 是否开启菜单（一次只能运行打开或关闭其中一个
	private boolean idle = true;

	// 是否正在滑动
	private boolean isSliding = false;

	// 是否允许开关侧滑
	private boolean slideEnabled = true;

	public XYSlideMenuListView(Context context) {
		this(context, null);
	}

	public XYSlideMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XYSlideMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		readStyleAttributes(context.obtainStyledAttributes(attrs,
				R.styleable.XYSlideCutListView));
	}

	private void readStyleAttributes(TypedArray attributes) {
		// Attribute index 0 gives the slide direction, with a default of 1. With 1 the menu is
		// child 1 and the content is child 0, and with 2 they swap; any other value leaves both
		// indices at 0.
		slideDirection = attributes.getInt(0, 1);
		if (slideDirection == 1) {
			menuChildIndex = 1;
			contentChildIndex = 0;
		} else if (slideDirection == 2) {
			menuChildIndex = 0;
			contentChildIndex = 1;
		}
		attributes.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (!idle) {
			result = super.dispatchTouchEvent(ev);
		} else {
			trackVelocity(ev);
			switch (ev.getAction()) {
			// 触摸屏幕
			case MotionEvent.ACTION_DOWN:
				Logger2.getInstance().log("dispatchTouchEvent ACTION_DOWN");
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				slidePosition = pointToPosition(downX, downY);

				Logger2.getInstance().log("getChildAt slidePosition:" + slidePosition
						+ "  getFirstVisiblePosition():"
						+ getFirstVisiblePosition() + "  getHeaderViewsCount():"
						+ getHeaderViewsCount());
				// A touch on no row or on a header row gives no slide target, so later moves
				// cannot start a slide.
				if (slidePosition == AdapterView.INVALID_POSITION
						|| slidePosition < getHeaderViewsCount())
					slideItemView = null;
				else {
					// getChildAt takes an index among the visible children, so the adapter
					// position is offset by the first visible position, e.g. position 12 with 10
					// first visible is child 2. The row's first child is the view that scrolls.
					slideItemView = (ViewGroup) getChildAt(slidePosition - getFirstVisiblePosition());
					slideItemView = (ViewGroup) slideItemView.getChildAt(0);
					try {
						if (slideItemView != null) {
							itemWidth = slideItemView.getWidth();
							contentView = slideItemView
									.getChildAt(contentChildIndex);
							menuView = slideItemView.getChildAt(menuChildIndex);
							if (menuView != null && slideMenuListener != null) {
								widthRatio = slideMenuListener.getRatio(
										menuView, slidePosition);
								menuView.measure(0, 0);
								menuWidth = menuView.getMeasuredWidth();
								// The threshold is half of the menu width divided by the
								// listener's ratio, e.g. width 300 and ratio 1 give 150; a release
								// at or past this scroll opens the menu.
								snapThreshold = (menuWidth / widthRatio) / 2;
								Log.i("XYSlideMenu", "width:" + menuWidth
										+ ",slop:" + snapThreshold);
							}
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
					return super.dispatchTouchEvent(ev);
				}
				break;
			// 抬起手指
			case MotionEvent.ACTION_UP:
				Logger2.getInstance().log("dispatchTouchEvent ACTION_UP");
				trackVelocity(ev);
				break;
			// 滑动
			case MotionEvent.ACTION_MOVE:
				Logger2.getInstance().log("dispatchTouchEvent ACTION_MOVE");
				if (slideItemView != null) {
					// Bit 1 is checked first, so a value with both bits set never reaches the bit
					// 2 branch. A slide starts once the horizontal move passes touchSlop in the
					// branch's direction while the vertical move stays under it.
					if ((slideDirection & 1) > 0) {
						if (ev.getX() - downX < -touchSlop
								&& Math.abs(ev.getY() - downY) < touchSlop)
							beginSlide();
					} else if ((slideDirection & 2) > 0) {
						if (ev.getX() - downX > touchSlop
								&& Math.abs(ev.getY() - downY) < touchSlop)
							beginSlide();
						else if (Math.abs(slideItemView.getScrollX()) == 0)
							beginSlide();
					}
				}
				break;
			}
			// 分发事件到listview去现实内容
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	private void beginSlide() {
		isSliding = true;
		// 关闭已打开的
		closeOtherItems();
		// Stored in a static field, so every instance of this list sees the same position.
		lastOpenedPosition = slidePosition;

	}

	/**
	 * 设置开启菜单
	 * 
	 * @param val 是否允许侧滑
	 */
	public void setSlideEnable(boolean val) {
		slideEnabled = val;
	}

	/***
	 * 关闭除当前项
	 */
	private void closeOtherItems() {
		// Other rows are reset only when some row was opened before and it is not the row now
		// being touched.
		if (lastOpenedPosition != AdapterView.INVALID_POSITION
				&& lastOpenedPosition != slidePosition) {
			resetAll(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isSliding || slidePosition == AdapterView.INVALID_POSITION
				|| slideItemView == null || !slideEnabled)
			return super.onTouchEvent(ev);

		requestDisallowInterceptTouchEvent(true);
		trackVelocity(ev);

		int actionMask = ev.getAction();
		int currentX = (int) ev
				.getX();
		switch (actionMask) {
		case MotionEvent.ACTION_UP:
			Logger2.getInstance().log("onTouchEvent ACTION_UP");
			
			settleSlide();
			releaseVelocityTracker();
			isSliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			Logger2.getInstance().log("onTouchEvent ACTION_MOVE");
			// A copy set to ACTION_CANCEL is run back through this method. No case matches it, so
			// it reaches ListView's handler and ends the list's own press and scroll tracking.
			MotionEvent cancelEvent = MotionEvent.obtain(ev);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			onTouchEvent(cancelEvent);
			cancelEvent.recycle();
			// deltaX is positive when the finger moves left, and downX is reset on each move so
			// the deltas are incremental. The scroll is clamped to 0..menuWidth: with menuWidth
			// 300 and scroll 250, a delta of 80 scrolls only 50, and with scroll 40, a delta of
			// -60 scrolls back only 40.
			int deltaX = downX - currentX;
			downX = currentX;
			if (slideItemView.getScrollX() >= menuWidth || deltaX <= 0) {
				if (slideItemView.getScrollX() > 0 && deltaX < 0) {
					final int scroll = Math.max(deltaX, -slideItemView.getScrollX());
					slideItemView.scrollBy(scroll, 0);
				}
			} else {
				deltaX = Math.min(deltaX, menuWidth - slideItemView.getScrollX());
				slideItemView.scrollBy(deltaX, 0);
			}
			// The move is not handed to ListView's handler, so the list does not also scroll while
			// a row is dragged.
			return true;
		}

		return super.onTouchEvent(ev);
	}
	
	/**
	 * 打开菜单
	 */
	public void openMenu(){
		if(slideItemView != null){
			idle = false;
			slideItemView.scrollTo(menuWidth,0);
			idle = true;
		}
	}
	
	/**
	 * 关闭菜单
	 */
	public void closeMenu(){
		if(slideItemView != null){
			idle = false;
			// idle stays false until the close animation ends, so touches bypass gesture tracking
			// in the meantime.
			animateScrollTo(slideItemView,slideItemView.getScrollX(),0, new com.nineoldandroids.animation.AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
					idle = true;
				}
			},true);
		}
	}

	/**
	 * 收起菜单
	 */
	public void resetAll(boolean activiteAnimation) {
		final int size = this.getChildCount();
		Logger2.getInstance().log("resetSlideAll size:" + size);

		if (size == 0)
			return;

		idle = false;

		int endScroll = 0;
		// Rows come to rest at scroll 0 when the direction is 1, and at menuWidth otherwise.
		if (slideDirection == 1) {
			endScroll = 0;
		} else {
			endScroll = menuWidth;
		}

		int start = 0;
		// Header rows visible at the top are skipped, e.g. two headers with first visible position
		// 0 start the loop at child 2.
		if (getFirstVisiblePosition() < getHeaderViewsCount()) {
			start = getHeaderViewsCount() - getFirstVisiblePosition();
		}
		for (int i = start; i < size; i++) {
			// When animation is requested, the row being touched is left alone so it can follow
			// the current gesture.
			if (activiteAnimation && i == slidePosition - getFirstVisiblePosition())
				continue;
			final ViewGroup itemView = (ViewGroup) this.getChildAt(i);
			View childView = itemView.getChildAt(0);
			animateScrollTo(childView, childView.getScrollX(), endScroll, null,
					true);
		}
		// Restored right after the animations are started, not when they end.
		idle = true;
	}

	private void animateScrollTo(final View view, int startScroll,
			int endScroll, com.nineoldandroids.animation.Animator.AnimatorListener listener,
			boolean animated) {
		if (animated && menuWidth != 0) {
			// The duration is the larger scroll value divided by menuWidth in integer math, e.g.
			// closing from 300 with menuWidth 300 gives 1 ms and from 150 gives 0 ms. A menuWidth
			// of 0 skips the animation, so the division is never by zero.
			int duration = Math.max(Math.abs(endScroll),
					Math.abs(startScroll));
			ValueAnimator animator = ValueAnimator.ofInt(new int[]{startScroll, endScroll}).setDuration(duration / menuWidth);
			if (listener != null)
				animator.addListener(listener);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int scrollValue = ((Integer) animation.getAnimatedValue())
							.intValue();
					view.scrollTo(scrollValue, 0);
				}
			});
			animator.start();
		} else {
			view.scrollTo(endScroll, 0);
		}
	}

	/**
	 * 开始滚动
	 */
	private void settleSlide() {
		int curScrollX = slideItemView.getScrollX();
		// Opens when the scroll reaches snapThreshold and closes otherwise.
		if (curScrollX >= snapThreshold)
			openMenu();
		else if (Math.abs(curScrollX) >= snapThreshold)
			closeMenu();
		else
			closeMenu();
	}

	public void trackVelocity(MotionEvent ev) {
		// Obtained on first use and recycled on ACTION_UP in onTouchEvent.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	public void setOnSlideMenuListener(SlideMenuListener listener) {
		this.slideMenuListener = listener;
	}

	public interface SlideMenuListener {
		public int getRatio(View menuView, int position);
	}

}
