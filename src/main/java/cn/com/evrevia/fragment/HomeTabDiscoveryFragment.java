/*
 * Builds the discovery tab from one POST request: a banner pager, a four-column service grid and a
 * three-column game grid. The response is kept in mFindPageRsp so the click handlers can look up
 * entries by grid position. Views are wired in initView only while the host activity reports tab 3
 * as current. Data is fetched by whichever of onCreateView or setUserVisibleHint finds the other's
 * flag already set. A Handler advances the banner every ten seconds while more than one ad is
 * shown. Sticky tab-change events, onResume and onPause bracket each visit for analytics timing.
 */
package cn.com.evrevia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.evrevia.CommonWebViewActivity;
import cn.com.evrevia.FindWebViewActivity;
import cn.com.evrevia.FlowRechargeActivity;
import cn.com.evrevia.FreeCardRechargeActivity;
import cn.com.evrevia.HomeTabActivity;
import cn.com.evrevia.R;
import cn.com.evrevia.RechargeTelephoneFareActivity;
import cn.com.evrevia.TaskSignInActivity;
import cn.com.evrevia.ThirdLoginActivity;
import cn.com.evrevia.adapter.DiscoveryAdsPagerAdapter;
import cn.com.evrevia.adapter.DiscoveryGameAdapter;
import cn.com.evrevia.adapter.DiscoveryLiveAdapter;
import cn.com.evrevia.httpitf.FindPageMsg;
import cn.com.evrevia.httpitf.FindPageReq;
import cn.com.evrevia.httpitf.FindPageRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.view.DiscoveryItemView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

//发现
public class HomeTabDiscoveryFragment extends Fragment {
    private final static String TAG = "HomeTabDiscoveryFragment";

    private HomeTabActivity mActivity;

    private View view;

    /**
     * Together these gate getServerData, so a fetch needs both a created view and a visible
     * fragment, in either order.
     */
    boolean isCreateView, mIsVisibleToUser;

    private ViewPager viewPager;

    private DiscoveryItemView viewService, viewGame;

    /**
     * Start of the current visit in milliseconds; 0 means no visit is being timed, so
     * reportMainGroupEvent reports nothing.
     */
    private long mMainGroupStart = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky registration still delivers the latest ViewPagerChangeEvent posted before this
        // fragment existed; onDestroy unregisters.
        EventHub.getInstance().getEventBus().registerSticky(this);
        // Any host other than HomeTabActivity makes this cast throw ClassCastException.
        mActivity = (HomeTabActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_discovery, container, false);
        initView();
        isCreateView = true;
        // Covers a visibility hint that arrived before the view existed.
        if (mIsVisibleToUser) {
            getServerData();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mIsVisibleToUser = isVisibleToUser;
        // Runs each time the fragment becomes visible after its view exists, so every return to
        // the tab fetches again.
        if (isCreateView && isVisibleToUser) {
            getServerData();
        }
    }

