/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps the
 * highlight in step with the pager. setViewPager has to run before notifyDataSetChanged, which
 * reads the pager. It also makes this view the pager's page-change listener, replacing any
 * listener set on the pager directly. A tab tap only moves the pager; the highlighting then
 * arrives through onPageSelected and setCurrentItem.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evrevia.R;

/**
 * A scrollable row of tabs, one per page title of a ViewPager. Tapping a tab shows its page; the
 * selected page's tab is highlighted and scrolled into the middle. Page changes are passed on to
 * the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabLayout;

	private ViewPager viewPager;

	/**
	 * The outside listener gets every pager callback after this view's own handling, since the
	 * pager itself only reports to this view.
	 */
	private ViewPager.OnPageChangeListener listener;

	private int selectedIndex;

	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The child index equals the page index because tabs are added in page order and the
			// layout holds nothing else.
			int index = tabLayout.indexOfChild(view);
			viewPager.setCurrentItem(index);
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A WRAP_CONTENT width lets the row grow past the visible width, so the scroll view can
		// scroll it.
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void notifyDataSetChanged() {
		// Rebuilds every tab from scratch. Call it again after the adapter's count or titles
		// change.
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Converts 12 dp of side padding to pixels for this screen's density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(tabClickListener);
			tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Clamps the pager's page into the tab range. With no pages this gives 0, no tab exists at
		// that index, and nothing is scrolled.
		selectedIndex = Math.min(viewPager.getCurrentItem(), Math.max(count - 1, 0));
		setCurrentItem(selectedIndex);
	}

	private void setCurrentItem(int index) {
		selectedIndex = index;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTextColor(getResources().getColor(selected ? R.color.talk_home_top_green : R.color.talk_text_gray));
		}
		final View selectedTab = tabLayout.getChildAt(index);
		if (selectedTab != null) {
			// The scroll is posted so it runs after layout, when newly added tabs have real left
			// and width values.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. For example, with tab left 500, tab width 100 and view
					// width 400, it scrolls to 500 - 150 = 350. Targets before the start are
					// clamped by the scroll view.
					smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The highlight is updated before the outside listener is told, so that listener already
		// sees the new tab selected.
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
