/*
 * Runs the app's main screen: a four-page ViewPager with matching radio-button tabs, a bottom
 * action bar and a set of launch checks that decide whether the screen may open at all. onCreate,
 * and again InitDataTask on a background thread, check preference flags, ROM type, login state and
 * splash-ad availability; on any hit they post a message to handler, which starts the redirect
 * activity and finishes this one. Otherwise prepareHeaderAndSdk builds the header holders and
 * calls initViews, which wires the tabs, pager and fragments and opens the page named by source.
 * The radio-button listener and PageChangeListener keep tab and page in step, and every page
 * change is posted to EventHub's bus. The initialized flag gates the per-resume work: badges,
 * analytics, permission checks and the sign-in view.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrevia.adapter.FragmentListPagerAdapter;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.callback.ActionCallback;
import cn.com.evrevia.callback.KeyUpListener;
import cn.com.evrevia.fragment.HomeTabCallFragment;
import cn.com.evrevia.fragment.HomeTabContactFragment;
import cn.com.evrevia.fragment.HomeTabDiscoveryFragment;
import cn.com.evrevia.fragment.HomeTabGameFragment;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.httpitf.UserSignInfoMsg;
import cn.com.evrevia.httpitf.UserSignInfoReq;
import cn.com.evrevia.httpitf.UserSignInfoRsp;
import cn.com.evrevia.service2.AdManagerHolder;
import cn.com.evrevia.service2.AdResourceManager;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.service2.NewsCache;
import cn.com.evrevia.service2.OnlineConfigHelper;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.service2.VideoListManager;
import cn.com.evrevia.service3.LocationHelper;
import cn.com.evrevia.service3.VersionChecker;
import cn.com.evrevia.receiver.SystemKeyReceiver;
import cn.com.evrevia.service.TelephonyService;
import cn.com.evrevia.util.AppInitializer;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.util.PrefsUtil;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.RomUtil;
import cn.com.evrevia.util.StoppableThread;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.util.UpdateChecker;
import cn.com.evrevia.view.BadgeView;
import cn.com.evrevia.view.XYViewPager;
import cn.com.evrevia.viewholder.BottomNewsHolder;
import cn.com.evrevia.viewholder.HeaderBarHolder;
import cn.com.evrevia.viewholder.HomeSearchAnimator;
import cn.com.evrevia.viewholder.SearchEditHolder;
import cn.com.evrevia.viewholder.SiginViewHolder;
import cn.com.evrevia.yzx.ConnectionService;
import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.update.UmengUpdateAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the ActionCallback that shows or hides the search bar, and as a system-key
 * listener whose callback does nothing.
 */
public final class HomeTabActivity extends Base1Activity implements View.OnClickListener, ActionCallback, SystemKeyReceiver.KeyListener {
    protected HeaderBarHolder headerBar;
    /**
     * Number taken from a tel: URI in a DIAL or VIEW intent, with the four-character "tel:" prefix
     * removed by openPageFromSource.
     */
    public String callNumber = null;
    /**
     * Page selector read from the intent's "source" extra, or set from a shortcut action: "call"
     * or empty opens page 0, "contact" page 1, "news" page 2, "game" page 3. An empty value also
     * turns on the launch checks in onCreate and InitDataTask.
     */
    public String source;
    private java.lang.String action = "";
    public XYViewPager viewPager;
    private RelativeLayout rootLayout;
    /**
     * Filled in initViews in page order, so list index equals ViewPager index; the news badge and
     * the tab listener both rely on index 2 being the news tab.
     */
    private List<RadioButton> tabButtons = new ArrayList();
    private View dialToolbar;
    private ImageButton meButton;
    private ImageButton searchButton;
    private SiginViewHolder signInHolder;
    private BadgeView meBadge;
    private BadgeView newsBadge;

    private FragmentListPagerAdapter pagerAdapter;

    private HomeTabCallFragment callFragment;
    private HomeTabContactFragment contactFragment;
    private HomeTabGameFragment gameFragment;
    private HomeTabDiscoveryFragment discoveryFragment;
    private RelativeLayout bottomRoot;
    private View bottomLinear;
    private View normalLayout, newsLayout;
    private TextView bottomText;
    private ImageView bottomIcon;

    public BottomNewsHolder bottomMenu;
    /**
     * Height of bottomRoot in pixels, captured once by a global-layout listener; it stays 0 until
     * the first layout pass, and until then onPageScrolled moves nothing.
     */
    private int bottomRootHeight;

    private UserSession userSession;
    private CallLogManager callManager;
    private HomeSearchAnimator bottomBarHolder;
    private SearchEditHolder titleHolder;

    private AdResourceManager splashManager;