    private void initView() {
        // Nothing is wired unless tab 3 is current; a later tab-3 event calls this again, and each
        // call creates fresh adapters and listeners.
        if (mActivity.getCurrentTabIndex() == 3) {
            viewPager = (ViewPager) view.findViewById(R.id.vp_discovery_banner);
            adsPagerAdapter = new DiscoveryAdsPagerAdapter(getActivity());
            viewPager.setAdapter(adsPagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // Writes the shared position field, which the auto-scroll handler also
                    // overwrites from the pager's current item.
                    HomeTabDiscoveryFragment.this.position = position;

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            adsPagerAdapter.setItemClickListener(new DiscoveryAdsPagerAdapter.AdsItemClickListener() {
                @Override
                public void onImageItemClick(int postion, String url) {
                    // A banner entry with an empty url ignores the click.
                    if (!TextUtils.isEmpty(url)) {
                        Intent privisionIntent = new Intent(getActivity(), CommonWebViewActivity.class);
                        privisionIntent.putExtra("title", getString(R.string.discovery_web_title));
                        privisionIntent.putExtra("url", url);
                        Log.i("devlog", url);
                        startActivity(privisionIntent);
                    }
                }
            });

            viewService = (DiscoveryItemView) view.findViewById(R.id.view_discovery_service);
            viewService.setTvTitleTxt(getString(R.string.discovery_live_server));
            viewService.setTvRightTxt("");
            mliveServerAdapter = new DiscoveryLiveAdapter(getActivity());
            viewService.setGridViewNumColumns(4);
            viewService.setAdapter(mliveServerAdapter);
            viewService.setButtonItemClick(new DiscoveryItemView.ImageItemClickListener() {
                @Override
                public void onImageItemClick(int postion, String url) {
                    // Entries are looked up by grid position in the last response, so the
                    // adapter's list and mFindPageRsp.info must stay in the same order. An empty
                    // flag means a plain web link.
                    if (TextUtils.isEmpty(mFindPageRsp.info.get(postion).flag)) {
                        if (!TextUtils.isEmpty(mFindPageRsp.info.get(postion).url)) {
                            Intent privisionIntent = new Intent(getActivity(), FindWebViewActivity.class);
                            privisionIntent.putExtra("title", getString(R.string.discovery_web_title));
                            privisionIntent.putExtra("url", mFindPageRsp.info.get(postion).url);

                            startActivity(privisionIntent);
                        }
                    } else {
                        // The flag picks a native screen: 1 free-card recharge, 2 sign-in task, 3
                        // flow recharge, 4 phone-fare recharge; any other number falls back to the
                        // entry's url. A non-numeric flag makes parseInt throw
                        // NumberFormatException.
                        switch (Integer.parseInt(mFindPageRsp.info.get(postion).flag)) {
                            case 1:

                                AppUtils.startActivityWithData(getActivity(), FreeCardRechargeActivity.class);

                                break;
                            case 2:

                                // Without a session the user gets a toast and the login screen,
                                // with an extra naming the sign-in key, instead of the task
                                // screen.
                                if (!UserSession.getInstance().isLoggedIn()) {
                                    ToastUtil.show(getActivity(), getString(R.string.discovery_no_login));
                                    Intent intent = new Intent(getActivity(),
                                            ThirdLoginActivity.class);
                                    intent.putExtra("INTENT_TAG_KEY", "USER_SIGNIN_KEY");
                                    startActivity(intent);
                                } else {
                                    AppUtils.startActivityWithData(getActivity(), TaskSignInActivity.class);
                                }


                                break;

                            case 3:
                                AppUtils.startActivityWithData(getActivity(), FlowRechargeActivity.class);
                                break;
                            case 4:
                                AppUtils.startActivityWithData(getActivity(), RechargeTelephoneFareActivity.class);
                                break;
                            default:
                                if (!TextUtils.isEmpty(mFindPageRsp.info.get(postion).url)) {
                                    Intent privisionIntent = new Intent(getActivity(), FindWebViewActivity.class);
                                    privisionIntent.putExtra("title", getString(R.string.discovery_web_title));
                                    privisionIntent.putExtra("url", mFindPageRsp.info.get(postion).url);

                                    startActivity(privisionIntent);
                                }

                        }
                    }

                }
            });
            viewGame = (DiscoveryItemView) view.findViewById(R.id.view_discovery_game);
            viewGame.setTvTitleTxt(getString(R.string.discovery_game_server));
            viewGame.setTvRightTxt(getString(R.string.discovery_game_more));
            // The "more" link opens a fixed game page that does not come from the response.
            viewGame.rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent privisionIntent = new Intent(getActivity(), FindWebViewActivity.class);
                    privisionIntent.putExtra("title", getString(R.string.discovery_web_title));
                    privisionIntent.putExtra("url", "http://game.partner.example/h5/index?hgpv=hhs");
                    startActivity(privisionIntent);
                }
            });
            mGrameAdapter = new DiscoveryGameAdapter(getActivity());
            viewGame.setGridViewNumColumns(3);
            viewGame.setAdapter(mGrameAdapter);
            mGrameAdapter.setItemClickListener(new DiscoveryGameAdapter.GameItemClickListener() {

                @Override
                public void onImageItemClick(int postion, String url) {
                    Intent privisionIntent = new Intent(getActivity(), FindWebViewActivity.class);
                    privisionIntent.putExtra("title", getString(R.string.discovery_web_title));
                    // Looks the url up by position in the game list of the last response, not from
                    // the url argument.
                    privisionIntent.putExtra("url", mFindPageRsp.game.get(postion).url);
                    startActivity(privisionIntent);
                }
            });
        }

    }

    DiscoveryGameAdapter mGrameAdapter;
    DiscoveryLiveAdapter mliveServerAdapter;
    DiscoveryAdsPagerAdapter adsPagerAdapter;
    FindPageRsp mFindPageRsp;

    public void getServerData() {
        // Sends an empty FindPageReq; results arrive through the listener below.
        FindPageMsg msg = new FindPageMsg(getActivity(), HttpRequest.HttpMethod.POST, "http://api.service.example/client/Handle", new FindPageReq());
        msg.commitAsync(new ItfMsg.OnItfListener<FindPageRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(FindPageRsp findPageRsp, String s, boolean b) {
                // Stored before the views are filled so later grid clicks resolve against this
                // same response.
                mFindPageRsp = findPageRsp;
                // Each of the three sections is hidden when its list is empty and shown and filled
                // otherwise.
                if (findPageRsp.ads.size() > 0) {
                    viewPager.setVisibility(View.VISIBLE);
                    // The auto-scroll handler reads datas to find the last banner page.
                    datas = findPageRsp.ads;
                    adsPagerAdapter.setAds(findPageRsp.ads);
                    // Clearing pending messages first keeps a refetch from starting a second
                    // auto-scroll chain. Only two or more ads scroll, with the first step after 10
                    // 000 ms.
                    mHandlers.removeCallbacksAndMessages(null);
                    if (findPageRsp.ads.size() > 1) {
                        mHandlers.sendMessageDelayed(
                                new Message(), 10000);
                    }
                } else {
                    viewPager.setVisibility(View.GONE);
                }

                if (findPageRsp.info.size() > 0) {
                    viewService.setVisibility(View.VISIBLE);
                    mliveServerAdapter.setData(findPageRsp.info);
                } else {
                    viewService.setVisibility(View.GONE);
                }

                if (findPageRsp.game.size() > 0) {
                    viewGame.setVisibility(View.VISIBLE);
                    mGrameAdapter.setData(findPageRsp.game);
                } else {
                    viewGame.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int i, String s) {
                // On failure only a log line is written, and the views keep whatever they showed
                // before.
                Log.i("devlog", i + s);
            }
        });
    }

    /**
     * Shared by the page-change listener and the handler.
     */
    int position;
    List<FindPageRsp.Ads> datas = null;
    /**
     * Each message advances one page and posts the next 10 s later, so the chain runs until
     * removeCallbacksAndMessages. With 3 ads the page goes 0 to 1, 1 to 2, and 2, being size minus
     * 1, wraps to 0.
     */
    private Handler mHandlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            position = viewPager.getCurrentItem();
            if (position == datas.size() - 1) {
                position = 0;
                viewPager.setCurrentItem(position);
            } else {
                viewPager.setCurrentItem(++position);
            }
            mHandlers.sendMessageDelayed(new Message(), 10000);
        }
    };

    //处理底部切换事件
    public void onEventMainThread(EventHub.ViewPagerChangeEvent change) {
        Logger2.getInstance().debug("onEventMainThread :" + change);
        // Position 3 is this tab: it rebuilds the views if they exist and starts timing. Any other
        // position ends the current visit.
        if (change.position == 3) {
            if (view != null) {
                initView();
            }
            mMainGroupStart = DateUtil.currentTimeMillis();
            MobclickAgent.onPageStart(TAG);
        } else {
            reportMainGroupEvent();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment resumes with its activity even when another tab is shown, so timing starts
        // only when tab 3 is current.
        if (mActivity.getCurrentTabIndex() == 3) {
            mMainGroupStart = DateUtil.currentTimeMillis();
            MobclickAgent.onPageStart(TAG);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        reportMainGroupEvent();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the auto-scroll chain so no page changes are posted after destroy.
        mHandlers.removeCallbacksAndMessages(null);
        EventHub.getInstance().getEventBus().unregister(this);
    }

    private void reportMainGroupEvent() {
        // Both onPause and a tab switch call this, and resetting the start to 0 means only the
        // first reports. Duration is whole seconds truncated: a start 12 500 ms earlier gives 12.
        if (mMainGroupStart > 0) {
            int duration = (int) ((DateUtil.currentTimeMillis() - mMainGroupStart) / 1000);

            EventTracker.trackMainGroup(getActivity(), "MainDiscoveryPage", duration);
            EventTracker.trackMainPage(getActivity(), "MainDiscoveryPage", duration);
            mMainGroupStart = 0;
            MobclickAgent.onPageEnd(TAG);
        }
    }

}
