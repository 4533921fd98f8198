/*
 * Builds the screen shown after a call ends: the contact's name and avatar, a call-duration line
 * filled in by CallLogManager polling, a sponsor block, a six-item keyword grid, a short hot-news
 * list, an optional game download card and an optional banner. onCreate reads the intent extras
 * and takes the shared singleton managers before it wires each section, because every init method
 * uses fields set earlier in onCreate. Network and manager callbacks later refill the adapters'
 * backing lists in place and notify them. The fields scrollAtTop and lastAlpha connect the scroll
 * view, the sticky layout and the two title bars. The newsFromCache field decides whether fresh
 * news replaces what is already on screen.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.evrevia.adapter.BaiDuTopAdapter;
import cn.com.evrevia.adapter.ImageListAdapter;
import cn.com.evrevia.adapter.NewsListAdapter;
import cn.com.evrevia.account.HhsContactData;
import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.callog.CallsInfo;
import cn.com.evrevia.contact.ContactDetailInfo;
import cn.com.evrevia.httpitf.AdResourceRsp;
import cn.com.evrevia.httpitf.CallStatusLoopReq;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.NewsListMsg;
import cn.com.evrevia.httpitf.NewsListReq;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.model.BaiDuTopModel;
import cn.com.evrevia.model.http.NewsModel;
import cn.com.evrevia.service2.AdManager;
import cn.com.evrevia.service2.AdResourceManager;
import cn.com.evrevia.service2.BaiDuTopManager;
import cn.com.evrevia.service2.BitmapHelper;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.service2.GameDownloader;
import cn.com.evrevia.service2.NetworkMonitor;
import cn.com.evrevia.service2.NewsCache;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.ListViewUtil;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.util.PrefsUtil;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.view.StickyLayout;
import cn.com.evrevia.view.ToastPopup;
import cn.com.evrevia.view.XYScrollView;
import cn.com.evrevia.widget.LetterAvatarDrawable;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CallEndDetailActivity extends Base1Activity
{
    /**
     * Number of the other party, read from the NUMBER_KEY extra. It is passed as both arguments of
     * the contact lookup and as the callee in the status-poll request, and it is null if the extra
     * is absent.
     */
    private String contactNumber;

    /**
     * Name from NAME_KEY. It is used only when no stored contact matches the number.
     */
    private String contactName;

    /**
     * Start time from TIME_START_TAG, 0 when the extra is missing. It is handed to the call-status
     * loop.
     */
    private long callStartTime;

    /**
     * Tag from INTENT_TAG_KEY. onBackPressed compares it to decide whether to reopen the contact
     * detail screen.
     */
    private String intentTag;

    private ContactManager contactInfoManager;

    private AdResourceManager adResourceCache;

    private CallLogManager callStatusLoader;

    private List<BaiDuTopModel.BaiDuTopBean> baiduTopList;

    private BaiDuTopAdapter baiduTopAdapter;

    private List<NewsModel.NewsBean> newsList;

    private NewsListAdapter newsAdapter;

    /**
     * True while the scroll view is at its top. It starts true because no scroll event has fired
     * yet, and the sticky layout reads it on every touch decision.
     */
    private boolean scrollAtTop = true;

    /**
     * Previous alpha reported by the sticky layout. Each new value is compared with it to learn
     * the drag direction; it starts at 1.0.
     */
    private float lastAlpha = 1.0f;

    /**
     * Set once cached news has been shown. After that, network replies only update NewsCache and
     * never touch the visible list or the loading state.
     */
    private boolean newsFromCache = false;

    /**
     * First-run hint anchored on the feedback button. It is cleared right after it is shown, so
     * onDestroy only dismisses a hint that was created but never displayed.
     */
    private ToastPopup feedbackTip;

    /**
     * Call id and type, read in setupImmersiveTitle and passed unchanged to the feedback screen.
     */
    private String callId;

    private int callType;

    /**
     * Becomes true when the feedback screen returns RESULT_OK, and is sent along with every later
     * feedback launch.
     */
    private boolean feedbackCommitted;

    private GameDownloader appDownloadManager;

    /**
     * Drives the game card's progress bar and label. It is attached to GameDownloader in onResume
     * and startDownload, and detached in onPause.
     */
    private final GameDownloader.DownloadListener2 downloadCallback = new GameDownloader.DownloadListener2()
    {
        @Override
        public void onStart3()
        {
            // Resets the bar to a 0–100 scale so later progress values are percentages.
            gameDownProgress.setMax(100);
            gameDownProgress.setProgress(0);
            gameDownText.setText("0%");
            // Background 0 removes the framed button look while a percentage is shown.
            gameDownText.setBackgroundResource(0);

        }

        @Override
        public void onSuccess3(File apkFile)
        {
            // On success the label switches to install, and the package installer is launched
            // right away with the downloaded file.
            gameDownText.setText("安装");
            gameDownText.setBackgroundResource(R.drawable.shape_frame_green_white);
            AppUtils.installApk(mInstance, apkFile.getAbsolutePath());
        }

        @Override
        public void onProgress(long total, long current)
        {
            // Cast to float before dividing, since long division would give 0 until the download
            // completes. For example, 512 of 2048 bytes gives 0.25 × 100 = 25.
            int progress = (int) (((float) current / total) * 100);
            gameDownProgress.setProgress(progress);
            gameDownText.setText(progress + "%");
            gameDownText.setBackgroundResource(0);
        }

        @Override
        public void onFailure2(int errorCode, String msg)
        {
            // Shows the error code and message, then restores the download label and the framed
            // button.
            ToastUtil.show(mInstance, "下载失败：code:" + errorCode + "  msg:" + msg);
            gameDownText.setText("下载");
            gameDownText.setBackgroundResource(R.drawable.shape_frame_green_white);
            // Re-enabling makes the next tap on the label start a new download instead of
            // cancelling one.
            appDownloadManager.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_end_detail_activity);
        // Fade-in for this screen, with none_animation for the outgoing one.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.none_animation);

        // Must run before setupImmersiveTitle and every init method, since they all dereference
        // @ViewInject fields. It also binds onViewClick through @OnClick.
        ViewUtils.inject(this);
        setupImmersiveTitle();

        // Extras are read before the sections are built because initSponsorInfo and loadCallDetail
        // use the name, number and start time.
        intentTag = getIntent().getStringExtra("INTENT_TAG_KEY");
        contactName = getIntent().getStringExtra("NAME_KEY");
        contactNumber = getIntent().getStringExtra("NUMBER_KEY");
        callStartTime = getIntent().getLongExtra("TIME_START_TAG", 0);

        // Managers are fetched before the init calls below, which use them without null checks.
        contactInfoManager = ContactManager.getInstance();
        adResourceCache = AdResourceManager.getInstance();
        callStatusLoader = CallLogManager.getInstance();
        appDownloadManager = GameDownloader.getInstance();

        initScrollAndSticky();
        animateIndicator();

        initSponsorInfo();
        initBaiduTop();
        initNewsHot();

        // Starts polling for the call's outcome. The duration text arrives later and is posted to
        // the UI thread.
        loadCallDetail();

        checkNetwork();
        setupGameCard();

        // This is the same channel switch that, in updateNewsHot, inserts an ad placeholder row at
        // the top of the news list.
        if (ChannelConfig.isGdtAdCallendDetailShow(mInstance))
        {
            AdManager.showBanner(this);
        }
    }

    @ViewInject(R.id.mGameLayout)
    private ViewGroup gameLayout;

    @ViewInject(R.id.mGameDownProgress)
    private ProgressBar gameDownProgress;

    @ViewInject(R.id.mGameDownText)
    private TextView gameDownText;

    @ViewInject(R.id.mGameIcon)
    private ImageView gameIcon;

    @ViewInject(R.id.mTitlebarLayout)
    private View titlebarLayout;

    @ViewInject(R.id.mGameTitle)
    private TextView gameTitle;

    @ViewInject(R.id.mGameDescription)
    private TextView gameDescription;

    @Override
    protected void onPause()
    {
        super.onPause();
        // Detaching here stops download callbacks from updating this screen's views while it is in
        // the background; onResume reattaches the callback.
        appDownloadManager.setListener(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The card's state is rebuilt from GameDownloader on every resume, because progress may
        // have changed while the listener was detached.
        if (appDownloadManager.isGameShown())
        {
            appDownloadManager.setListener(downloadCallback);

            if (appDownloadManager.isDownloadFinished())
            {
                gameDownText.setText("安装");
                gameDownText.setBackgroundResource(R.drawable.shape_frame_green_white);
            } else
            {
                // A manager that is still enabled and reports downloading is shown as paused, with
                // its last known percentage. For example, 300 of 1200 bytes sets the bar to 25.
                if (appDownloadManager.isEnabled() && appDownloadManager.isDownloading())
                {
                    int progress = (int) (((float) appDownloadManager.getDownloadedSize() / appDownloadManager.getTotalSize()) * 100);
                    gameDownProgress.setProgress(progress);
                    gameDownText.setText("暂停中");
                    gameDownText.setBackgroundResource(0);
                }
            }
        }
    }

    private void setupGameCard()
    {
        // The card is shown only when GameDownloader says so. All wiring below is skipped
        // otherwise.
        gameLayout.setVisibility(appDownloadManager.isGameShown() ? View.VISIBLE : View.GONE);
        if (appDownloadManager.isGameShown())
        {
            String icon = appDownloadManager.getIconUrl();
            // A remote icon is loaded through the shared bitmap utility when a URL exists;
            // otherwise a bundled resource is used.
            if (!EmptyUtils.isEmpty(icon))
            {
                BitmapHelper.getInstance().getBitmapUtils().display(gameIcon, icon);
            } else
            {
                gameIcon.setImageResource(appDownloadManager.getIconRes());
            }
            gameTitle.setText(appDownloadManager.getTitle());
            gameDescription.setText(appDownloadManager.getDescription());

            if (appDownloadManager.isDownloadFinished())
            {
                gameDownText.setText("安装");
                gameDownText.setBackgroundResource(R.drawable.shape_frame_green_white);
            }

            // One listener serves the card, the label and the progress bar, and it tells them
            // apart by identity.
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only the label and the whole card act here. A tap on the progress bar
                    // matches neither branch.
                    if (v == gameDownText)
                    {
                        if (appDownloadManager.isDownloadFinished())
                        {
                            gameDownText.setText("安装");
                            gameDownText.setBackgroundResource(R.drawable.shape_frame_green_white);
                            AppUtils.installApk(mInstance, appDownloadManager.getFinishPath());
                            EventTracker.trackGameDownload(mInstance, "ClickInstall");
                        } else
                        {
                            // The enabled flag means "a tap starts the download". Enabled starts
                            // the download and then flips the flag to false; disabled cancels,
                            // shows the paused label, then flips the flag back to true.
                            if (appDownloadManager.isEnabled())
                            {
                                appDownloadManager.startDownload(downloadCallback);
                                EventTracker.trackGameDownload(mInstance, "ClickButton");
                            } else
                            {
                                appDownloadManager.cancelDownload();
                                gameDownText.setText("暂停中");
                            }
                            // Flips after either branch, so successive taps alternate between
                            // start and cancel.
                            appDownloadManager.setEnabled(!appDownloadManager.isEnabled());
                        }
                    } else if (v == gameLayout)
                    {
                        // A tap anywhere else on the card opens the game's detail page in the game
                        // web view with reload set.
                        Intent intent = new Intent(mInstance, GameWebViewActivity.class);
                        intent.putExtra("title", appDownloadManager.getTitle());
                        intent.putExtra("url", appDownloadManager.getDetailUrl());
                        intent.putExtra("reload", true);
                        startActivity(intent);
                        EventTracker.trackGameDownload(mInstance, "ClickDetail");
                    }
                }
            };

            gameLayout.setOnClickListener(listener);
            gameDownText.setOnClickListener(listener);
            gameDownProgress.setOnClickListener(listener);
        }
    }

    private void animateIndicator()
    {
        // Waits for the first layout so getHeight returns a real value. The listener removes
        // itself, so the animation runs once.
        indicateImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                indicateImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The indicator starts pushed down by its own height plus 10dp and slides up to
                // 10dp. For example, at density 2 with a 40px height, it moves from 60px to 20px.
                int startY = AppUtils.dipToPx(CallEndDetailActivity.this, 10);
                int endY = startY + indicateImage.getHeight();
                com.nineoldandroids.view.ViewHelper.setTranslationY(indicateImage, endY);
                AnimationHelper.animateY(indicateImage, endY, startY, 600, 1000, new AccelerateDecelerateInterpolator(),
                        new AnimationHelper.AnimatorEndListener()
                        {
                            @Override
                            public void onAnimEnd(com.nineoldandroids.animation.Animator animation)
                            {
                                // Hidden after the slide ends, so it appears only once each time
                                // the screen opens.
                                indicateImage.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    private void checkNetwork()
    {
        if (!NetworkMonitor.getInstance().isNetConnected())
        {
            ToastUtil.show(this, "网络不可用");
        }
    }

    private void setupImmersiveTitle()
    {
        // Only in immersive mode does the title bar take the taller v19 height and pin its buttons
        // to the bottom and right edges.
        if (PermissionSettingsUtil.isPermissionSupported() && mUseImmerse)
        {
            titlebarLayout.getLayoutParams().height =
                    (int) (getResources().getDimension(R.dimen.title2_top_height_v19));
            titlebarLayout.requestLayout();

            ((RelativeLayout.LayoutParams) backText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) feedbackText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) feedbackText.getLayoutParams()).addRule(RelativeLayout
                    .ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) feedbackText.getLayoutParams()).bottomMargin = AppUtils.dipToPx(this, 4);

            ((RelativeLayout.LayoutParams) backText2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // Read here rather than in onCreate. They are only needed later, by the feedback button.
        callId = getIntent().getStringExtra("CALL_ID_KEY");
        callType = getIntent().getIntExtra("CALL_TYPE_KEY", 0);

        // The flag is written before the hint shows, so the hint is offered at most once even if
        // the screen closes before it appears.
        if (!PrefsUtil.getBoolean(this, "IS_CALL_FEEDBACK_TOAST", false))
        {
            PrefsUtil.putBoolean(this, "IS_CALL_FEEDBACK_TOAST", true);

            feedbackTip = new ToastPopup(this, feedbackText);

            // Shown only after the title bar has been laid out, so the anchor view has a position.
            // The listener removes itself before showing the hint.
            titlebarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    titlebarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    feedbackTip.show();
                    feedbackTip = null;
                }
            });
        }
    }

    @ViewInject(R.id.mBaiduTopLoading)
    private View baiduTopLoading;

    @ViewInject(R.id.mBaiduTopReadMoreLayout)
    private View baiduTopReadMoreLayout;

    @ViewInject(R.id.mNewsHotLoading)
    private View newsHotLoadingView;

    @ViewInject(R.id.mNewsHotReadMoreLayout)
    private View newsHotReadMoreLayout;

    /**
     * true shows the spinner and hides the grid and its read-more text; false does the reverse.
     */
    private void showBaiduTop(boolean show)
    {
        baiduTopLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        baiduTopReadMore.setVisibility(show ? View.GONE : View.VISIBLE);
        baiduTopGridView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Same loading switch for the news section.
     */
    private void showNewsHot(boolean show)
    {
        newsHotLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        newsHotReadMore.setVisibility(show ? View.GONE : View.VISIBLE);
        newsHotListView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @ViewInject(R.id.mTitlebarLayout2)
    private View titlebarLayout2;

    @ViewInject(R.id.mBackText)
    private TextView backText;

    @ViewInject(R.id.mBackText2)
    private TextView backText2;

    @ViewInject(R.id.mFeedbackText)
    private TextView feedbackText;

    @ViewInject(R.id.mTitlebarLine)
    private View titlebarLine;

    @ViewInject(R.id.stickyLayout)
    private StickyLayout stickyLayout;

    @ViewInject(R.id.mScrollView)
    private XYScrollView scrollView;

    private void initScrollAndSticky()
    {
        ListViewUtil.initScrollView(scrollView);

        stickyLayout.setOnGiveUpTouchEventListener(new StickyLayout.OnGiveUpTouchEventListener()
        {
            @Override
            public boolean giveUpTouchEvent(MotionEvent event)
            {
                // Answers with scrollAtTop, so whether the sticky layout gives up a touch depends
                // on the inner scroll view sitting at its top.
                return scrollAtTop;
            }
        });

        stickyLayout.setOnStickyScrollListener(new StickyLayout.OnStickyScrollListener()
        {
            @Override
            public void onStickyScroll(float alpha)
            {
                Logger2.getInstance().debug("alpha:" + alpha);
                titlebarLayout2.setVisibility(View.VISIBLE);
                // The second title bar fades in as alpha falls; for example, alpha 0.3 gives it
                // 0.7 opacity. Its divider line shows only once alpha reaches 0 or below.
                com.nineoldandroids.view.ViewHelper.setAlpha(titlebarLayout2, 1 - alpha);
                titlebarLine.setVisibility(alpha <= 0 ? View.VISIBLE : View.GONE);

                // The sign of the change gives the direction. Falling alpha swaps in backText2,
                // rising alpha restores backText and the feedback button, and an equal value
                // changes nothing.
                if ((alpha - lastAlpha) < 0)
                {
                    backText.setVisibility(View.GONE);
                    feedbackText.setVisibility(View.GONE);
                    backText2.setVisibility(View.VISIBLE);
                } else if ((alpha - lastAlpha) > 0)
                {
                    backText2.setVisibility(View.GONE);
                    backText.setVisibility(View.VISIBLE);
                    feedbackText.setVisibility(View.VISIBLE);
                }

                lastAlpha = alpha;
            }
        });

        scrollView.setOnScrollChangedListener(new XYScrollView.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt)
            {
                // Any offset of 0 or below counts as the top, so negative offsets are included.
                scrollAtTop = t <= 0;
            }
        });
    }

    private void initNewsHot()
    {
        Logger2.getInstance().info("initNewsHot 111");
        // Shared by the more text and the read-more row. The row navigates only once loading is
        // hidden, while the more text always opens the news tab.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v != newsHotReadMoreLayout || newsHotLoadingView.getVisibility() != View.VISIBLE)
                {
                    Intent intent = new Intent(CallEndDetailActivity.this, HomeTabActivity.class);
                    intent.putExtra("source", "news");
                    startActivity(intent);
                    EventTracker.trackCallDetailTopic(CallEndDetailActivity.this, "TodayTopic");
                }
            }
        };
        Logger2.getInstance().info("initNewsHot 222");
        // Mirrors the press state onto the more text so the whole row looks pressed. Returning
        // false lets the click listener still fire.
        newsHotReadMoreLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent moitonEvent)
            {
                if (moitonEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    newsHotMore.setPressed(true);
                } else if (moitonEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    newsHotMore.setPressed(false);
                }
                return false;
            }
        });
        Logger2.getInstance().info("initNewsHot 333");
        newsHotMore.setOnClickListener(listener);
        newsHotReadMoreLayout.setOnClickListener(listener);

        // newsList is the adapter's backing list, so it is edited in place and never replaced.
        newsList = new ArrayList<>();
        newsAdapter = new NewsListAdapter(CallEndDetailActivity.this, R.layout.adapter_news2, newsList);
        newsHotListView.setAdapter(newsAdapter);
        Logger2.getInstance().info("initNewsHot 444");
        newsHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes newsList directly, including the placeholder at index 0 when
                // the ad row is enabled.
                NewsModel.NewsBean newsBean = newsList.get(position);
                NewsListAdapter.NewsViewHolder viewHolder = (NewsListAdapter.NewsViewHolder) view.getTag();
                // An ad row with a bound ad object forwards the click to that object. Every other
                // row opens news detail by its aid.
                if (viewHolder != null && newsAdapter.isAdItem(newsBean) && viewHolder.boundAd != null)
                {
                    ((NativeADDataRef) viewHolder.boundAd).onClicked(view);
                } else
                {
                    AppUtils.startActivityWithData(CallEndDetailActivity.this, NewsDetailActivity.class, newsBean.aid);
                    EventTracker.trackCallDetailTopic(CallEndDetailActivity.this, "TodayTopic");
                }
            }
        });

        // Cached topics are shown at once and set newsFromCache, which stops the request below
        // from replacing them.
        List<NewsModel.NewsBean> list = NewsCache.getInstance().getTodayTopicList();
        if (!EmptyUtils.isEmpty(list))
        {
            updateNewsHot(list);
            showNewsHot(false);
            newsFromCache = true;
        }

        // Cutoff in seconds, five minutes before now. For example, a current time of 1,000,000,000
        // ms gives (1,000,000,000 − 300,000) / 1000 = 999,700. The fallback request reuses this
        // value.
        long currentTime = (DateUtil.currentTimeMillis() - 5 * 60 * 1000) / 1000;
        NewsListMsg msg = new NewsListMsg(mInstance, com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://c.news.example/Handle",
                new NewsListReq("0", currentTime, -1));
        msg.commitAsync(new ItfMsg.OnItfListener<NewsModel>()
                            {
                                @Override
                                public void onStart()
                                {
                                    // Shows the spinner only if nothing from the cache is on
                                    // screen.
                                    if (!newsFromCache)
                                    {
                                        showNewsHot(true);
                                    }
                                }

                                @Override
                                public void onSuccess(NewsModel rsp, String raw, boolean fromCache)
                                {
                                    // A reply with fewer than ten items is too short. A non-empty
                                    // short list is still cached, then loadNewsFallback fetches
                                    // more to append. For example, 7 items are cached and trigger
                                    // the fallback, while 12 items are shown (trimmed to 8) and
                                    // cached.
                                    if (rsp == null || EmptyUtils.isEmpty(rsp.data) || rsp.data.size() < 10)
                                    {
                                        if (rsp != null && !EmptyUtils.isEmpty(rsp.data))
                                        {
                                            NewsCache.getInstance().setTodayTopicList(rsp.data);
                                        }
                                        loadNewsFallback(currentTime);
                                        return;
                                    }

                                    if (!newsFromCache)
                                    {
                                        updateNewsHot(rsp.data);
                                        showNewsHot(false);
                                    }

                                    // Cached even when the visible list came from the cache, so
                                    // the next open starts from the newer list.
                                    NewsCache.getInstance().setTodayTopicList(rsp.data);
                                }

                                @Override
                                public void onFailure(int errorCode, String msg)
                                {
                                    if (!newsFromCache)
                                    {
                                        // On failure the spinner is hidden only when the cache did
                                        // not already fill the section.
                                        showNewsHot(false);
                                    }
                                }
                            }
        );
    }

    // Requests news older than the given time when the recent list is too short
    private void loadNewsFallback(long currentTime)
    {
        // Same endpoint, but the cutoff moves to the third argument and -1 to the second, the
        // reverse of the first request.
        NewsListMsg msg = new NewsListMsg(mInstance, com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://c.news.example/Handle",
                new NewsListReq("0", -1, currentTime));
        msg.commitAsync(new ItfMsg.OnItfListener<NewsModel>()
                            {
                                @Override
                                public void onStart()
                                {
                                    if (!newsFromCache)
                                    {
                                        showNewsHot(true);
                                    }
                                }

                                @Override
                                public void onSuccess(NewsModel rsp, String raw, boolean fromCache)
                                {
                                    // An empty reply returns without touching the cache or the
                                    // views.
                                    if (rsp == null || EmptyUtils.isEmpty(rsp.data))
                                    {
                                        return;
                                    }

                                    // Appended to whatever the first request cached. The list
                                    // shown next is therefore the merged cache, not just this
                                    // reply.
                                    NewsCache.getInstance().addTodayTopics(rsp.data);

                                    if (!newsFromCache)
                                    {
                                        updateNewsHot(NewsCache.getInstance().getTodayTopicList());
                                        showNewsHot(false);
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String msg)
                                {
                                    if (!newsFromCache)
                                    {
                                        showNewsHot(false);
                                    }
                                }
                            }
        );
    }

    private void updateNewsHot(List<NewsModel.NewsBean> list)
    {
        // Keeps at most eight stories. For example, 12 in becomes the first 8 via subList, a view
        // over the caller's list that addAll then copies into newsList.
        if (!EmptyUtils.isEmpty(list) && list.size() > 8)
        {
            list = list.subList(0, 8);
        }
        newsList.clear();
        // With the ad switch on, a placeholder row goes first, so 8 stories become 9 rows and
        // every story position shifts by one.
        if (ChannelConfig.isGdtAdCallendDetailShow(mInstance))
            newsList.add(newsAdapter.createPlaceholderItem());
        newsList.addAll(list);
        newsAdapter.notifyDataSetChanged();
        // Runs after the adapter is notified, so the height is computed from the new row set.
        ListViewUtil.setListViewHeightBasedOnChildren(newsHotListView);
    }

    @ViewInject(R.id.activity_home_head_linear)
    private View headLinear;

    @ViewInject(R.id.activity_home_middle_linear)
    private View middleLinear;

    @ViewInject(R.id.mInfoPhotoImage)
    private ImageView infoPhotoImage;

    @ViewInject(R.id.mInfoNameText)
    private TextView infoNameText;

    @ViewInject(R.id.mInfoCallTimeText)
    private TextView infoCallTimeText;

    @ViewInject(R.id.mInfoSponsorLayout)
    private View sponsorLayout;

    @ViewInject(R.id.mInfoSponsorNameText)
    private TextView sponsorNameText;

    @ViewInject(R.id.mInfoSponsorLinkText)
    private TextView sponsorLinkText;

    @ViewInject(R.id.mSponsorAdlistView)
    private ListView sponsorAdListView;

    @ViewInject(R.id.mBaiduTopTime)
    private TextView baiduTopTime;

    @ViewInject(R.id.mBaiduTopRefresh)
    private TextView baiduTopRefresh;

    @ViewInject(R.id.mBaiduTopRefreshImage)
    private ImageView baiduTopRefreshImage;

    @ViewInject(R.id.mIndicateImage)
    private ImageView indicateImage;

    @ViewInject(R.id.mBaiduTopGridView)
    private GridView baiduTopGridView;

    @ViewInject(R.id.mBaiduTopReadMore)
    private TextView baiduTopReadMore;

    @ViewInject(R.id.mNewsHotMore)
    private TextView newsHotMore;

    @ViewInject(R.id.mNewsHotListView)
    private ListView newsHotListView;

    @ViewInject(R.id.mNewsHotReadMore)
    private TextView newsHotReadMore;

    private void initBaiduTop()
    {
        // After the first layout, sets the middle section's top margin to the head's measured
        // height so it starts right below the head. For example, a 300px head gives a 300px
        // margin. This runs once.
        middleLinear.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                middleLinear.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int topMargin2 = headLinear.getHeight();
                ((RelativeLayout.LayoutParams) middleLinear.getLayoutParams()).topMargin = topMargin2;
                middleLinear.requestLayout();
            }
        });

        final BaiDuTopManager manager = BaiDuTopManager.getInstance();
        // The position is reset before any takeTopItems call on this screen.
        manager.resetPosition();
        baiduTopTime.setText("更新于 " + manager.getDisplayText());
        baiduTopList = new ArrayList<>();
        baiduTopAdapter = new BaiDuTopAdapter(CallEndDetailActivity.this, R.layout.adapter_callend_detail_grid,
                baiduTopList);
        baiduTopGridView.setAdapter(baiduTopAdapter);

        baiduTopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                BaiDuTopModel.BaiDuTopBean baiDuTopBean = baiduTopList.get(position);

                // Each grid item opens its detailurl in the news web view, titled with its word.
                Intent privisionIntent = new Intent(CallEndDetailActivity.this, NewsWebViewActivity.class);
                privisionIntent.putExtra("title", baiDuTopBean.word);
                privisionIntent.putExtra("url", baiDuTopBean.detailurl);
                startActivity(privisionIntent);

                // The keyword is recorded first, then the grid is redrawn so the adapter can
                // reflect it.
                BaiDuTopManager.getInstance().addKeyword(baiDuTopBean.word);
                baiduTopAdapter.notifyDataSetChanged();
                EventTracker.trackCallDetailTopic(CallEndDetailActivity.this, "BaiduTopic");
            }
        });
        // The spinner is shown before fetching. The callback keeps it visible if the returned list
        // is empty.
        showBaiduTop(true);
        manager.fetchTopList(new BaiDuTopManager.TopListListener()
        {
            @Override
            public void onTopListLoaded()
            {
                // Any exception while refilling is caught and printed, so the screen keeps its
                // previous state instead of crashing.
                try
                {
                    baiduTopList.clear();
                    // Takes up to six items from the manager.
                    baiduTopList.addAll(manager.takeTopItems(6));
                    baiduTopAdapter.notifyDataSetChanged();
                    showBaiduTop(EmptyUtils.isEmpty(baiduTopList));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Refresh calls takeTopItems(6) again without refetching, and spins the icon
                // through 360 degrees.
                if (v == baiduTopRefresh || v == baiduTopRefreshImage)
                {
                    baiduTopList.clear();
                    baiduTopList.addAll(manager.takeTopItems(6));
                    baiduTopAdapter.notifyDataSetChanged();
                    AnimationHelper.rotate(baiduTopRefreshImage, 0, 360, 400);
                    EventTracker.trackCallDetailTopic(CallEndDetailActivity.this, "BaiduTopic");
                }
            }
        };

        baiduTopRefresh.setOnClickListener(listener);
        baiduTopRefreshImage.setOnClickListener(listener);
        // Same pressed-state mirroring as the news read-more row.
        baiduTopReadMoreLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent moitonEvent)
            {
                if (moitonEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    baiduTopReadMore.setPressed(true);
                } else if (moitonEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    baiduTopReadMore.setPressed(false);
                }
                return false;
            }
        });
        baiduTopReadMoreLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignored while loading; otherwise opens a fixed page in the news web view.
                if (baiduTopLoading.getVisibility() != View.VISIBLE)
                {
                    Intent privisionIntent = new Intent(CallEndDetailActivity.this, NewsWebViewActivity.class);
                    privisionIntent.putExtra("title", "http://top.baidu.com/?from=1010888r");
                    privisionIntent.putExtra("url", "http://top.baidu.com/?from=1010888r");
                    startActivity(privisionIntent);
                    EventTracker.trackCallDetailTopic(CallEndDetailActivity.this, "BaiduTopic");
                }
            }
        });
    }

    private void initSponsorInfo()
    {
        // Looks up the contact by number for both arguments. When nothing matches, a
        // ContactDetailInfo built from the intent name and number is used instead.
        final ContactDetailInfo contactInfo = contactInfoManager.getContactDetail(contactNumber, contactNumber);
        final AdResourceRsp adResourceModel = adResourceCache.getAdResource();

        ContactDetailInfo contactDetailInfo = contactInfo;
        if (contactDetailInfo == null)
        {
            contactDetailInfo = new ContactDetailInfo(this, contactName, contactNumber);
        }
        // Name and avatar are set only when structuredName exists; otherwise the layout defaults
        // remain.
        if (contactDetailInfo != null && contactDetailInfo.structuredName != null)
        {
            if (contactDetailInfo.photo != null)
            {
                // The avatar is drawn only when a photo is recorded. It uses the photo looked up
                // by display name, at size 240.
                LetterAvatarDrawable drawable = new LetterAvatarDrawable(this,
                        contactInfoManager.getContactPhoto(contactDetailInfo.structuredName.displayName), 240);
                Bitmap bitmap = drawable.getBitmap();
                infoPhotoImage.setImageBitmap(bitmap);
            }
            // An empty display name falls back to the number.
            infoNameText.setText(EmptyUtils.isEmpty(contactDetailInfo.structuredName.displayName) ? contactNumber :
                    contactDetailInfo.structuredName.displayName);
        }

        if (adResourceModel != null && adResourceModel.info != null)
        {
            Logger2.getInstance().debug("mInfoSponsorLayout visiable");
            // The sponsor name and link appear only when third_ads is set.
            if (!EmptyUtils.isEmpty(adResourceModel.info.third_ads))
            {
                sponsorLayout.setVisibility(View.VISIBLE);
                sponsorNameText.setVisibility(View.VISIBLE);
                sponsorLinkText.setVisibility(View.VISIBLE);
                sponsorNameText.setText(adResourceModel.info.third_ads);
            }
            // The list holds at most one image path. It is made visible only when a path exists,
            // but the adapter is set either way.
            List<String> list = new ArrayList<>();
            String adPath = adResourceCache.getCallEndDetailAdImagePath();
            if (!EmptyUtils.isEmpty(adPath))
            {
                list.add(adPath);
                sponsorAdListView.setVisibility(View.VISIBLE);
            }

            ImageListAdapter adapter = new ImageListAdapter(this, R.layout.call_end_detail_ad_list_item, list);
            sponsorAdListView.setAdapter(adapter);
            sponsorAdListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // A click opens third_ads2_url, which also serves as the title, and does
                    // nothing when that URL is empty.
                    if (!EmptyUtils.isEmpty(adResourceModel.info.third_ads2_url))
                    {
                        Intent privateIntent = new Intent(CallEndDetailActivity.this, CommonWebViewActivity.class);
                        privateIntent.putExtra("title", adResourceModel.info.third_ads2_url);
                        privateIntent.putExtra("url", adResourceModel.info.third_ads2_url);
                        privateIntent.putExtra("reload", true);
                        startActivity(privateIntent);
                    }
                }
            });
        }
    }

    private void loadCallDetail()
    {
        // Without user info nothing is polled, and the time text keeps its layout value.
        UserInfoRsp infoRsp = UserSession.getInstance().getUserInfo();

        if (infoRsp != null && infoRsp.info != null)
        {
            CallStatusLoopReq request = new CallStatusLoopReq(infoRsp.info.area_code, infoRsp.info.phone,
                    contactNumber);
            // Each result is posted with runOnUiThread before the text view is touched, so the
            // callbacks may arrive on any thread.
            callStatusLoader.startStatusLoop(request, callStartTime, new CallLogManager.CallLogRefreshListener()
            {
                @Override
                public void onStart2()
                {
                }

                @Override
                public void onSuccess2(final CallsInfo callsInfo)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A null result or a negative duration is shown as not connected. A
                            // duration of 0 counts as connected and is formatted as a zero time.
                            if (callsInfo != null && callsInfo.duration >= 0)
                            {
                                String callTimeDesc = AppUtils.formatDuration(callsInfo.duration, false);
                                infoCallTimeText.setText(getString(R.string.tal_call_end_detail_call_time_format, callTimeDesc));
                            } else
                            {
                                infoCallTimeText.setText("未接通");
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The error message is shown as it is.
                            infoCallTimeText.setText(errorMsg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Bound by ViewUtils.inject; each branch matches the clicked view by identity.
     */
    @OnClick({R.id.mBackText, R.id.mBackText2, R.id.mFeedbackText, R.id.mInfoSponsorLinkText})
    public void onViewClick(View v)
    {
        if (v == sponsorLinkText)
        {
            // The ad resource is read again at click time, so it reflects the cache at that
            // moment.
            AdResourceRsp adResourceModel = adResourceCache.getAdResource();
            if (adResourceModel != null && adResourceModel.info != null && !EmptyUtils.isEmpty(adResourceModel.info.third_ads_url))
            {
                Intent privateIntent = new Intent(this, CommonWebViewActivity.class);
                privateIntent.putExtra("title", adResourceModel.info.third_ads_url);
                privateIntent.putExtra("url", adResourceModel.info.third_ads_url);
                privateIntent.putExtra("reload", true);
                startActivity(privateIntent);
            }
            return;
        }

        if (v == backText || v == backText2)
        {
            // Both back buttons share onBackPressed, including its contact-screen return.
            onBackPressed();
            return;
        }

        if (v == feedbackText)
        {
            Intent intent = new Intent(this, CallFeedbackActivity.class);
            intent.putExtra("CALL_ID_KEY", callId);
            intent.putExtra("CALL_TYPE_KEY", callType);
            intent.putExtra("IS_COMMIT_KEY", feedbackCommitted);
            // Request code 10 is the one onActivityResult checks.
            startActivityForResult(intent, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result for that request marks feedback as committed; any other result leaves
        // the flag unchanged.
        if (requestCode == 10 && resultCode == RESULT_OK)
        {
            feedbackCommitted = true;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Only the contact-detail tag reopens the contact screen, using the name and number from
        // HhsContactManager rather than this screen's extras. Without contact data the screen just
        // finishes.
        if (!EmptyUtils.isEmpty(intentTag) && intentTag.equals("EXT_CONTACT_DETAIL_CALL_TAG"))
        {
            HhsContactData contactData = HhsContactManager.getInstance().getContactData();
            if (contactData != null)
            {
                Intent intent = new Intent(this, ContactDetailActicity.class);
                intent.putExtra("INTENT_TAG_KEY", intentTag);
                intent.putExtra("NAME_KEY", contactData.name);
                intent.putExtra("NUMBER_KEY", contactData.number);
                startActivity(intent);
            }
        }

        // Finishes in every case.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Non-null only when the hint was created but its layout callback never fired.
        if (feedbackTip != null)
        {
            feedbackTip.dismiss();
        }
        super.onDestroy();
    }
}