    /**
     * Makes the four RadioButtons behave as one group and drives the pager. Only the check event
     * matters: the loop unchecks every other button, and for the checked one it selects the page
     * at the same index.
     */
    private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                int size = tabButtons.size();
                for (int index = 0; index < size; index++) {
                    RadioButton tmpButton = tabButtons.get(index);
                    if (tmpButton != buttonView) {
                        tmpButton.setChecked(false);
                    } else {
                        // Selecting the news tab clears the first-visit flag, so updateNewsBadge
                        // hides the news dot and it stays hidden on later launches.
                        if (index == 2) {
                            PrefsUtil2.putBoolean("NEWS_FIRSTKEY", false);
                            updateNewsBadge();
                        }
                        // When onPageSelected checks the button for a page the user swiped to,
                        // this call selects the page that is already current.
                        viewPager.setCurrentItem(index, true);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Logger2.getInstance().info("HomeTabActivity onCreate start:" + getIntent());
        setContentView(R.layout.activity_hometab);

        source = "";
        // source is first set to "" and then overwritten, so it is null when the extra is absent;
        // EmptyUtils.isEmpty treats null and empty the same in the checks below.
        source = getIntent().getStringExtra("source");
        userSession = UserSession.getInstance();
        callManager = CallLogManager.getInstance();
        splashManager = AdResourceManager.getInstance();

        // Launch checks run only when no page was requested. Each redirect goes through handler,
        // so the new activity starts after onCreate returns, and the early return skips all view
        // setup.
        if (EmptyUtils.isEmpty(source)) {
            // The flag is written before the redirect, so only the first launch after install goes
            // to the first-boot splash.
            if (!PrefsUtil2.getBoolean3("first_install_state")) {
                PrefsUtil2.putBoolean("first_install_state", true);
                Logger2.getInstance().debug("HomeTabActivity onCreate start1");
                handler.sendEmptyMessage(1);
                return;
            } else if (!PrefsUtil2.getBoolean3("SETTING_FINISH_STATE")) {
                // Permission setup is shown only while the setup-finished flag is unset, on a ROM
                // that RomUtil treats as restricted, and when the online config enables it.
                if (RomUtil.isRestrictedRom() && OnlineConfigHelper.isSysSettingEnabled(this)) {
                    handler.sendEmptyMessage(4);
                    return;
                }
            }
            // refreshUserInfo is called only when isLoggedIn is false; if it also fails, the login
            // screen opens.
            if (!(userSession.isLoggedIn() || userSession.refreshUserInfo())) {
                handler.sendEmptyMessage(3);
                return;
            } else if (needsSplashAd()) {
                Logger2.getInstance().debug("startActivity SplashActivity SPLASH_AD_RESOURCE_TAG");
                // The ad is marked shown before the redirect so that returning here does not
                // trigger the splash ad a second time; onKeyUp clears the mark on back.
                splashManager.setAdShown(true);
                handler.sendEmptyMessage(2);
                return;
            }
        }

        // Reached only when no redirect happened. onResume waits for this flag before doing its
        // refresh work.
        initialized = true;
        // prepareHeaderAndSdk must run first: it builds the views that the init task's UI-thread
        // follow-up and onResume both use.
        prepareHeaderAndSdk();
        startInitTask();
        Logger2.getInstance().info("HomeTabActivity onCreate end:" + DeviceInfo.describe());

        AdManagerHolder.init();
    }

    public HomeTabContactFragment getContactFragment() {
        return contactFragment;
    }

    /**
     * Handles relaunch of the running activity: a pending direct call goes to DialingActivity, a
     * desktop-shortcut launch may show the splash ad, and otherwise a non-empty "source" extra
     * switches the visible page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.getInstance().debug("onNewIntent:" + intent);

        if (CallLogManager.getInstance().isDirectCall()) {
            startActivity(new Intent(this, DialingActivity.class));
        } else if (isDesktopShortcut(intent)) {
            if (needsSplashAd()) {
                Logger2.getInstance().debug("startActivity SplashActivity SPLASH_AD_RESOURCE_TAG");
                splashManager.setAdShown(true);
                handler.sendEmptyMessage(2);
            }
        } else {
            String pageSource = intent.getStringExtra("source");
            if (!EmptyUtils.isEmpty(pageSource)) {
                source = pageSource;
                // openPageFromSource reads the action and data from getIntent(), not from the
                // intent passed to this method.
                openPageFromSource();
            }
        }
    }

    /**
     * True only when the ad has not yet been shown in this session and either a downloaded splash
     * image exists or the channel config enables the network splash ad.
     */
    private boolean needsSplashAd() {
        //判断是否有闪屏广告（出现的时机判定（前置广告））
        boolean needsSplashAd = !splashManager.isAdShown() && (splashManager.hasSplashAdImage() ||
                ChannelConfig.isGdtAdSplashShow(this));
        return needsSplashAd;
    }

    /**
     * On devices where PermissionSettingsUtil reports support and immersive mode is on, the header
     * is given the taller v19 height and a bottom margin, so its content sits below the status
     * bar.
     */
    private void applyImmersiveTitle() {
        if (PermissionSettingsUtil.isPermissionSupported() && mUseImmerse) {
            headerBar.rootView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.title1_top_height_v19);
            headerBar.headerRootLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((LinearLayout.LayoutParams) headerBar.headerRootLayout.getLayoutParams()).bottomMargin = (int) getResources().getDimension(R.dimen.headerbar1_margin_bottom);
        }
    }

    public HeaderBarHolder getHeaderBar() {
        return headerBar;
    }

    /**
     * True when the user is logged in, the intent has an action, and either that action is the
     * desktop shortcut or no "source" extra is set. A logged-out user never counts as a shortcut
     * launch.
     */
    private boolean isDesktopShortcut(Intent intent) {
        String action = intent.getAction();
        String pageSource = intent.getStringExtra("source");
        return UserSession.getInstance().isLoggedIn() && !EmptyUtils.isEmpty(action) && ("cn.com.evrevia.shortcut.desktop".equals(action) || EmptyUtils.isEmpty(pageSource));
    }

