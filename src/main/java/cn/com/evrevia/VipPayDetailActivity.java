/*
 * Lets the user choose how many months of membership to buy, shows the total price and the
 * resulting expiry, then places an order with the server and hands it to Alipay or WeChat payment.
 * onCreate reads the number, the amount per month and the current expiry from the intent, builds
 * both payers and fills the screen. The plus and minus handlers change mMonth and rerun
 * updateView, which keeps mTimeOut and the shown total in step with it. The pay button opens a
 * two-item menu, and the chosen item posts an order request whose response goes to the matching
 * payer. The Alipay result comes back through AlipayListener and the WeChat result through an
 * IntentResultEvent on the event bus. Both open VipPayResultActivity with a type (101 or 100), a
 * code, mMonth, mTimeOut and mNumber, then finish this screen.
 */
package cn.com.evrevia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.VipAlipayMsg;
import cn.com.evrevia.httpitf.VipAlipayReq;
import cn.com.evrevia.httpitf.VipAlipayRsp;
import cn.com.evrevia.httpitf.VipWxMsg;
import cn.com.evrevia.httpitf.VipWxReq;
import cn.com.evrevia.httpitf.VipWxRsp;
import cn.com.evrevia.pay.alipay.AlipayPayer;
import cn.com.evrevia.pay.alipay.AlipayPayer.AlipayListener;
import cn.com.evrevia.pay.wechat.WxPayer;
import cn.com.evrevia.popmenu.EGListPopMenu;
import cn.com.evrevia.popmenu.EGListPopMenu.SimpleItem;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.EventHub.IntentResultEvent;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class VipPayDetailActivity extends BaseActivity {

	/**
	 * An IntentResultEvent is acted on only when it carries this request code together with
	 * RESULT_OK; any other event is ignored by onEventMainThread.
	 */
	public static final int REQUEST_WX_PAY_SUCCESS = 1000;

	@ViewInject(R.id.mBackText)
	private TextView mBackText;

	@ViewInject(R.id.mNumberText)
	private TextView mNumberText;

	@ViewInject(R.id.mTimeOutText)
	private TextView mTimeOutText;

	@ViewInject(R.id.mMinusImageView)
	private ImageView mMinusImageView;

	@ViewInject(R.id.mMonthText)
	private TextView mMonthText;

	@ViewInject(R.id.mPlusImageView)
	private ImageView mPlusImageView;

	@ViewInject(R.id.mAmountText)
	private TextView mAmountText;

	@ViewInject(R.id.mPayButton)
	private Button mPayButton;

	@ViewInject(R.id.mTimeOutLayout)
	private View mTimeOutLayout;

	@ViewInject(R.id.mTimeOutLine)
	private View mTimeOutLine;

	private String mNumber;
	/**
	 * Missing extra gives 0, so every total computed from it is then 0 as well.
	 */
	private int mAmount;
	private String mExpiretime;
	
	/**
	 * Starts at 1 and cannot go below 1, because the minus button is disabled whenever mMonth is
	 * 1.
	 */
	private int mMonth = 1;
	/**
	 * Expiry date after mMonth more months, recomputed by each updateView and passed on to the
	 * result screen.
	 */
	private String mTimeOut = "";

	private AlipayPayer mAlipayUtil;
	private WxPayer mWxPayUtil;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_vip_pay_detail);
		// Must run after setContentView so the @ViewInject fields resolve; accessTitleBar right
		// after depends on mBackText being injected.
		ViewUtils.inject(this);
		accessTitleBar();
	}

	private void accessTitleBar() {
		if (PermissionSettingsUtil.isPermissionSupported() && mUseImmerse) {
			// The cast requires the back text's parent to be a RelativeLayout; only the top margin
			// changes, and only when immersive layout is in use.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBackText.getLayoutParams();
			params.topMargin = (int) getResources().getDimension(R.dimen.cd_backimage_margin_top_v19);
			mBackText.requestLayout();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the payers exist so the WeChat result event can reach
		// onEventMainThread; the matching unregister in onDestroy stops the bus from holding this
		// finished activity.
		EventHub.getInstance().getEventBus().register(this);

		mNumber = getIntent().getStringExtra("intent_data0");
		mAmount = getIntent().getIntExtra("intent_data1", 0);
		mExpiretime = getIntent().getStringExtra("intent_data2");

		mAlipayUtil = new AlipayPayer(mInstance);
		mWxPayUtil = new WxPayer(mInstance);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventHub.getInstance().getEventBus().unregister(this);
	}

	private void initView() {
		mNumberText.setText(mNumber);
		mTimeOutText.setText(mExpiretime);
		mPayButton.setText(UserSession.getInstance().isSvip() ? R.string.tal_vip_pay_detail_button_member
				: R.string.tal_vip_pay_detail_button_normal);
		// Only members for whom isSvip is true see the current-expiry row and its divider;
		// everyone else has both set to GONE.
		showTimeOutView(UserSession.getInstance().isSvip());
		updateView();
		// With mMonth still 1 here, this starts the minus button in its disabled state.
		checkMinusView();
	}
	
	private void showTimeOutView(boolean isShow) {
		mTimeOutLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mTimeOutLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private void checkMinusView() {
		mMinusImageView.setImageResource(mMonth > 1 ? R.drawable.tal_minus_normal : R.drawable.tal_minus_disable);
		mMinusImageView.setEnabled(mMonth > 1);
	}

	private void updateView() {
		// Element [1] of DateUtil.getDateRange is kept as the end of the range; the total is an
		// int product, e.g. an amount of 1500 and 3 months pass 4500 to formatFen before the unit
		// is appended.
		mTimeOut = DateUtil.getDateRange(mExpiretime, mMonth)[1];
		mMonthText.setText("" + mMonth);
		mAmountText.setText(AppUtils.formatFen(mAmount * mMonth) + "元");
	}

	@OnClick({ R.id.mMinusImageView, R.id.mPlusImageView, R.id.mPayButton, R.id.mBackText })
	public void onViewClick(View v) {
		// Views are matched by identity against the injected fields, so each id in @OnClick needs
		// its own branch.
		if (v == mMinusImageView) {
			minusMonthView();
		} else if (v == mPlusImageView) {
			plusMonthView();
		} else if (v == mPayButton) {
			showPlayDialog();
		} else if (v == mBackText) {
			finish();
		}
	}

	private void showPlayDialog() {
		List<SimpleItem> itemList = new ArrayList<EGListPopMenu.SimpleItem>();
		// Item order matters: the listener below maps position 0 to Alipay and any other position
		// to WeChat.
		itemList.add(new SimpleItem(R.drawable.tal_notif_alipay, "支付宝支付", false));
		itemList.add(new SimpleItem(R.drawable.tal_notif_weixinpay, "微信支付", false));

		EGListPopMenu menu = new EGListPopMenu(this);
		menu.setTitle("选择支付方式").setItems(itemList).setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Logger2.getInstance().debug("showPlayDialog position:" + position);
						if (position == 0) {
							startAlipayOrder();
						} else {
							startWxpayOrder();
						}
					}
				});
		menu.show();
	}

	protected void startWxpayOrder() {
		String userkey = UserSession.getInstance().getUserKey();
		int month = mMonth;
		// Recomputed from the current mMonth, so the order total matches what updateView last
		// displayed.
		int tal = mMonth * mAmount;

		VipWxReq req = new VipWxReq(userkey, month, tal);
		VipWxMsg msg = new VipWxMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.vendor.example/client/Handle", req);
		msg.commitAsync(new ItfMsg.OnItfListener() {

			@Override
			public void onSuccess(BaseRsp rsp, String rawString, boolean useCache) {
				// The cast assumes VipWxMsg yields a VipWxRsp; the payment outcome does not come
				// back here but later as an IntentResultEvent.
				handleSuccess((VipWxRsp) rsp, rawString, useCache);
			}

			public void handleSuccess(VipWxRsp respone, String rawString, boolean useCache) {
				dismissProgressBar();
				mWxPayUtil.checkAndPay(respone);
			}

			@Override
			public void onStart() {
				showProgressBar("正在提交订单");
			}

			@Override
			public void onFailure(int error, String msg) {
				// Hides the progress shown in onStart and shows the server's message; the screen
				// stays open so the user can try again.
				dismissProgressBar();
				ToastUtil.showToast(VipPayDetailActivity.this, msg);
			}
		});
	}

	protected void startAlipayOrder() {
		String userkey = UserSession.getInstance().getUserKey();
		int month = mMonth;
		int tal = mMonth * mAmount;

		VipAlipayReq req = new VipAlipayReq(userkey, month, tal);
		VipAlipayMsg msg = new VipAlipayMsg(this, HttpRequest.HttpMethod.POST, "http://api.vendor.example/client/Handle", req);
		msg.commitAsync(new ItfMsg.OnItfListener() {

			@Override
			public void onSuccess(BaseRsp rsp, String rawString, boolean useCache) {
				handleSuccess((VipAlipayRsp) rsp, rawString, useCache);
			}

			public void handleSuccess(VipAlipayRsp respone, String rawString, boolean useCache) {
				dismissProgressBar();
				// Only the info string of the order response is handed to the Alipay payer.
				startAlipay(respone.info);
			}

			@Override
			public void onStart() {
				Logger2.getInstance().debug("startAlipayOrder start");
				showProgressBar("正在提交订单...");
			}

			@Override
			public void onFailure(int error, String msg) {
				dismissProgressBar();
				ToastUtil.showToast(VipPayDetailActivity.this, msg);
			}
		});
	}

	private void startAlipay(String info) {
		mAlipayUtil.pay(info, new AlipayListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResult(int code) {
				Logger2.getInstance().debug("startAlipay onSuccess");
				AppUtils.startActivityWithData(mInstance, VipPayResultActivity.class, 
						101, code, mMonth, mTimeOut, mNumber);
				finish();
			}

			@Override
			public void onError(int error, String msg) {
				// For 6001 nothing happens and this screen stays open, so another payment choice
				// can be made; every other error code opens the result screen with that code.
				if (error != 6001) {
					AppUtils.startActivityWithData(mInstance, VipPayResultActivity.class, 
							101, error, mMonth, mTimeOut, mNumber);
					finish();
				}
			}
		});
	}

	private void minusMonthView() {
		mMonth--;
		// Same rule as checkMinusView: the button is disabled again once mMonth is back to 1.
		mMinusImageView.setImageResource(mMonth > 1 ? R.drawable.tal_minus_normal : R.drawable.tal_minus_disable);
		mMinusImageView.setEnabled(mMonth > 1);
		updateView();
	}

	private void plusMonthView() {
		// No upper bound is applied, and after an increment mMonth is at least 2, so minus can
		// always be enabled here.
		mMonth++;
		mMinusImageView.setImageResource(R.drawable.tal_minus_normal);
		mMinusImageView.setEnabled(true);
		updateView();
	}

	/**
	 * Called by the event bus on the main thread through its method-name convention; the WeChat
	 * path uses type 100 and passes result.extra as the code.
	 */
	public void onEventMainThread(IntentResultEvent result) {
		if (result.requestCode == REQUEST_WX_PAY_SUCCESS && result.resultCode == Activity.RESULT_OK) {
			AppUtils.startActivityWithData(this, VipPayResultActivity.class, 
					100, result.extra, mMonth, mTimeOut, mNumber);
			finish();
		}
	}
}
