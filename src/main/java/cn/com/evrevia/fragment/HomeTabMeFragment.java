/*
 * Builds the personal-center tab: it inflates the layout, binds each menu row to this fragment's
 * onClick, and opens the matching screen when a row is tapped. User data comes from the
 * UserSession singleton. initViews sets row visibility and one-time "new" badges from the cached
 * session and stored flags. startQueryUserInfo's callback and onResume both call updateView, which
 * fills the avatar, name, phone and minute counts. Channel and online config decide whether ads
 * are shown and whether the recharge, flow-recharge and contact-binding rows appear.
 */
package cn.com.evrevia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.BaseActivity;
import cn.com.evrevia.BindSysContactActivity;
import cn.com.evrevia.CommonWebViewActivity;
import cn.com.evrevia.FlowRechargeActivity;
import cn.com.evrevia.FreeCardRechargeActivity;
import cn.com.evrevia.FreeTelephoneFareActivity;
import cn.com.evrevia.GiveTelephoneFareActivity;
import cn.com.evrevia.ImageViewPreActivity;
import cn.com.evrevia.PersonalInfoActivity;
import cn.com.evrevia.R;
import cn.com.evrevia.RechargeTelephoneFareActivity;
import cn.com.evrevia.ScratchHappyActivity;
import cn.com.evrevia.SettingActivity;
import cn.com.evrevia.VipPayDetailActivity;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.service2.AdManager;
import cn.com.evrevia.service2.ImageLoaderHelper;
import cn.com.evrevia.service2.OnlineConfigHelper;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.service3.FeedbackHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.PrefsUtil2;

import java.io.Serializable;

public class HomeTabMeFragment extends ChildBaseFragment {
    public static final String TAG = "HomeTabMeFragment";
    private View userView;
    private View vipView;
    private View vipLineView;
    private View telephonefareView;
    private View scatchHappyView;
    private View cardRechargeView;
    private View rechargeView;
    private View gameView;
    private View flowRechargeView;
    private View customerServiceView;
    private View bindSysView;
    private View settingView;
    private View inviteView;
    private TextView telephonefareTextView;
    private TextView telephonefareArrowTextView;
    private TextView scratchHappyTextView;
    private TextView inviteTextView;
    private TextView inviteArrowTextView;
    private TextView userNameTextView;
    private TextView userPhoneTextView;
    private TextView scratchHappyArrowTextView;
    private ImageView userImageView;
    private TextView vipTextView;
    /**
     * Taken from the singleton in onCreate, before onCreateView runs; initViews and
     * startQueryUserInfo rely on it being set.
     */
    private UserSession mUserManager;
    private boolean isStartAnimation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserManager = UserSession.getInstance();