    /**
     * One-time data migrations keyed on the version code stored by the previous run. InitDataTask
     * calls this before checkAppUpdate, which overwrites "app_version" with the current code, so
     * the order of those two calls matters.
     */
    private void upgradeAppData() {
        callManager.repairLatestCallNumber();
        callManager.migrateCallLogSimIds();

        // Stored versions up to 12 clear the saved contact sort column.
        if (PrefsUtil2.getLong2("app_version") <= 12 && !EmptyUtils.isEmpty(PrefsUtil.getValue(this, "SORT_COLUMN_KEY"))) {
            PrefsUtil.put(this, "SORT_COLUMN_KEY", null);
        }

        long versionCode = PrefsUtil2.getLong2("app_version");
        // Versions 1 to 11 predate these flags and get every permission-state flag set to true. A
        // stored 0 is excluded from this block but does satisfy the later "< N" checks. Example:
        // stored 11 sets CONTACT_EDIT_STATE here, so the blocks below for 13, 15 and 22 all see it
        // true and run on the matching ROMs.
        if (versionCode < 12 && versionCode > 0) {
            PrefsUtil2.putBoolean("CALL_DELETE_STATE", true);
            PrefsUtil2.putBoolean("CALL_REGISTER_STATE", true);
            PrefsUtil2.putBoolean("CONTACT_EDIT_STATE", true);
            PrefsUtil2.putBoolean("CONTACT_REGISTER_STATE", true);
            PrefsUtil2.putBoolean("SETTING_FINISH_STATE", true);
        }

        if (versionCode < 13) {
            // The Coolpad and Yusun branches, and the removal of default contacts, run only when
            // contact editing was granted.
            if (PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE") && RomUtil.isCoolpad()) {
                HhsContactManager.getInstance().deleteAllAsync();
            }
        }

        if (versionCode < 15) {
            if (PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE") && RomUtil.isYusun()) {
                HhsContactManager.getInstance().deleteAllAsync();
            }
        }

        if (versionCode < 22) {
            if (PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE")) {
                ContactManager.getInstance().removeDefaultContacts();
            }
        }
    }

    /**
     * Fetches the online config and then applies its system settings; called from the background
     * init task.
     */
    private void initDeviceSettings() {
        OnlineConfigHelper.updateOnlineConfig(this);
        OnlineConfigHelper.applySysSetting(this);
    }

    /**
     * Written on the main thread by onCreate and on the worker thread by InitDataTask; read by
     * onResume and by callers through isInitialized.
     */
    private boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Moves the pager to the page named by source, without animation, and posts the index as a
     * sticky event so subscribers that register later still receive it. A source outside the four
     * known values leaves the page and toolbar unchanged.
     */
    private void openPageFromSource() {
        String action = getIntent().getAction();
        // For DIAL or VIEW intents the data must be a tel: URI. Example: "tel:12345" becomes
        // callNumber "12345". A null or non-tel string shows a toast and returns before any page
        // change.
        if ("android.intent.action.DIAL".equals(action) || "android.intent.action.VIEW".equals(action)) {
            callNumber = getIntent().getDataString();
            if (callNumber == null || !callNumber.startsWith("tel:")) {
                ToastUtil.show(this, "无效的参数");
                return;
            }

            callNumber = callNumber.substring(4);
        }

        if ("call".equals(source) || EmptyUtils.isEmpty(source)) {
            viewPager.setCurrentItem(0, false);
            // The dial toolbar is shown only for the call page; every other source hides it.
            dialToolbar.setVisibility(View.VISIBLE);

            EventHub.ViewPagerChangeEvent event = new EventHub.ViewPagerChangeEvent(0, viewPager);
            EventHub.getInstance().getEventBus().postSticky(event);
        } else if ("contact".equals(source)) {
            viewPager.setCurrentItem(1, false);
            dialToolbar.setVisibility(View.GONE);

            EventHub.ViewPagerChangeEvent event = new EventHub.ViewPagerChangeEvent(1, viewPager);
            EventHub.getInstance().getEventBus().postSticky(event);
        } else if ("news".equals(source)) {
            viewPager.setCurrentItem(2, false);
            dialToolbar.setVisibility(View.GONE);

            EventHub.ViewPagerChangeEvent event = new EventHub.ViewPagerChangeEvent(2, viewPager);
            EventHub.getInstance().getEventBus().postSticky(event);
        } else if ("game".equals(source)) {
            viewPager.setCurrentItem(3, false);
            dialToolbar.setVisibility(View.GONE);

            EventHub.ViewPagerChangeEvent event = new EventHub.ViewPagerChangeEvent(3, viewPager);
            EventHub.getInstance().getEventBus().postSticky(event);
        }
    }

