/*
 * Shows one news channel as a pull-to-refresh list with load-more, fetching items over HTTP and
 * keeping them in a list shared through NewsCache under the channel id. onCreate reads the channel
 * from the arguments and restores the saved time cursors. onCreateView builds the views and wires
 * the refresh and load-more handlers. A sticky channel-change event starts the first automatic
 * refresh when the list is empty. Ordinary channels page by time: refresh asks for items newer
 * than mMaxTime and puts them at the top, while load-more asks for items older than mMinTime and
 * appends them. The rank channel instead shows a two-tab header, pages by page number, and keeps
 * each tab's items so switching tabs can redraw without a request.
 */
package cn.com.evrevia.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrevia.HomeTabActivity;
import cn.com.evrevia.NewsDetailActivity;
import cn.com.evrevia.R;
import cn.com.evrevia.adapter.NewsListAdapter;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.NewsListMsg;
import cn.com.evrevia.httpitf.NewsListReq;
import cn.com.evrevia.httpitf.NewsRankListReq;
import cn.com.evrevia.model.http.NewsModel;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.NewsCache;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.ToastUtil;

import com.lidroid.xutils.http.client.HttpRequest;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeTabNewsChildFragment extends Fragment {

    private static final String TAG = "HomeTabNewsChildFragment";

    protected PtrClassicFrameLayout egPtrFrame;
    protected LoadMoreListViewContainer egLoadMoreContainer;
    protected ListView egListView;
    protected TextView mTipsText;
    protected NewsListAdapter mNewsListAdapter;
    protected List<NewsModel.NewsBean> mNewsBeanList;

    protected HomeTabNewsFragment.NewsTitle mNewsTitle;

    /**
     * Both cursors are in seconds, since the fallbacks in the start methods divide milliseconds by
     * 1000. Both are saved in NewsCache under the channel id plus "MaxTime" or "MinTime", so they
     * survive recreation of this fragment.
     */
    protected long mMaxTime;    //下拉刷新请求的最大时间
    protected long mMinTime;    //请求更多数据时的最小时间
    protected boolean mHasMore; //是否还有更多数据
    protected boolean mEmptyResult;
    protected boolean mIsInit;
    /**
     * Set only by startRefreshData and set back to null when that request fails, which stops
     * onUIRefreshComplete from showing a stale count.
     */
    private NewsModel  mPullNewsModel; //下拉刷新的数据
    private TopSellingHeader mTopSellingHeader;

    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for building requests and reading string resources inside the async callbacks.
        mActivity = getActivity();

        // The arguments must carry a Serializable under "NewsTitle"; the two cache lookups below
        // dereference its cid immediately.
        mNewsTitle =(HomeTabNewsFragment.NewsTitle) getArguments().getSerializable("NewsTitle");
        //取出更新时间
        mMaxTime = NewsCache.getInstance().getUpdateTime(mNewsTitle.cid + "MaxTime");
        mMinTime = NewsCache.getInstance().getUpdateTime(mNewsTitle.cid + "MinTime");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_child, container, false);
        initView(view);
        // Sticky registration delivers a NewsTitleEvent that was posted before this view existed.
        // It is paired with the unregister in onDestroyView.
        EventHub.getInstance().getEventBus().registerSticky(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventHub.getInstance().getEventBus().unregister(this);
    }

    private void initView(View view) {
        egPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.mPtrFrame);
        egLoadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.mLoadMoreContainer);
        egListView = (ListView) view.findViewById(R.id.mListView);

        mTipsText = (TextView) view.findViewById(R.id.mTipsText);
        // The header is added before setAdapter, so in the rank channel list position 0 is the
        // header and item positions are shifted by one.
        if(isTopSelling()){
            mTopSellingHeader = new TopSellingHeader(this.getActivity());
            egListView.addHeaderView(mTopSellingHeader.mRootView, null, true);
        }

        // This list object is the one held in the cache, so added items survive view recreation. A
        // fresh empty list is stored back so that later addAll calls also land in the cache.
        mNewsBeanList = NewsCache.getInstance().getNewsList(mNewsTitle.cid);
        if (mNewsBeanList == null) {
            mNewsBeanList = new ArrayList<NewsModel.NewsBean>();
            NewsCache.getInstance().putNewsList(mNewsTitle.cid, mNewsBeanList);
        }

        mNewsListAdapter = new NewsListAdapter(getActivity(), R.layout.adapter_news2, mNewsBeanList);
        mNewsListAdapter.setRank(isTopSelling());

        // setAdapter also installs the refresh and load-more handlers through initPtrFlmView.
        setAutoLoadMore(true);
        setAdapter(mNewsListAdapter);

        egListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the click position to a list index and ignores the header row. Example: in
                // the rank channel, tapping position 3 needs at least 3 items and reads index 2;
                // in other channels it needs 4 items and reads index 3.
                if ((!EmptyUtils.isEmpty(mNewsBeanList) && mNewsBeanList.size() >= (isTopSelling() ? position : position + 1))
                        && !(isTopSelling() && position == 0)) {
                    // clearKeys followed by addKey below leaves only the opened article's aid as a
                    // key.
                    NewsCache.getInstance().clearKeys();
                    NewsModel.NewsBean newsBean = mNewsBeanList.get(isTopSelling() ? position-1 : position);
                    NewsListAdapter.NewsViewHolder holder = (NewsListAdapter.NewsViewHolder) view.getTag();
                    // A placeholder ad row that has a bound ad reports the click to that ad object
                    // instead of opening the detail screen.
                    if (holder != null && mNewsListAdapter.isAdItem(newsBean)
                            && holder.boundAd != null) {
                        NativeADDataRef ad = (NativeADDataRef) holder.boundAd;
                        ad.onClicked(view);
                    } else {
                        //进入新闻详情
                        AppUtils.startActivityWithData(getActivity(), NewsDetailActivity.class, new Serializable[]{newsBean.aid, "HOME_NEWS_TAG"});
                        // Marks the item as read, then notifies the adapter so the row redraws in
                        // its read state.
                        NewsCache.getInstance().markRead(newsBean.aid);
                        NewsCache.getInstance().addKey(newsBean.aid);
                        mNewsListAdapter.notifyDataSetChanged();
                        // Enables the bottom menu's next button only when hosted by
                        // HomeTabActivity.
                        if (getActivity() instanceof HomeTabActivity) {
                            ((HomeTabActivity) getActivity()).bottomMenu.newsNextView.setEnabled(true);
                        }
                    }
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        initPtrFlmView();
        egListView.setAdapter(adapter);
    }

    private boolean isTopSelling() {
        // The rank channel is recognized only by its display name, which drives the header, the
        // click offset and the choice of request.
        return mNewsTitle.name.equals("榜单");
    }

    private void initPtrFlmView() {
        // The refresh header stays at least 1000 ms. With pull-to-refresh off, refresh starts on
        // release instead of as soon as the pull threshold is crossed.
        egPtrFrame.setLoadingMinTime(1000);
        egPtrFrame.setPullToRefresh(false);
        egPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, egListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clears the current tab's cached items and resets its page to 0.
                // startLoadRankData then sees page 0 and replaces the displayed list.
                if (isTopSelling()) {
                    if (mTopSellingHeader.mCurrIndex == 0) {
                        mTopSellingHeader.mHotList.clear();
                        mTopSellingHeader.mHotPage = 0;
                    }
                    else {
                        mTopSellingHeader.mRecommendList.clear();
                        mTopSellingHeader.mRecommendPage = 0;
                    }
                    //都进行下拉刷新时，清空数据
                    startRefreshRankData(mTopSellingHeader.mCurrIndex);
                } else {
                    startRefreshData();
                }
            }
        });

        egLoadMoreContainer.useDefaultHeader();
        egLoadMoreContainer.setLoadMoreHandler(new in.srain.cube.views.loadmore.LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load-more in the rank channel reuses the tab's current page counter without any
                // reset.
                if (isTopSelling()) {
                    startRefreshRankData(mTopSellingHeader.mCurrIndex);
                } else {
                    startLoadMoreData();
                }
            }
        });

        egPtrFrame.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                mNewsListAdapter.notifyDataSetChanged();
                // A tip is shown only after a time-based refresh that returned a model and when
                // the list holds more than six items. A total_number of 0 or less shows the
                // no-more text; otherwise the count is formatted into the resource string.
                if (mPullNewsModel != null && mNewsBeanList.size() > 6) {
                    if (mPullNewsModel.total_number <= 0) {
                        showTips("没有更多话题了，请休息一下");
                    } else {
                        showTips(mActivity.getString(R.string.tal_news_loaded_num, mPullNewsModel.total_number));
                    }
                }
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, in.srain.cube.views.ptr.indicator.PtrIndicator ptrIndicator) {

            }
        });
    }
    protected  void startLoadMoreData() {
        //第一次加载或者首次进入应用时
        if (mMinTime <= 0) {
            // Falls back to one hour ago, computed as the current millis minus 3,600,000 and then
            // divided by 1000.
            mMinTime = (DateUtil.currentTimeMillis() - 60 * 60 * 1000) / 1000;
        }
        // Sets only the min-time slot of the request and passes -1 in the max-time slot.
        NewsListMsg msg = new NewsListMsg(mActivity, HttpRequest.HttpMethod.POST, "http://api.news.example/Handle", new NewsListReq(mNewsTitle.cid, -1, mMinTime));
        msg.commitAsync(new ItfMsg.OnItfListener<NewsModel>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(NewsModel newsModel, String rawString, boolean useCache) {
                if (newsModel.total_number > 0 && !EmptyUtils.isEmpty(newsModel.data)) {
                    // Subtracting 1 moves the cursor just below the oldest returned item. Example:
                    // a mintime of 5000 makes the next request use 4999.
                    mMinTime = newsModel.mintime - 1;
                    NewsCache.getInstance().putUpdateTime(mNewsTitle.cid + "MinTime", mMinTime);
                    if (ChannelConfig.isGdtAdTopicShow(mActivity)) {
                        // With more than five items, one placeholder goes in at index 4 and one is
                        // always appended. Example: 10 items become 12, with placeholders at
                        // indexes 4 and 11. With five or fewer items, only the trailing
                        // placeholder is added.
                        if (newsModel.data.size() > 5) {
                            newsModel.data.add(4, mNewsListAdapter.createPlaceholderItem());
                        }
                        newsModel.data.add(mNewsListAdapter.createPlaceholderItem());
                    }
                    mNewsBeanList.addAll(newsModel.data);
                    mNewsListAdapter.notifyDataSetChanged();
                    // The first argument is whether the batch was empty; the second keeps
                    // load-more enabled.
                    egLoadMoreContainer.loadMoreFinish(EmptyUtils.isEmpty(newsModel.data), true);
                } else {
                    // An empty result still finishes loading with more data allowed, so scrolling
                    // can try again.
                    ToastUtil.showToast(getActivity(), "没有更多话题了，请休息一下");
                    egLoadMoreContainer.loadMoreFinish(EmptyUtils.isEmpty(newsModel.data), true);
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                ToastUtil.showToast(getActivity(), "网络请求失败");
                // A failure is reported as an empty load but still allows more, so the user can
                // retry.
                egLoadMoreContainer.loadMoreFinish(true, true);
            }
        });
    }


    protected void startRefreshData() {
        //第一次加载或者首次进入应用时
        if (mMaxTime <= 0) {
            mMaxTime = (DateUtil.currentTimeMillis() - 60 * 60 * 1000) / 1000;
        }
        NewsListMsg msg = new NewsListMsg(mActivity, HttpRequest.HttpMethod.POST, "http://api.news.example/Handle", new NewsListReq(mNewsTitle.cid, mMaxTime, -1));
        msg.commitAsync(new ItfMsg.OnItfListener<NewsModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(NewsModel newsModel, String rawString, boolean useCache) {
                // Stored before any checks so onUIRefreshComplete can read total_number, even when
                // it is 0.
                mPullNewsModel = newsModel;
                if (newsModel.total_number > 0 && !EmptyUtils.isEmpty(newsModel.data)) {
                    //保存最大时间
                    mMaxTime = newsModel.maxtime + 1;
                    NewsCache.getInstance().putUpdateTime(mNewsTitle.cid + "MaxTime", mMaxTime);

                    // On the first refresh the min cursor is seeded from this batch, so load-more
                    // continues right below it.
                    if (mMinTime <= 0) {
                        mMinTime = newsModel.mintime - 1;
                        NewsCache.getInstance().putUpdateTime(mNewsTitle.cid + "MinTime", mMinTime);
                    }

                    //按渠道配置添加广告数据
                    if (ChannelConfig.isGdtAdTopicShow(mActivity)) {
                        if (newsModel.data.size() > 5) {
                            newsModel.data.add(4, mNewsListAdapter.createPlaceholderItem());
                        }
                        newsModel.data.add(mNewsListAdapter.createPlaceholderItem());
                    }
                    // Inserting at index 0 keeps the newest items on top of older cached ones.
                    mNewsBeanList.addAll(0, newsModel.data);
                    egPtrFrame.refreshComplete();
                    // With fewer than six items the screen is topped up straight away with older
                    // items.
                    if (mNewsBeanList.size() < 6) {
                        startLoadMoreData();
                    } else {
                        egLoadMoreContainer.loadMoreFinish(EmptyUtils.isEmpty(newsModel.data), true);
                    }


                } else {
                    // When nothing new arrives, older items are still requested so an empty
                    // channel gets content.
                    egPtrFrame.refreshComplete();
                    startLoadMoreData();
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                ToastUtil.showToast(getActivity(), "网络连接失败，请检查网络");
                // Clearing the model stops onUIRefreshComplete from showing a count for this
                // failed refresh.
                mPullNewsModel = null;
                egPtrFrame.refreshComplete();
            }
        });
    }

    public void setAutoLoadMore(boolean isAuto) {
        this.egLoadMoreContainer.setAutoLoadMore(isAuto);
    }

    public void startFirstLoading() {
        // Posted with a 150 ms delay on the frame's queue. autoRefresh(true) shows the header and
        // goes through onRefreshBegin like a manual pull.
        egPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                egPtrFrame.autoRefresh(true);
            }
        }, 150);
    }

    /**
     * The tip fades in over 200 ms and hiddenTips is scheduled 1000 ms later.
     */
    public void showTips(String text) {
        mTipsText.setVisibility(View.VISIBLE);
        mTipsText.setText(text);
        AnimationHelper.fadeInView(mTipsText, 200);
        mTipsText.postDelayed(new Runnable() {
            @Override
            public void run() {
                hiddenTips();
            }
        }, 1000);
    }

    public void hiddenTips() {
        // The view is set to GONE only after the fade-out ends, so the animation stays visible.
        AnimationHelper.fadeOutView(mTipsText, 200, 0, new AnimationHelper.AnimationEndListener() {
            @Override
            public void onAnimEnd(Animation animation) {
                mTipsText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Every registered child receives each event. The child whose cid matches loads its first page
     * if empty and reports a page start; the others report a page end.
     */
    public void onEventMainThread(EventHub.NewsTitleEvent change) {
        if (mNewsTitle != null) {
            if (change.title.cid.equals(mNewsTitle.cid) && EmptyUtils.isEmpty(mNewsBeanList)) {
                startFirstLoading();
            }
            if (change.title.cid.equals(mNewsTitle.cid)) {
                MobclickAgent.onPageStart("HomeTabNewsChildFragment" + mNewsTitle.name);
            }else {
                MobclickAgent.onPageEnd("HomeTabNewsChildFragment" + mNewsTitle.name);
            }
        }
    }

    /**
     * Two-tab header for the rank channel, with index 0 for the hot tab and 1 for the recommend
     * tab. Each tab keeps its own accumulated items and next page number, read and updated by the
     * outer refresh and load methods.
     */
    private class TopSellingHeader implements View.OnClickListener {
        public View mRootView;
        public TextView mHotText, mRecommendText;
        public int mCurrIndex, mHotPage = 0, mRecommendPage = 0;
        private List<NewsModel.NewsBean> mHotList, mRecommendList;

        public TopSellingHeader(Context c) {
            mRootView = View.inflate(c, R.layout.top_selling_header, null);
            mHotText = (TextView) mRootView.findViewById(R.id.mHotText);
            mRecommendText = (TextView) mRootView.findViewById(R.id.mRecommendText);
            mHotList = new ArrayList<>();
            mRecommendList = new ArrayList<>();
            mHotText.setOnClickListener(this);
            mRecommendText.setOnClickListener(this);
        }

        /**
         * Changes only the selection index and the tab colors; it does not load any data.
         */
        public void setSelect(int index) {
            mCurrIndex = index;
            if (index == 0) {
                mHotText.setBackgroundColor(Color.parseColor("#fa8c13"));
                mHotText.setTextColor(Color.parseColor("#ffffff"));
                mRecommendText.setBackgroundResource(0);
                mRecommendText.setTextColor(Color.parseColor("#000000"));
            } else {
                mHotText.setBackgroundResource(0);
                mHotText.setTextColor(Color.parseColor("#000000"));
                mRecommendText.setBackgroundColor(Color.parseColor("#fa8c13"));
                mRecommendText.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        @Override
        public void onClick(View v) {
            // A tab with cached items copies them into the shared list and finishes loading with
            // more allowed. An empty tab triggers autoRefresh, which clears that tab and loads
            // page 0 through onRefreshBegin.
            if (v == mHotText) {
                setSelect(0);
                if (!EmptyUtils.isEmpty(mHotList)) {
                    mNewsBeanList.clear();
                    mNewsBeanList.addAll(mHotList);
                    mNewsListAdapter.notifyDataSetChanged();
                    egLoadMoreContainer.loadMoreFinish(false, true);
                } else {
                    egPtrFrame.autoRefresh(true);
                }
            }
            else {
                setSelect(1);
                if (!EmptyUtils.isEmpty(mRecommendList)) {
                    mNewsBeanList.clear();
                    mNewsBeanList.addAll(mRecommendList);
                    mNewsListAdapter.notifyDataSetChanged();
                    egLoadMoreContainer.loadMoreFinish(false, true);
                } else {
                    egPtrFrame.autoRefresh(true);
                }
            }
        }
    }

    /**
     * Picks the page counter of the requested tab; any index other than 0 uses the recommend
     * counter.
     */
    public void startRefreshRankData(int rankId) {
        int page;
        if (rankId == 0)
            page = mTopSellingHeader.mHotPage;
        else
            page = mTopSellingHeader.mRecommendPage;
        startLoadRankData(rankId, page);
    }

    public void startLoadRankData(final int rankId, final int page) {

        NewsListMsg msg = new NewsListMsg(mActivity, HttpRequest.HttpMethod.POST, "http://api.news.example/Handle", new NewsRankListReq(rankId, page));
        msg.commitAsync(new ItfMsg.OnItfListener<NewsModel>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(NewsModel newsModel, String rawString, boolean useCache) {

                // An is_last of 0 means more pages follow, so the tab's page counter advances and
                // its cache grows. On the last page neither is updated, but the returned data is
                // still shown below.
                if (newsModel.is_last == 0) {
                    if (rankId == 0) {//热点
                        mTopSellingHeader.mHotPage++;
                        if (!EmptyUtils.isEmpty(newsModel.data)){
                            mTopSellingHeader.mHotList.addAll(newsModel.data);
                        }
                    } else {
                        mTopSellingHeader.mRecommendPage++;
                        if (!EmptyUtils.isEmpty(newsModel.data)){
                            mTopSellingHeader.mRecommendList.addAll(newsModel.data);
                        }
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "到底啦，没有更多话题了");
                }

                // A page-0 request replaces the displayed list, while later pages append to it.
                if (page <= 0 && !EmptyUtils.isEmpty(mNewsBeanList)) {
                    mNewsBeanList.clear();
                }
                if (!EmptyUtils.isEmpty(newsModel.data)){
                    mNewsBeanList.addAll(newsModel.data);
                }

                egPtrFrame.refreshComplete();
                // Load-more stays enabled only while is_last is 0.
                egLoadMoreContainer.loadMoreFinish(EmptyUtils.isEmpty(newsModel.data), newsModel.is_last == 0);
            }

            @Override
            public void onFailure(int error, String msg) {
                ToastUtil.showToast(getActivity(), msg);
                // If the failing tab has no cached items, its first page failed, so the displayed
                // list is cleared instead of showing the other tab's items.
                if ((EmptyUtils.isEmpty(mTopSellingHeader.mHotList) && rankId == 0)
                        || (EmptyUtils.isEmpty(mTopSellingHeader.mRecommendList) && rankId == 1)) {//第一页失败要清空
                    mNewsBeanList.clear();
                }
                egPtrFrame.refreshComplete();
                egLoadMoreContainer.loadMoreFinish(true, true);
            }
        });
    }
}