        Logger2.getInstance().log("onCreate :" + isStartAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout params declared on the layout's root element are not
        // applied, and the view is not attached to the container here.
        View view = inflater.inflate(R.layout.activity_hometab_me, null);

        initBaseWidget(view);

        userView = view.findViewById(R.id.activity_hometab_me_user_relative);
        userImageView = (ImageView) view.findViewById(R.id.activity_hometab_me_user_img);
        // The avatar has its own listener, so a tap on it opens the full image preview instead of
        // the onClick dispatch used by the rows.
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reads the portrait URL from the session at tap time, so it uses whatever info is
                // cached when the user taps.
                AppUtils.startActivityWithData(getActivity(), ImageViewPreActivity.class, UserSession.getInstance().getInfo().portraiturl);
            }
        });
        vipView = view.findViewById(R.id.activity_hometab_me_vip_relative);
        vipLineView = view.findViewById(R.id.activity_hometab_me_vip_line);
        vipTextView = (TextView) view.findViewById(R.id.activity_hometab_me_vip_text);
        telephonefareView = view.findViewById(R.id.activity_hometab_me_telephonefare_relative);
        scatchHappyView = view.findViewById(R.id.activity_hometab_me_scratchhappy_relative);
        inviteView = view.findViewById(R.id.activity_hometab_me_invite_relative);
        cardRechargeView = view.findViewById(R.id.activity_hometab_me_cardrecharge_relative);
        rechargeView = view.findViewById(R.id.activity_hometab_me_recharge_relative);
        gameView = view.findViewById(R.id.activity_hometab_me_game);

        flowRechargeView = view.findViewById(R.id.activity_hometab_me_flow_recharge_relative);
        customerServiceView = view.findViewById(R.id.activity_hometab_me_customerservice_relative);
        bindSysView = view.findViewById(R.id.activity_hometab_me_bindsys_relative);
        settingView = view.findViewById(R.id.activity_hometab_me_setting_relative);

        telephonefareTextView = (TextView) view.findViewById(R.id.activity_hometab_me_telephonefare_text);
        scratchHappyTextView = (TextView) view.findViewById(R.id.activity_hometab_me_scratchhappy_text);
        inviteTextView = (TextView) view.findViewById(R.id.activity_hometab_me_invite_text);

        userNameTextView = (TextView) view.findViewById(R.id.activity_hometab_me_user_name);
        userPhoneTextView = (TextView) view.findViewById(R.id.activity_hometab_me_user_phone);

        telephonefareArrowTextView = (TextView) view.findViewById(R.id.activity_hometab_me_telephonefare_arrow);
        scratchHappyArrowTextView = (TextView) view.findViewById(R.id.activity_hometab_me_scratchhappy_arrow);
        inviteArrowTextView = (TextView) view.findViewById(R.id.activity_hometab_me_invite_arrow);

        // Every row shares this fragment as its listener; onClick tells them apart by comparing
        // the view references stored in these fields.
        vipView.setOnClickListener(this);
        userView.setOnClickListener(this);
        scatchHappyView.setOnClickListener(this);
        telephonefareView.setOnClickListener(this);
        customerServiceView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        cardRechargeView.setOnClickListener(this);
        rechargeView.setOnClickListener(this);
        flowRechargeView.setOnClickListener(this);
        bindSysView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        gameView.setOnClickListener(this);

        // initViews runs first and uses whatever user info is already cached. The query below can
        // then refresh the texts through updateView.
        initViews();

        startQueryUserInfo();

        // The ads are added to the inflated root view, which is cast to ViewGroup for that.
        if (ChannelConfig.isGdtAdMeShow(mActivity)) {
            AdManager.showBanner(mActivity, (ViewGroup) view);
            AdManager.showAppwall(mActivity, (ViewGroup) view);
        }


        // Each disabled row is hidden together with its divider line, so no stray separator is
        // left behind.
        if (!ChannelConfig.isRechargeEnabled(mActivity)) {
            rechargeView.setVisibility(View.GONE);
            view.findViewById(R.id.activity_hometab_me_recharge_relative_line).setVisibility(View.GONE);
        }


        if (!ChannelConfig.isFlowRechargeEnabled(mActivity)) {
            flowRechargeView.setVisibility(View.GONE);
            view.findViewById(R.id.activity_hometab_me_flow_recharge_relative_line).setVisibility(View.GONE);
        }

        return view;
    }

    private void startQueryUserInfo() {
        // bCache is ignored, so a cached result and a fresh result both refresh the view the same
        // way. Failures are dropped, which leaves the existing texts in place.
        mUserManager.queryUserInfo(true, new ItfMsg.OnItfListener<UserInfoRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(UserInfoRsp respone, String rawString, boolean bCache) {
                // A response with no info block leaves the view untouched.
                if (respone == null || respone.info == null) {
                    return;
                }

                updateView();
            }

            @Override
            public void onFailure(int errorNo, String msg) {
            }
        });
    }

    private void initViews() {
        // The badges are set only while the stored flag reads false. Writing true right after
        // means later calls to initViews skip this branch.
        boolean isfirst = PrefsUtil2.getBoolean3("isfirst_person");
        if (!isfirst) {
            telephonefareTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.me_telephonefare), null, getResources().getDrawable(R.drawable.usercenter_new), null);
            inviteTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.me_invite), null, getResources().getDrawable(R.drawable.usercenter_new), null);
            PrefsUtil2.putBoolean("isfirst_person", true);
        }

        // vip显示
        showVipView(mUserManager.isSvip() || mUserManager.isVip());
        // The VIP badge stays until the user taps the VIP row, which writes false under this key.
        // Until then it is added each time initViews runs for a VIP or SVIP user.
        if (PrefsUtil2.getBoolean2("VIP_TIPS_FIRST_KEY", true) && (mUserManager.isSvip() || mUserManager.isVip())) {
            vipTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tal_me_vip), null, getResources().getDrawable(R.drawable.usercenter_new), null);
        }
        // Only SVIP users get the plain VIP label; a regular VIP user still sees the "open" text.
        vipTextView.setText(mUserManager.isSvip() ? R.string.vip : R.string.vip_open);

        // scratch显示
        UserInfoRsp registerModel = UserSession.getInstance().getUserInfo();
        // If the session info or its userPresent is missing, the scratch row keeps its layout
        // default.
        if (!isUserPresentEmpty(registerModel)) {
            // With show "1", the row becomes visible if scratching is flagged or the monthly
            // minutes are under the threshold. For example, a condition of 30 with
            // amonthawayPersent 20 makes it visible. If neither holds, visibility is not changed
            // here.
            if (registerModel.info.scratch.show.equals("1")) {
                if (registerModel.info.scratch.isScratch == 1
                        || registerModel.info.userPresent.amonthawayPersent < registerModel.info.scratch.scratchCondition) {
                    boolean isfirstscratch = PrefsUtil2.getBoolean3("isfirst_scratch");
                    if (!isfirstscratch) {
                        scratchHappyTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.me_scratch), null, getResources().getDrawable(R.drawable.usercenter_new), null);
                        PrefsUtil2.putBoolean("isfirst_scratch", true);
                    }
                    scatchHappyView.setVisibility(View.VISIBLE);
                }
            } else {
                scatchHappyView.setVisibility(View.GONE);
            }
        }

        // 通讯录绑定显示
        bindSysView.setVisibility(OnlineConfigHelper.isSysSettingEnabled(getActivity()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks only down to userPresent. Callers read other nested objects such as scratch without
     * checking them here.
     */
    private boolean isUserPresentEmpty(UserInfoRsp registerModel) {
        return registerModel == null || registerModel.info == null || registerModel.info.userPresent == null;
    }

    /**
     * The VIP row and its divider line always change visibility together.
     */
    private void showVipView(boolean showVip) {
        vipView.setVisibility(showVip ? View.VISIBLE : View.GONE);
        vipLineView.setVisibility(showVip ? View.VISIBLE : View.GONE);
    }

    /**
     * The title and toolbar are set here, once the hosting activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderTitle(R.string.personal_center);
        showToolBar(1);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the chain below then matches at most one row.
        super.onClick(v);
        if (v == userView) {
            AppUtils.startActivityWithData(getActivity(), PersonalInfoActivity.class);
        } else if (v == vipView) {
            // Writing false stops initViews from adding the badge again, and the next line removes
            // it at once by keeping only the left icon.
            PrefsUtil2.putBoolean("VIP_TIPS_FIRST_KEY", false);
            vipTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tal_me_vip), null, null, null);

            // These values are passed by position to the VIP payment screen, so their order must
            // match what that screen reads. vipObj is read without a null check.
            String phoneNumber = mUserManager.getInfo().phone;
            int vipAmount = mUserManager.getInfo().vipObj.vipAmount;
            String expirTime = mUserManager.getInfo().vipObj.expiretime;
            AppUtils.startActivityWithData(getActivity(), VipPayDetailActivity.class, phoneNumber, vipAmount, expirTime);
        } else if (v == telephonefareView) {
            AppUtils.startActivityWithData(getActivity(), FreeTelephoneFareActivity.class);
        } else if (v == scatchHappyView) {
            AppUtils.startActivityWithData(getActivity(), ScratchHappyActivity.class);
        } else if (v == inviteView) {
            AppUtils.startActivityWithData(getActivity(), GiveTelephoneFareActivity.class);
        } else if (v == cardRechargeView) {
            AppUtils.startActivityWithData(getActivity(), FreeCardRechargeActivity.class);
        } else if (v == rechargeView) {
            AppUtils.startActivityWithData(getActivity(), RechargeTelephoneFareActivity.class);
        } else if (v == flowRechargeView) {
            AppUtils.startActivityWithData(getActivity(), FlowRechargeActivity.class);
        } else if (v == customerServiceView) {
            // The host activity must be a BaseActivity, or this cast throws ClassCastException.
            FeedbackHelper.openFeedback((BaseActivity) getActivity());
        } else if (v == bindSysView) {
            AppUtils.startActivityWithData(getActivity(), BindSysContactActivity.class);
        } else if (v == settingView) {
            AppUtils.startActivityWithData(getActivity(), SettingActivity.class);
        } else if (v == gameView) {
            // The game page opens in the shared web view, passing the title and URL as extras.
            Intent intent = new Intent(getActivity(),
                    CommonWebViewActivity.class);
            intent.putExtra("title", getString(R.string.common_game));
            intent.putExtra("url", "http://games.example/h5/index?hgpv=hhs");
            startActivity(intent);
        }
    }

    private void updateView() {
        // Reads the session's cached response, which may have changed since initViews ran.
        UserInfoRsp registerModel = mUserManager.getUserInfo();
        if (!isUserPresentEmpty(registerModel)) {
            // The avatar is loaded only when a portrait URL is present; otherwise the current
            // image stays.
            if (!EmptyUtils.isEmpty(registerModel.info.portraiturl)) {
                ImageLoaderHelper.display(registerModel.info.portraiturl, userImageView);
            }
            // If no phone number is stored, the "not bound" string is shown in its place.
            String phone = TextUtils.isEmpty(registerModel.info.phone) ? mActivity.getString(R.string.phone_not_binding) : registerModel.info.phone;
            userNameTextView.setText(registerModel.info.nickname);
            userPhoneTextView.setText(phone);
            // The total is call minutes plus monthly and invitation minutes. For example, 10 + 20
            // + 5 shows "35分钟".
            telephonefareArrowTextView.setText(String.valueOf(registerModel.info.callMinutes + registerModel.info.userPresent.amonthawayPersent + registerModel.info.userPresent.invitationPersent) + "分钟");
            // Zero or negative values leave the arrow text as it was, so an earlier count or the
            // layout text stays.
            if (registerModel.info.scratch.scratchMinuter > 0) {
                scratchHappyArrowTextView.setText(registerModel.info.scratch.scratchMinuter + "分钟");
            }
            if (registerModel.info.userPresent.invitationPersent > 0) {
                inviteArrowTextView.setText(String.valueOf(registerModel.info.userPresent.invitationPersent) + "分钟");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from the session each time the tab resumes, so changes made on other screens
        // appear when the user comes back.
        updateView();
    }

    @Override
    public void onDestroy() {
        // Only delegates to the base class; no listeners or loaders are released here.
        super.onDestroy();
    }
}
