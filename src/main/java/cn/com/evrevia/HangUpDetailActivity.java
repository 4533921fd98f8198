/*
 * Shows the screen that follows a finished call. It takes the contact name, number, start time,
 * call id and call type from the launching Intent. It shows the contact's name and avatar and asks
 * CallLogManager to poll for the call's duration, which fills the call time text. It also loads a
 * discovery page from a remote endpoint into two grids: live services and games. The shared
 * findPageRsp field links the async response to the grid click handlers. The feedback button opens
 * CallFeedbackActivity with request code 10, and a RESULT_OK reply sets feedbackCommitted, which
 * is sent on the next launch.
 */
package cn.com.evrevia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrevia.account.HhsContactData;
import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.adapter.DiscoveryGameAdapter;
import cn.com.evrevia.adapter.DiscoveryLiveAdapter;
import cn.com.evrevia.callog.CallsInfo;
import cn.com.evrevia.contact.ContactDetailInfo;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.CallStatusLoopReq;
import cn.com.evrevia.httpitf.FindPageMsg;
import cn.com.evrevia.httpitf.FindPageReq;
import cn.com.evrevia.httpitf.FindPageRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.service2.NetworkMonitor;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.util.PrefsUtil;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.view.DiscoveryItemView;
import cn.com.evrevia.view.ToastPopup;
import cn.com.evrevia.widget.LetterAvatarDrawable;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class HangUpDetailActivity extends Base1Activity {
    /**
     * These view fields stay null until ViewUtils.inject runs in onCreate, so no method may touch
     * them before that call.
     */
    @ViewInject(R.id.mTitlebarLayout)
    private View titleBarLayout;

    @ViewInject(R.id.mBackText)
    private TextView backText;

    @ViewInject(R.id.mBackText2)
    private TextView backText2;

    @ViewInject(R.id.mFeedbackText)
    private TextView feedbackText;

    @ViewInject(R.id.mInfoPhotoImage)
    private ImageView photoImage;

    @ViewInject(R.id.mInfoNameText)
    private TextView nameText;

    @ViewInject(R.id.mInfoCallTimeText)
    private TextView callTimeText;


    /**
     * Created only on the very first entry, then set back to null once shown, so onDestroy sees a
     * non-null value only if the layout callback never fired.
     */
    private ToastPopup feedbackTip;

    /**
     * Read from the Intent inside initTitleBar, not onCreate, and passed unchanged to the feedback
     * screen.
     */
    private String callId;

    private int callType;

    /**
     * Compared in onBackPressed to decide whether to reopen the contact detail screen.
     */
    private String intentTag;

    private String contactName;

    private String phoneNumber;

    /**
     * Defaults to 0 when the extra is absent and is passed as-is to startStatusLoop.
     */
    private long startTime;

    private ContactManager contactManager;

    private CallLogManager callStatusService;

    private DiscoveryItemView liveItemView;//直播

    private DiscoveryItemView gameItemView;//游戏

    /**
     * Turns true only on a RESULT_OK reply to request 10 and is sent as IS_COMMIT_KEY on every
     * later feedback launch.
     */
    private boolean feedbackCommitted;

    DiscoveryLiveAdapter liveAdapter;

    DiscoveryGameAdapter gameAdapter;

    /**
     * Stays null until loadFindPage succeeds; the grid click listeners index its info and game
     * lists by position, the same lists handed to the adapters.
     */
    FindPageRsp findPageRsp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hand_up_detail_layout);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.none_animation);

        // Must follow setContentView and come before initTitleBar, which reads the injected views.
        ViewUtils.inject(this);

        initTitleBar();

        // A missing string extra gives null here, and phoneNumber then flows into the contact
        // lookup and the status request.
        intentTag = getIntent().getStringExtra("INTENT_TAG_KEY");
        contactName = getIntent().getStringExtra("NAME_KEY");
        phoneNumber = getIntent().getStringExtra("NUMBER_KEY");
        startTime = getIntent().getLongExtra("TIME_START_TAG", 0);
        contactManager = ContactManager.getInstance();

        callStatusService = CallLogManager.getInstance();

        // Builds the adapters and item views before loadFindPage starts, so the async success
        // handler always has something to fill.
        initDiscoveryViews();
        showContactInfo();
        loadFindPage();
        loadCallDuration();
        checkNetwork();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initTitleBar() {
        // In immersive mode the bar uses a taller height, and the back and feedback texts are
        // pinned to its bottom edge so they move with the larger bar.
        if (PermissionSettingsUtil.isPermissionSupported() && mUseImmerse) {
            titleBarLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.title2_top_height_v19);
            titleBarLayout.requestLayout();
            ((RelativeLayout.LayoutParams) backText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) feedbackText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) feedbackText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) feedbackText.getLayoutParams()).bottomMargin = AppUtils.dipToPx(this, 4.0F);
            ((RelativeLayout.LayoutParams) backText2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // callType falls back to 0 when the extra is missing.
        callId = getIntent().getStringExtra("CALL_ID_KEY");
        callType = getIntent().getIntExtra("CALL_TYPE_KEY", 0);

        // 反馈提示只在第一次进入时显示
        if (!PrefsUtil.getBoolean(this, "IS_CALL_FEEDBACK_TOAST", false)) {
            // The flag is written before the popup is shown, so even if the activity closes first,
            // the tip is not offered again.
            PrefsUtil.putBoolean(this, "IS_CALL_FEEDBACK_TOAST", true);
            feedbackTip = new ToastPopup(this, feedbackText);
            // The popup is anchored to feedbackText, so showing waits for the first layout pass,
            // when the anchor has a size and position.
            titleBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so the popup shows only once; clearing
                    // feedbackTip afterwards tells onDestroy there is nothing to dismiss.
                    titleBarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    feedbackTip.show();
                    feedbackTip = null;
                }
            });
        }
    }

    private void showContactInfo() {
        // Looks up by number, passing it for both arguments; when nothing is stored, a
        // ContactDetailInfo is built from the Intent's name and number.
        ContactDetailInfo info = contactManager.getContactDetail(phoneNumber, phoneNumber);
        if (info == null) {
            info = new ContactDetailInfo(this, contactName, phoneNumber);
        }
        // Nothing is shown when structuredName is null; the avatar is replaced only when a photo
        // exists, fetched by display name and drawn at size 240.
        if (info != null && info.structuredName != null) {
            if (info.photo != null) {
                LetterAvatarDrawable lad = new LetterAvatarDrawable(this, contactManager.getContactPhoto(info.structuredName.displayName), 240);
                Bitmap bmp = lad.getBitmap();
                photoImage.setImageBitmap(bmp);
            }
            // Falls back to the raw number when the display name is empty.
            nameText.setText(EmptyUtils.isEmpty(info.structuredName.displayName) ? phoneNumber : info.structuredName.displayName);
        }
    }

    private void loadCallDuration() {
        UserInfoRsp rsp = UserSession.getInstance().getUserInfo();
        // Without logged-in user info, no polling starts and the call time text keeps its layout
        // value.
        if (rsp != null && rsp.info != null) {
            // The request pairs the user's own area code and phone with the number that was
            // called.
            CallStatusLoopReq item = new CallStatusLoopReq(rsp.info.area_code, rsp.info.phone, phoneNumber);
            callStatusService.startStatusLoop(item, startTime, new CallLogManager.CallLogRefreshListener() {
                @Override
                public void onStart2() {
                }

                @Override
                public void onSuccess2(final CallsInfo callsInfo) {
                    // Each callback posts its view update through runOnUiThread, so the TextView
                    // is changed only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A duration of 0 or more counts as a connected call and is formatted;
                            // a null result or a negative value, such as -1, shows the fixed
                            // not-connected text.
                            if (callsInfo != null && callsInfo.duration >= 0)
                            {
                                String callTime = AppUtils.formatDuration(callsInfo.duration, false);
                                callTimeText.setText(getString(R.string.tal_call_end_detail_call_time_format, callTime));
                            }
                            else
                            {
                                callTimeText.setText("未接通");
                            }
                        }
                    });
                }

                @Override
                public void onError(int errcode, final String errStr) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error text from the service replaces the call time directly.
                            callTimeText.setText(errStr);
                        }
                    });
                }
            });
        }
    }

    private void checkNetwork() {
        NetworkMonitor nkm = NetworkMonitor.getInstance();
        // Only shows a toast; the page and duration requests above have already been sent.
        if (!nkm.isNetConnected()) {
            ToastUtil.show(this, "网络不可用");
        }
    }

    @Override
    public void onBackPressed() {
        // The contact detail screen reopens only when this screen came from it and
        // HhsContactManager still holds contact data; finish runs in every case.
        if (!EmptyUtils.isEmpty(intentTag) && intentTag.equals("EXT_CONTACT_DETAIL_CALL_TAG")) {
            HhsContactData contact = HhsContactManager.getInstance().getContactData();
            if (contact != null) {
                Intent intent = new Intent(this, ContactDetailActicity.class);
                intent.putExtra("INTENT_TAG_KEY", intentTag);
                intent.putExtra("NAME_KEY", contact.name);
                intent.putExtra("NUMBER_KEY", contact.number);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // A popup that never reached its layout callback is dismissed here so it does not outlive
        // the activity.
        if (feedbackTip != null) {
            feedbackTip.dismiss();
        }
        super.onDestroy();
    }

    /**
     * view 点击事件处理
     *
     * @param view
     */
    @OnClick({ R.id.mBackText, R.id.mBackText2, R.id.mFeedbackText })
    public void onViewClick(View view) {
        // Matches by identity against the injected fields; both back texts share the onBackPressed
        // path.
        if (view == backText || view == backText2) {
            onBackPressed();
        } else if (view == feedbackText) {//通话质量反馈
            Intent intent = new Intent(this, CallFeedbackActivity.class);
            intent.putExtra("CALL_ID_KEY", callId);
            intent.putExtra("CALL_TYPE_KEY", callType);
            intent.putExtra("IS_COMMIT_KEY", feedbackCommitted);
            // Request code 10 is the one onActivityResult checks.
            startActivityForResult(intent, 10);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results leave the committed flag unchanged.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            feedbackCommitted = true;
        }
    }

    private void initDiscoveryViews() {
        // The live section uses a 4-column grid with an empty right-hand text.
        liveItemView = (DiscoveryItemView) findViewById(R.id.view_call_end_service);
        liveItemView.setTvTitleTxt(getString(R.string.discovery_live_server));
        liveItemView.setTvRightTxt("");
        liveAdapter = new DiscoveryLiveAdapter(this);
        liveItemView.setGridViewNumColumns(4);
        liveItemView.setAdapter(liveAdapter);
        liveItemView.setButtonItemClick(new DiscoveryItemView.ImageItemClickListener() {
            @Override
            public void onImageItemClick(int postion, String image) {
                // An empty flag means a plain link, opened only when a URL exists. A numeric flag
                // picks a native screen: 1 is free card recharge, 2 is sign-in, 3 is data recharge
                // and 4 is phone bill recharge. Any other number falls back to the URL, so flag 7
                // with a URL opens the web view.
                if (TextUtils.isEmpty(findPageRsp.info.get(postion).flag)) {
                    if (!TextUtils.isEmpty(findPageRsp.info.get(postion).url)) {
                        Intent intent = new Intent(HangUpDetailActivity.this, FindWebViewActivity.class);
                        intent.putExtra("title", getString(R.string.discovery_web_title));
                        intent.putExtra("url", findPageRsp.info.get(postion).url);
                        startActivity(intent);
                    }
                } else {
                    switch (Integer.parseInt(findPageRsp.info.get(postion).flag)) {
                        case 1:
                            AppUtils.startActivityWithData(HangUpDetailActivity.this, FreeCardRechargeActivity.class);
                            break;
                        case 2://签到
                            // A user who is not logged in gets a toast and the login screen,
                            // tagged USER_SIGNIN_KEY, instead of the sign-in task screen.
                            if (!UserSession.getInstance().isLoggedIn()) {
                                ToastUtil.show(HangUpDetailActivity.this, getString(R.string.discovery_no_login));
                                Intent userAccountIntent = new Intent(HangUpDetailActivity.this, ThirdLoginActivity.class);
                                userAccountIntent.putExtra("INTENT_TAG_KEY", "USER_SIGNIN_KEY");
                                startActivity(userAccountIntent);
                            } else
                                AppUtils.startActivityWithData(HangUpDetailActivity.this, TaskSignInActivity.class);
                            break;
                        case 3://流量充值
                            AppUtils.startActivityWithData(HangUpDetailActivity.this, FlowRechargeActivity.class);
                            break;
                        case 4://话费充值
                            AppUtils.startActivityWithData(HangUpDetailActivity.this, RechargeTelephoneFareActivity.class);
                            break;
                        default:
                            if (!TextUtils.isEmpty(findPageRsp.info.get(postion).url)) {
                                Intent intent = new Intent(HangUpDetailActivity.this, FindWebViewActivity.class);
                                intent.putExtra("title", getString(R.string.discovery_web_title));
                                intent.putExtra("url", findPageRsp.info.get(postion).url);
                                startActivity(intent);
                            }
                            break;
                    }
                }
            }
        });
        // The game section uses a 3-column grid, and its right-hand "more" text opens a fixed game
        // centre page in the web view.
        gameItemView = (DiscoveryItemView) findViewById(R.id.view_call_end_game);
        gameItemView.setTvTitleTxt(getString(R.string.discovery_game_server));
        gameItemView.setTvRightTxt(getString(R.string.discovery_game_more));
        gameItemView.rightView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(HangUpDetailActivity.this, FindWebViewActivity.class);
                intent.putExtra("title", getString(R.string.discovery_web_title));
                intent.putExtra("url", "http://game.gamecenter.example/h5/index?hgpv=app");
                startActivity(intent);
            }
        });
        gameAdapter = new DiscoveryGameAdapter(this);
        gameItemView.setGridViewNumColumns(3);
        gameItemView.setAdapter(gameAdapter);
        // Game items skip the flag routing and always open their own URL in the web view.
        gameAdapter.setItemClickListener(new DiscoveryGameAdapter.GameItemClickListener() {
            @Override
            public void onImageItemClick(int postion, String game) {
                Intent intent = new Intent(HangUpDetailActivity.this, FindWebViewActivity.class);
                intent.putExtra("title", getString(R.string.discovery_web_title));
                intent.putExtra("url", findPageRsp.game.get(postion).url);
                startActivity(intent);
            }
        });
    }

    public void loadFindPage() {
        FindPageReq request = new FindPageReq();
        // Sends an empty FindPageReq by POST; the listener's callbacks run when commitAsync
        // completes.
        final FindPageMsg msg = new FindPageMsg(this, HttpMethod.POST, "http://api.voiceapp.example/client/Handle", request);
        msg.commitAsync(new ItfMsg.OnItfListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseRsp rsp, String rawString, boolean useCache) {
                handleFindPageRsp((FindPageRsp) rsp, rawString, useCache);
            }

            @Override
            public void onFailure(int errcode, String errMsg) {
                // A failure is only logged, so both sections keep their layout visibility and stay
                // empty.
                Log.i("devlog", errcode + errMsg);
            }

            public void handleFindPageRsp(FindPageRsp rsp, String rawString, boolean useCache) {
                // The response is stored before the adapters are filled, so a click on a newly
                // shown item can index into it. Each section is hidden with GONE when its list is
                // empty.
                findPageRsp = rsp;
                if (rsp.info.size() > 0) {
                    liveItemView.setVisibility(View.VISIBLE);
                    liveAdapter.setData(rsp.info);
                } else {
                    liveItemView.setVisibility(View.GONE);
                }
                if (rsp.game.size() > 0) {
                    gameItemView.setVisibility(View.VISIBLE);
                    gameAdapter.setData(rsp.game);
                } else {
                    gameItemView.setVisibility(View.GONE);
                }
            }
        });
    }
}
