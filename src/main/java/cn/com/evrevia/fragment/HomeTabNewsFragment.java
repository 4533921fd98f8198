/*
 * Hosts the news tab: a ViewPager of category pages built from a shared static title list, a
 * TabPageIndicator above it, and a drop-down grid of the same titles for jumping straight to a
 * page. The pager is built lazily. This happens in onCreateView when the host activity already
 * shows tab index 2, or later when an EventBus ViewPagerChangeEvent for position 2 arrives. Page
 * changes are broadcast as NewsTitleEvent posts. Two separate timers measure time spent on tab 2.
 * One is reported as main-group and main-page events alongside Umeng page tracking, the other as a
 * topic duration; each starts on entering the tab and is flushed on leaving it, and also on pause
 * or destroy respectively.
 */
package cn.com.evrevia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.evrevia.HomeTabActivity;
import cn.com.evrevia.R;
import cn.com.evrevia.adapter.NewsTabPagerAdapter;
import cn.com.evrevia.adapter.TabTitleAdapter;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.view.TabPageIndicator;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeTabNewsFragment extends Fragment {
	@ViewInject(R.id.mViewPager)
	private ViewPager mViewPager;
	@ViewInject(R.id.mPageIndicator)
	private TabPageIndicator mPageIndicator;

	@ViewInject(R.id.mTitleMoreImage)
	private View mTitleMoreImage;
	@ViewInject(R.id.mTitleExpandedLayout)
	private View mTitleExpandedLayout;
	@ViewInject(R.id.mTitleExpandedImage)
	private View mTitleExpandedImage;

	private TabTitleAdapter mNewsTitleGridAdapter;
	@ViewInject(R.id.mGridView)
	private GridView mGridView;
	private NewsTabPagerAdapter mNewsFragmentAdapter;
	/**
	 * Static, so the titles and their isSelect flags outlive any one fragment instance; this code
	 * treats pager index i and grid position i as mNewsTitles.get(i).
	 */
	public static List<NewsTitle> mNewsTitles = new ArrayList<NewsTitle>();
	private HomeTabActivity mActivity;
	private static final String TAG = "HomeTabNewsFragment";

	/**
	 * One category entry: cid is its id string, name its label, and isSelect marks the grid cell
	 * highlighted when the grid is opened.
	 */
	public static class NewsTitle implements Serializable {
		private static final long serialVersionUID = 1L;
		public String cid;
		public String name;
		public boolean isSelect;

		public NewsTitle(String cid, String name) {
			this.cid = cid;
			this.name = name;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sticky registration delivers the latest sticky event of a subscribed type at once,
		// before the views are injected, which is why onEventMainThread checks mViewPager for null
		// before building.
		EventHub.getInstance().getEventBus().registerSticky(this);
		mActivity = (HomeTabActivity) getActivity();
		// Clears highlights left by an earlier instance, since the list is static.
		clearNewsTitlesSelect();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the main-group timer only if the news tab is the one showing; otherwise the event
		// handler starts it when the tab is shown.
		if (mActivity.getCurrentTabIndex() == 2) {
			mMainGroupStart = DateUtil.currentTimeMillis();
			MobclickAgent.onPageStart(TAG);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		reportMainGroupEvent();
	}

	private long mMainGroupStart = 0;

	private void reportMainGroupEvent() {
		// A start of 0 means no timer is running. Example: start at 10,000 ms and end at 75,500 ms
		// gives 65,500 / 1000 = 65 seconds, truncated.
		if (mMainGroupStart > 0) {
			int duration = (int) ((DateUtil.currentTimeMillis() - mMainGroupStart) / 1000);
			EventTracker.trackMainGroup(getActivity(), "MainTopicPage", duration);
			EventTracker.trackMainPage(getActivity(), "MainTopicPage", duration);
			// Cleared so a later onPause or tab switch does not report the same span again.
			mMainGroupStart = 0;

			MobclickAgent.onPageEnd(TAG);
		}
	}

	private void clearNewsTitlesSelect() {
		for (NewsTitle title : mNewsTitles) {
			title.isSelect = false;
		}
	}

	static {
		// Insertion order is the page order of both the indicator and the grid.
		mNewsTitles.add(new NewsTitle("0", "推荐"));
		mNewsTitles.add(new NewsTitle("29", "热点"));
		mNewsTitles.add(new NewsTitle("2", "社会"));
		mNewsTitles.add(new NewsTitle("3", "娱乐"));
		mNewsTitles.add(new NewsTitle("5", "军事"));
		mNewsTitles.add(new NewsTitle("8", "汽车"));
		mNewsTitles.add(new NewsTitle("10", "时尚"));
		mNewsTitles.add(new NewsTitle("6", "科技"));
		mNewsTitles.add(new NewsTitle("7", "财经"));
		mNewsTitles.add(new NewsTitle("12", "健康"));
		mNewsTitles.add(new NewsTitle("4", "体育"));
		mNewsTitles.add(new NewsTitle("9", "房产"));
		mNewsTitles.add(new NewsTitle("27", "段子"));
		mNewsTitles.add(new NewsTitle("26", "趣味"));
		mNewsTitles.add(new NewsTitle("15", "国际"));
		mNewsTitles.add(new NewsTitle("18", "历史"));
		mNewsTitles.add(new NewsTitle("16", "游戏"));
		mNewsTitles.add(new NewsTitle("22", "减肥"));
		mNewsTitles.add(new NewsTitle("-1", "榜单"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventHub.getInstance().getEventBus().unregister(this);

		// Flushes the topic timer if the fragment is destroyed while tab 2 is still being timed.
		topicDuraionEvent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 加载布局
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		// 初始化注解控件
		ViewUtils.inject(this, view);

		// Building is deferred while another tab shows; the adapter stays null so the event
		// handler can build it on the first visit.
		if (mActivity.getCurrentTabIndex() == 2) {
			initView();
		}

		return view;
	}

	private void initView() {
		// Child fragment manager, so the page fragments are nested inside this fragment.
		mNewsFragmentAdapter = new NewsTabPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mNewsFragmentAdapter);
		// A limit equal to the title count (19 here) keeps every category page alive once created,
		// so swiping back does not rebuild pages.
		mViewPager.setOffscreenPageLimit(mNewsTitles.size());
		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the new page index and is used directly as an index into mNewsTitles.
				EventHub.NewsTitleEvent event = new EventHub.NewsTitleEvent(mNewsTitles.get(arg0));
				EventHub.getInstance().getEventBus().post(event);
			}
		});

		mNewsTitleGridAdapter = new TabTitleAdapter(getActivity(), R.layout.adapter_news_title_grid, mNewsTitles);
		mGridView.setAdapter(mNewsTitleGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is the page index; the grid is hidden first, then the pager
				// jumps.
				hideTitleExpandedView();
				mViewPager.setCurrentItem(position);
			}
		});
	}

	@OnClick({ R.id.mTitleMoreImage, R.id.mTitleExpandedLayout, R.id.mTitleExpandedImage })
	public void onViewClick(View v) {
		if (v == mTitleMoreImage) {
			showTitleExpandedView();
		} else if (v == mTitleExpandedImage) {
			hideTitleExpandedView();
		} else if (v == mTitleExpandedLayout) {
			hideTitleExpandedView();
		}
	}

	private void showTitleExpandedView() {
		mTitleExpandedLayout.setVisibility(View.VISIBLE);
		// Moves the highlight: the title marked at the last opening is cleared and the current
		// page's title is marked. mLastSelect starts at 0.
		mNewsTitles.get(mLastSelect).isSelect = false;
		mNewsTitles.get(mViewPager.getCurrentItem()).isSelect = true;
		mNewsTitleGridAdapter.notifyDataSetChanged();
		mLastSelect = mViewPager.getCurrentItem();
		// Fades the backdrop from transparent to half-opaque black over 200 ms while the grid
		// slides down.
		AnimationHelper.animateBackgroundColor(mTitleExpandedLayout, 200, 0x00000000, 0x7F000000);
		AnimationHelper.slideInFromTop(mGridView, 200); // 动画进入
	}

	private void hideTitleExpandedView() {
		// The layout goes GONE only when the slide-out ends, so the grid stays visible for the
		// whole 200 ms animation.
		AnimationHelper.slideOutToTop(mGridView, 200, new AnimationHelper.AnimationEndListener() {
			@Override
			public void onAnimEnd(Animation animation) {
				mTitleExpandedLayout.setVisibility(View.GONE);
			}
		});
		AnimationHelper.animateBackgroundColor(mTitleExpandedLayout, 200, 0x7F000000, 0x00000000, null);
	}

	private int mLastSelect = 0;

	public void onEventMainThread(EventHub.ViewPagerChangeEvent change) {
		Logger2.getInstance().log("change:" + change);
		// Position 2 is treated as the news tab. On each arrival the pager is built if still
		// missing, and a sticky NewsTitleEvent for the first title is posted so subscribers
		// registering later also get it.
		if (change.position == 2) {
			// Needs injected views and no adapter yet, so the build happens once.
			if (mViewPager != null && mNewsFragmentAdapter == null) {
				initView();
			}

			EventHub.NewsTitleEvent event = new EventHub.NewsTitleEvent(mNewsTitles.get(0));
			EventHub.getInstance().getEventBus().postSticky(event);
		}

		if (change.position == 2) {
			// Unlike the topic timer, this start time is reset on every position-2 event.
			mMainGroupStart = DateUtil.currentTimeMillis();
			MobclickAgent.onPageStart(TAG);
		} else {
			reportMainGroupEvent();
		}

		reportTopicDuration(change.position);
	}

	private long mTopicLastDuration = 0;
	private int mTopicLastIndex = -1;

	private void reportTopicDuration(int pos) {

		if (pos == 2) {
			// Only the first position-2 event after leaving starts the topic timer; repeats keep
			// the original start.
			if (mTopicLastIndex != 2) {
				mTopicLastIndex = 2;
				mTopicLastDuration = DateUtil.currentTimeMillis();
			}
		} else {
			topicDuraionEvent();
		}

	}

	private void topicDuraionEvent() {
		// mTopicLastIndex acts as the running flag, 2 while timing and -1 otherwise, so leaving
		// twice or destroying after leaving reports once.
		if (mTopicLastIndex == 2) {
			mTopicLastIndex = -1;
			int duration = (int) ((DateUtil.currentTimeMillis() - mTopicLastDuration) / 1000);

			EventTracker.trackTopicDuration(getActivity(), duration);
		}

	}

}