    /**
     * Binds the views, creates the four fragments in tab order and attaches them to the pager.
     * Only after that does it open the requested page, because openPageFromSource needs viewPager
     * and dialToolbar.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_hometab_rootRl);
        viewPager = (XYViewPager) findViewById(R.id.activity_home_tab_viewpager);
        tabButtons.add((RadioButton) findViewById(R.id.activity_home_tab_menu_call));
        tabButtons.add((RadioButton) findViewById(R.id.activity_home_tab_menu_contact));
        tabButtons.add((RadioButton) findViewById(R.id.activity_home_tab_menu_task));
        tabButtons.add((RadioButton) findViewById(R.id.activity_home_tab_menu_discovery));
        dialToolbar = findViewById(R.id.dial_layout_toolbar);
        meButton = (ImageButton) findViewById(R.id.activity_home_tab_menu_person);
        searchButton = (ImageButton) findViewById(R.id.activity_home_tab_menu_search);

        bottomRoot = (RelativeLayout) findViewById(R.id.activity_home_tab_bottom_root);
        normalLayout = findViewById(R.id.mBottomNormalLayout);
        newsLayout = findViewById(R.id.mBottomNewsLayout);
        bottomLinear = findViewById(R.id.activity_hometab_bottom_linear);
        bottomText = (TextView) findViewById(R.id.activity_hometab_bottom_text);
        bottomIcon = (ImageView) findViewById(R.id.activity_hometab_bottom_icon);
        bottomMenu = new BottomNewsHolder(this);
        // Height is read after the first layout pass, when the view has been measured, and the
        // listener removes itself so the value is captured only once.
        bottomRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomRootHeight = bottomRoot.getHeight();
                bottomRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Logger2.getInstance().debug("onGlobalLayout: bottomRoot.getHeight():" + bottomRootHeight);
            }
        });
        normalLayout.setOnClickListener(this);

        int size = tabButtons.size();
        for (int index = 0; index < size; index++) {
            RadioButton mRadioButton = tabButtons.get(index);
            mRadioButton.setOnCheckedChangeListener(tabCheckListener);
        }

        // Checking the first button runs tabCheckListener before the adapter is set, so its
        // setCurrentItem call happens on an empty pager; openPageFromSource then picks the real
        // starting page.
        tabButtons.get(0).setChecked(true);

        callFragment = new HomeTabCallFragment();
        contactFragment = new HomeTabContactFragment();
        gameFragment = new HomeTabGameFragment();
        discoveryFragment = new HomeTabDiscoveryFragment();

        List<Fragment> mList = new ArrayList();
        mList.add(callFragment);
        mList.add(contactFragment);
        mList.add(gameFragment);
        mList.add(discoveryFragment);

        // Page indices 0 to 3 follow this list order, which matches tabButtons; onClick and
        // onKeyUp look fragments up by the same indices.
        pagerAdapter = new FragmentListPagerAdapter(this, getSupportFragmentManager(), mList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // A limit of 4 keeps every page alive, so the fragment fields used in onPageSelected and
        // onClick always have their views.
        viewPager.setOffscreenPageLimit(4);
        openPageFromSource();

        // Shows the news dot on first use; it needs tabButtons.get(2), so it runs after the
        // buttons are added.
        updateNewsBadge();

        meButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    /**
     * Updates the bottom bar while pages move. The call and contact pages share the normal layout
     * with a changing label and icon, and the news page uses the news navigation layout.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Worked example with bottomRootHeight 60: px is 120. Offset 0.25 gives 30 px down,
            // 0.5 gives 60 px (the full bar height, so fully hidden at the midpoint), and 0.8 uses
            // 1 - 0.8 = 0.2, giving 24 px. The bar returns to 0 as the next page settles.
            int px = (bottomRootHeight * 2);
            // the bottom bar slides down until halfway between pages, then back up
            float newY = positionOffset;
            if (positionOffset > 0.5f) {
                newY = 1.0f - positionOffset;
            }
            com.nineoldandroids.view.ViewHelper.setTranslationY(bottomLinear, px * newY);
            if (position == 0) {
                normalLayout.setVisibility(View.VISIBLE);
                newsLayout.setVisibility(View.GONE);
                // The label swaps at the halfway point, so whichever page is nearer owns the
                // action shown.
                if (positionOffset < 0.5f) {
                    bottomText.setText(R.string.dial);
                    bottomIcon.setImageResource(R.drawable.hometab_dial_btn_selector);
                } else {
                    bottomText.setText(R.string.new_contact);
                    bottomIcon.setImageResource(R.drawable.hometab_add_contact_selector);
                }
            } else if (position == 1) {
                // Past halfway from the contact page toward page 2, the news navigation replaces
                // the normal layout.
                if (positionOffset < 0.5f) {
                    normalLayout.setVisibility(View.VISIBLE);
                    newsLayout.setVisibility(View.GONE);
                    bottomText.setText(R.string.new_contact);
                    bottomIcon.setImageResource(R.drawable.hometab_add_contact_selector);
                } else {
                    normalLayout.setVisibility(View.GONE);
                    newsLayout.setVisibility(View.VISIBLE);
                }
            } else if (position == 2) {
                normalLayout.setVisibility(View.GONE);
                newsLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageSelected(int position) {

            Logger2.getInstance().debug("onPageSelected : " + position);
            // Checking the radio button fires tabCheckListener only when its state changes, so a
            // tab tap that led here does not loop.
            RadioButton rb = ((RadioButton) tabButtons.get(position));
            if (null != rb) {
                rb.setChecked(true);
            }

            if (position == 0) {
                normalLayout.setVisibility(View.VISIBLE);
                newsLayout.setVisibility(View.GONE);
                bottomText.setText(R.string.dial);
                bottomIcon.setImageResource(R.drawable.hometab_dial_btn_selector);
            } else if (position == 1) {
                normalLayout.setVisibility(View.VISIBLE);
                newsLayout.setVisibility(View.GONE);
                bottomText.setText(R.string.new_contact);
                bottomIcon.setImageResource(R.drawable.hometab_add_contact_selector);
                // Leaving the call page closes its dial pad; pages 2 and 3 do the same.
                callFragment.closeDial(false, true);
            } else if (position == 2) {
                normalLayout.setVisibility(View.GONE);
                newsLayout.setVisibility(View.VISIBLE);

                callFragment.closeDial(false, true);

                // Restores the contact page header, which the search button hides.
                contactFragment.showHeader();
            } else if (position == 3) {
                newsLayout.setVisibility(View.GONE);
                callFragment.closeDial(false, true);
            }
            // Every page change clears the contact slider selection and then posts the index on
            // the event bus, not as a sticky event.
            contactFragment.hideSliderSelect();
            EventHub.ViewPagerChangeEvent event = new EventHub.ViewPagerChangeEvent(position, viewPager);
            EventHub.getInstance().getEventBus().post(event);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is the pager's dragging state: the dial pad closes as soon as a swipe
            // starts, before any page is selected.
            if (state == 1) {
                callFragment.closeDial(false, true);
            }
            Log.e("HomeTabActivity", "state:" + state);
        }
    }

    /**
     * Shows the signed-in state when the stored last sign date equals today's date in the same
     * "yyyy-MM-dd" format; otherwise it restores the sign-in prompt and its image at full opacity.
     * Does nothing until signInHolder is set.
     */
    private void refreshSignInView() {
        if (signInHolder != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String currDate = format.format(new Date());
            String lastSignTime = PrefsUtil2.getString2("last_sign_time");
            if (currDate.equals(lastSignTime)) {
                signInHolder.siginText.setText("已签到");
                signInHolder.siginImage.setImageDrawable(null);
                signInHolder.siginImage.setVisibility(View.GONE);
                com.nineoldandroids.view.ViewHelper.setAlpha(signInHolder.siginText, 0.4f);
            } else {
                signInHolder.siginText.setText("签到+");
                signInHolder.siginImage.setVisibility(View.VISIBLE);
                // The drawable is cleared in onDestroy, so it is applied only while it still
                // exists.
                if (signInHolder.signDrawable != null) {
                    signInHolder.siginImage.setImageDrawable(signInHolder.signDrawable);
                }
                com.nineoldandroids.view.ViewHelper.setAlpha(signInHolder.siginText, 1f);
                com.nineoldandroids.view.ViewHelper.setAlpha(signInHolder.siginImage, 1f);
            }
        }
    }

    /**
     * Looks up the pager itself when viewPager is still null, so callers get an index even before
     * initViews has run.
     */
    public int getCurrentTabIndex() {
        if (viewPager == null) {
            viewPager = (XYViewPager) findViewById(R.id.activity_home_tab_viewpager);
        }
        return viewPager.getCurrentItem();
    }

    /**
     * Resets the news cache cursor; back and home are disabled at the start, and next is enabled
     * only when the cache holds keys. Listeners are set again on each call, which onResume makes.
     */
    public void refreshBottomMenu() {
        NewsCache.getInstance().resetIndex();
        bottomMenu.newsBackView.setEnabled(false);
        bottomMenu.newsHomeView.setEnabled(false);
        bottomMenu.newsNextView.setEnabled(NewsCache.getInstance().hasKeys());
        bottomMenu.newsHomeView.setOnClickListener(this);
        bottomMenu.newsBackView.setOnClickListener(this);
        bottomMenu.newsNextView.setOnClickListener(this);
    }

    /**
     * The "me" dot shows until the person page flag is set, or while the VIP tip flag (default
     * true) is still set for a VIP or SVIP user.
     */
    private boolean shouldShowMeBadge() {
        return !PrefsUtil2.getBoolean3("isfirst_person") || (PrefsUtil2.getBoolean2("VIP_TIPS_FIRST_KEY", true)
                && (userSession.isSvip() || userSession.isVip()));
    }

    private void updateNewsBadge() {
        // The default is true, so the dot shows until the news tab is first selected.
        if (PrefsUtil2.getBoolean2("NEWS_FIRSTKEY", true)) {
            // A new badge is made only when none is on screen, so repeated calls do not stack dots
            // on the tab.
            if (newsBadge == null || !newsBadge.isShown()) {
                newsBadge = new BadgeView(this, tabButtons.get(2));
                newsBadge.setBadgeBackgroundColor(Color.parseColor("#ff4b05"));

                // An 8 dp square, pinned to the tab's top-right corner with a 2 dp right margin.
                int width = AppUtils.dipToPx(this, 8);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width);
                lp.setMargins(0, getNewsBadgeTopMargin(), AppUtils.dipToPx(this, 2), 0);
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                newsBadge.show(lp);
            }
        } else {
            if (newsBadge != null) {
                newsBadge.hide();
            }
        }
    }

    /**
     * MIUI devices whose screen width is 480 get a fixed 8 dp top margin; all others use the
     * dimension resource.
     */
    private int getNewsBadgeTopMargin() {
        if (RomUtil.isMiui() && DeviceInfo.getScreenWidth() == 480) {
            return AppUtils.dipToPx(this, 8);
        }

        return (int) getResources().getDimension(R.dimen.tal_news_badge_top);
    }

    /**
     * Same pattern as updateNewsBadge, on the "me" button, with both margins taken from dimension
     * resources.
     */
    private void updateMeBadge() {
        if (shouldShowMeBadge()) {
            if (meBadge == null || !meBadge.isShown()) {
                meBadge = new BadgeView(this, meButton);
                meBadge.setBadgeBackgroundColor(Color.parseColor("#ff4b05"));

                int width = AppUtils.dipToPx(this, 8);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width);
                lp.setMargins(0, (int) getResources().getDimension(R.dimen.tal_me_badge_top),
                        (int) getResources().getDimension(R.dimen.tal_me_badge_right), 0);
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                meBadge.show(lp);
            }
        } else {
            if (meBadge != null) {
                meBadge.hide();
            }
        }
    }

    private void checkAppUpdate() {
        // Stores the current version code, which the next run's upgradeAppData compares against.
        PrefsUtil2.putLong("app_version", DeviceInfo.getVersionCode());

        // When UpdateChecker enables it, the update agent checks over any network and allows delta
        // updates; otherwise VersionChecker checks without forcing.
        if (UpdateChecker.isUpdateEnabled(this)) {
            UmengUpdateAgent.setDefault();
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            UmengUpdateAgent.setDeltaUpdate(true);
            UmengUpdateAgent.update(this);
        } else {
            VersionChecker versionChecker = new VersionChecker();
            versionChecker.checkVersion(this, false);
        }

        // Called from the worker thread, so the location alert is started on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocationHelper.getInstance().startWanderAlert(HomeTabActivity.this, -1);
            }
        });

        // The sign-in alarm is scheduled once per install; the flag is cleared before the call.
        if (PrefsUtil2.getBoolean2("SIGN_FIRST_KEY", true)) {
            PrefsUtil2.putBoolean("SIGN_FIRST_KEY", false);
            TaskSignInActivity.setSignInAlarm(this.getApplicationContext(), true, true);
        }
    }

    /**
     * Redirect dispatcher on the main thread. Codes 1 to 5 open another screen and finish this
     * one: 1 first-boot splash, 2 splash ad, 3 login, 4 permission setup, 5 permission setup
     * carrying source. Code 6 starts TelephonyService without finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent splashIntent1 = new Intent(HomeTabActivity.this, SplashActivity.class);
                    splashIntent1.putExtra("INTENT_TAG_KEY", "FIRST_BOOT_TAG");
                    startActivity(splashIntent1);
                    finish();
                    break;
                case 2:
                    Intent splashIntent2 = new Intent(HomeTabActivity.this, SplashActivity.class);
                    splashIntent2.putExtra("INTENT_TAG_KEY", "SPLASH_AD_RESOURCE_TAG");
                    startActivity(splashIntent2);

                    finish();
                    break;
                case 3:
                    AppUtils.startActivityWithData(HomeTabActivity.this, ThirdLoginActivity.class);
                    finish();
                    break;
                case 4:
                    AppUtils.startActivityWithData(HomeTabActivity.this, AuthoritySettingActivity.class);
                    finish();
                    break;
                case 5:
                    Intent intent4 = new Intent(HomeTabActivity.this, AuthoritySettingActivity.class);
                    intent4.putExtra("source", source);
                    startActivity(intent4);
                    finish();
                    break;
                case 6:
                    Logger2.getInstance().debug("DATA_BIND_SERVICE start");
                    Intent service = new Intent(HomeTabActivity.this, TelephonyService.class);
                    service.setAction("android.intent.action.BOOT_COMPLETED");
                    startService(service);
                    break;
            }
        }
    };

    /**
     * Binds the push alias to the user key on a new thread, only when logged in; any exception is
     * printed and dropped.
     */
    private void setPushAlias() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (userSession.isLoggedIn()) {
                        MiPushClient.setAlias(HomeTabActivity.this, userSession.getUserKey(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Logged-out users are sent to login tagged USER_LOGIN_KEY; logged-in users open the
        // profile screen.
        if (v == meButton) {
            if (!userSession.isLoggedIn()) {
                ToastUtil.show(this, "您还没登录或已在其他地方登录，请登录");
                Intent loginIntent = new Intent(this, ThirdLoginActivity.class);
                loginIntent.putExtra("INTENT_TAG_KEY", "USER_LOGIN_KEY");
                startActivity(loginIntent);
            } else {
                AppUtils.startActivityWithData(this, MeActivity.class);
            }
        } else if (v == searchButton) {
            // Search jumps to the contact page and hides its header to make room for the search
            // field.
            viewPager.setCurrentItem(1, false);
            Logger2.getInstance().debug("hideHeader");
            HomeTabContactFragment contactFrgt_ = (HomeTabContactFragment) pagerAdapter.getItem(1);
            contactFrgt_.hideHeader();
        } else if (v == normalLayout) {
            // The shared bottom button acts for the current page: page 0 opens the dial pad, page
            // 1 adds a contact, and other pages do nothing.
            int position = viewPager.getCurrentItem();
            switch (position) {
                case 0:
                    callFragment.openDial(null, true);
                    break;
                case 1:
                    contactFragment.addContact();
                    break;
            }
        } else if (v == bottomMenu.newsNextView) {
            // Opens the current cached news key: a key starting with "http" goes to the web view
            // as both title and URL, anything else to the native detail screen. An empty key is
            // ignored.
            String key = NewsCache.getInstance().currentKey();
            if (!EmptyUtils.isEmpty(key)) {
                if (!key.startsWith("http")) {
                    AppUtils.startActivityWithData(this, NewsDetailActivity.class, key, "HOME_NEWS_TAG");
                } else {
                    Intent privisionIntent = new Intent(this, NewsWebViewActivity.class);
                    privisionIntent.putExtra("title", key);
                    privisionIntent.putExtra("url", key);
                    startActivity(privisionIntent);
                }
            }
        }
    }

    @Override
    public void execute(boolean paramBoolean1, boolean paramBoolean2, Runnable paramRunnable) {
        if (paramBoolean1) {
            bottomBarHolder.hideSearch(null);
            return;
        } else {
            bottomBarHolder.showSearch(null);
            return;
        }
    }

    @Override
    public boolean isEnabled() {
        // Reports false while the search bar is shown.
        return !this.bottomBarHolder.isSearchShown();
    }

    public void setPagerTouchEnabled(boolean enabled) {
        viewPager.setTouchEnable(enabled);
    }

    public ViewGroup getRootLayout() {
        return this.rootLayout;
    }

    /**
     * The current page's fragment gets the key first when it implements KeyUpListener, and it
     * consumes the key by returning true. Back is then always consumed: the app is sent to the
     * desktop instead of finishing, and the ad mark is cleared so the next launch can show the
     * splash ad again.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pagerAdapter != null) {
            Fragment mFragment = (Fragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if (mFragment != null && mFragment instanceof KeyUpListener) {
                KeyUpListener itf = (KeyUpListener) mFragment;
                if (itf.onKeyUp(keyCode, event)) {
                    return true;
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.getInstance().onDesktopRequest((Handler) null);
            splashManager.setAdShown(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onKey(int keyCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.getInstance().debug("onResume");
        // Skipped while a redirect is pending or the init task has not finished its checks, so
        // nothing here runs against views that were never built.
        if (initialized) {
            updateMeBadge();
            OnlineConfigHelper.updateOnlineConfig(this);

            // Records which entry point opened the screen; the "news" and "game" sources are not
            // tracked.
            if (EmptyUtils.isEmpty(this.source)) {
                EventTracker.trackActivityGoto(this, "HhsIcon");
            } else if (this.source.equals("call")) {
                EventTracker.trackActivityGoto(this, "CallIcon");
            } else if (this.source.equals("contact")) {
                EventTracker.trackActivityGoto(this, "ContactIcon");
            }
            checkPermissionRefusals();

            refreshBottomMenu();
            refreshSignInView();
        }
    }

    /**
     * Each of the four checks runs at most once per install: its flag is written before the test,
     * so a failed test is recorded once and not retried. A check runs only when the matching
     * permission-state flag is set, and it reports a refusal when the manager finds no data or no
     * access.
     */
    private void checkPermissionRefusals() {
        if (PrefsUtil2.getBoolean3("CALL_REGISTER_STATE")) {
            if (!PrefsUtil.getFlag(this, "PERMISSION_REFUSE_CALLOG_READ_KEY")) {
                PrefsUtil.put(this, "PERMISSION_REFUSE_CALLOG_READ_KEY", true);

                if (!CallLogManager.getInstance().hasCallLogRecords()) {
                    EventTracker.trackPermissionRefuse(this, "RefuseCallogRead");
                    Logger2.getInstance().debug("canReadCallog failed");
                }
            }
        }

        if (PrefsUtil2.getBoolean3("CALL_DELETE_STATE")) {
            if (!PrefsUtil.getFlag(this, "PERMISSION_REFUSE_CALLOG_EDIT_KEY")) {
                PrefsUtil.put(this, "PERMISSION_REFUSE_CALLOG_EDIT_KEY", true);
                if (!CallLogManager.getInstance().isOutOfAccount()) {
                    EventTracker.trackPermissionRefuse(this, "RefuseCallogEdit");
                    Logger2.getInstance().debug("canEditCallog failed");
                }
            }
        }

        if (PrefsUtil2.getBoolean3("CONTACT_REGISTER_STATE")) {
            if (!PrefsUtil.getFlag(this, "PERMISSION_REFUSE_CONTACT_READ_KEY")) {
                PrefsUtil.put(this, "PERMISSION_REFUSE_CONTACT_READ_KEY", true);
                if (!ContactManager.getInstance().hasContacts()) {
                    EventTracker.trackPermissionRefuse(this, "RefuseContactRead");
                    Logger2.getInstance().debug("canContactRead failed");
                }
            }
        }

        if (PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE")) {
            if (!PrefsUtil.getFlag(this, "PERMISSION_REFUSE_CONTACT_EDIT_KEY")) {
                PrefsUtil.put(this, "PERMISSION_REFUSE_CONTACT_EDIT_KEY", true);
                if (!ContactManager.getInstance().canEditContacts()) {
                    EventTracker.trackPermissionRefuse(this, "RefuseContactEdit");
                    Logger2.getInstance().debug("canContactEdit failed");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the sign-in image and nulls the field, so refreshSignInView cannot apply it
        // after destruction.
        if (signInHolder != null && signInHolder.signDrawable != null) {
            signInHolder.signDrawable.recycle();
            signInHolder.signDrawable = null;
        }
        super.onDestroy();
    }

    /**
     * Loads user info, using the cache when allowed; on success it refreshes the "me" badge and
     * binds the push alias, and failures are ignored.
     */
    private void loadUserInfo() {
        userSession.queryUserInfo(false, new ItfMsg.OnItfListener() {
            public void onStart() {
            }

            public void handleUserInfo(UserInfoRsp respone, String rawString, boolean useCache) {
                updateMeBadge();
                setPushAlias();
            }

            public void onSuccess(BaseRsp t, String rawString, boolean useCache) {
                handleUserInfo((UserInfoRsp) t, rawString, useCache);
            }

            public void onFailure(int errorNo, String message) {

            }
        });
    }

    /**
     * Maps the three shortcut actions to source ("call", "contact", or "" for the desktop
     * shortcut), then builds the holders and header, starts ShareSDK and builds the views.
     * applyImmersiveTitle needs headerBar, and initViews needs the final source value.
     */
    private void prepareHeaderAndSdk() {
        action = getIntent().getAction();
        if (!EmptyUtils.isEmpty(action)) {
            if ("cn.com.evrevia.shortcut.call".equals(action)) {
                source = "call";
            } else if ("cn.com.evrevia.shortcut.contact".equals(action)) {
                source = "contact";
            } else if ("cn.com.evrevia.shortcut.desktop".equals(action)) {
                source = "";
            }
        }

        bottomBarHolder = new HomeSearchAnimator(this);
        titleHolder = new SearchEditHolder(this);
        headerBar = new HeaderBarHolder(this, false);
        headerBar.rootView.setVisibility(View.GONE);

        ShareSDK.initSDK(this);
        applyImmersiveTitle();
        initViews();
    }

    private void startInitTask() {
        InitDataTask thread = new InitDataTask();
        thread.start();
    }

    /**
     * Background init. It starts the telephony service, repeats the launch checks, runs
     * migrations, registers observers, syncs contacts, and finally hands network and UI loads back
     * to the main thread.
     */
    private class InitDataTask extends StoppableThread {

        @Override
        public void run() {
            Logger2.getInstance().debug("InitDataThread running....");

            Intent service = new Intent(HomeTabActivity.this, TelephonyService.class);
            service.setAction("android.intent.action.BOOT_COMPLETED");
            startService(service);

            Logger2.getInstance().debug("InitDataThread running source:" + source);
            // The checks mirror onCreate, because this task can also run on paths where onCreate
            // had a non-empty source, and the flags may change between the two.
            if (EmptyUtils.isEmpty(source)) {
                if (!PrefsUtil2.getBoolean3("first_install_state")) {
                    PrefsUtil2.putBoolean("first_install_state", true);
                    Logger2.getInstance().debug("HomeTabActivity onCreate start1");
                    handler.sendEmptyMessage(1);
                    return;
                } else if (!PrefsUtil2.getBoolean3("SETTING_FINISH_STATE")) {
                    if (RomUtil.isRestrictedRom() && OnlineConfigHelper.isSysSettingEnabled(HomeTabActivity.this)) {
                        handler.sendEmptyMessage(4);
                        return;
                    }
                }
                if (!(userSession.isLoggedIn() || userSession.refreshUserInfo())) {
                    handler.sendEmptyMessage(3);
                    return;
                } else if (needsSplashAd()) {
                    Logger2.getInstance().debug("startActivity SplashActivity SPLASH_AD_RESOURCE_TAG");
                    splashManager.setAdShown(true);
                    handler.sendEmptyMessage(2);
                    return;
                }
            } else {
                // With a page requested, only the permission-setup check applies, and code 5
                // carries source to that screen.
                if (!PrefsUtil2.getBoolean3("SETTING_FINISH_STATE") && RomUtil.isRestrictedRom() && OnlineConfigHelper.isSysSettingEnabled(HomeTabActivity.this)) {
                    handler.sendEmptyMessage(5);
                    return;
                }
            }

            // Set here as well as in onCreate; everything below assumes the launch checks passed.
            initialized = true;

            startService(new Intent(HomeTabActivity.this, ConnectionService.class));
            // Migrations read the old stored version, so they must run before checkAppUpdate
            // stores the new one.
            upgradeAppData();
            initDeviceSettings();
            checkAppUpdate();
            if (PrefsUtil2.getBoolean3("CALL_REGISTER_STATE")) {
                callManager.migrateToNewVersion();
            }

            if (PrefsUtil2.getBoolean3("CONTACT_REGISTER_STATE")) {
                ContactManager.getInstance().registerObserver();
            }

            if (PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE")) {
                ContactManager.getInstance().syncTalkerContact();
            }

            if (RomUtil.isSamsung() && PrefsUtil2.getBoolean3("CONTACT_EDIT_STATE")) {
                HhsContactManager.getInstance().deleteAllAsync();
            }

            // Work that touches views, or that starts requests from the main thread, runs through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                    requestSignInInfo();
                    splashManager.queryAdResource(null);
                    AppInitializer.init(HomeTabActivity.this);
                    VideoListManager.getInstance().loadMediaList(HomeTabActivity.this.mInstance, null);
                }
            });
        }

    }

    /**
     * Only for logged-in users. signFlag is "0" when the last supply sign is less than 24 hours
     * old (86,400,000 ms), otherwise "1". Example: a stored time 10 hours ago gives 36,000,000 ms,
     * which sends "0".
     */
    private void requestSignInInfo() {
        if (userSession.isLoggedIn()) {
            String signFlag = (new Date().getTime() -
                    PrefsUtil2.getLong2("last_supply_sign").longValue()) < 24 * 3600 * 1000 ? "0" : "1";

            UserSignInfoReq req = new UserSignInfoReq(userSession.getUserKey(), signFlag);
            UserSignInfoMsg getSignInfoMsg = new UserSignInfoMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.service.example/client/Handle", req);

            getSignInfoMsg.commitAsync(new ItfMsg.OnItfListener() {
                public void onStart() {
                }

                public void handleSignInfo(UserSignInfoRsp respone, String rawString, boolean useCache) {
                    // The last sign time is stored only when the response carries info; the view
                    // is refreshed either way, and failures are ignored.
                    if (respone.info != null) {
                        PrefsUtil2.putStrings("last_sign_time", respone.info.lastsigntime);
                    }
                    refreshSignInView();
                }

                public void onSuccess(BaseRsp t, String rawString, boolean useCache) {
                    handleSignInfo((UserSignInfoRsp) t, rawString, useCache);
                }

                public void onFailure(int errorNo, String message) {

                }
            });
        }
    }
}
