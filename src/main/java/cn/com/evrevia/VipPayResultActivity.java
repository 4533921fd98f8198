/*
 * Shows the outcome of a membership payment from the type, code and month count that
 * VipPayDetailActivity passes as intent extras. onCreate starts in the waiting state with a
 * countdown, and onResume then maps the code. For type 101 it handles 9000, 8000, 6002 and 4000;
 * for any other type it handles 0 and -1. Success shows the success text and fetches the new
 * expiry. The waiting states, and any code not listed, let the countdown run until queryVipStatus
 * refreshes user info and compares the expiry with the earlier value to choose between success and
 * failure.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class VipPayResultActivity extends ChildBaseActivity {

	@ViewInject(R.id.mResultText1)
	private TextView resultText1;
	@ViewInject(R.id.mResultText2)
	private TextView resultText2;
	@ViewInject(R.id.mNetworkText)
	private TextView networkText;
	@ViewInject(R.id.mButton)
	private Button resultButton;

	private int resultType;
	private int resultCode;
	private int monthCount;
	private String expireTime;
	private String number;

	/**
	 * Each tick shows the current value and then decrements it, so from 5 the button shows 5, 4,
	 * 3, 2, 1 and the query runs on the fifth tick; startCountdown never resets it, so a restart
	 * after it reaches 0 queries after a single tick.
	 */
	private int countdown = 5;
	private boolean paySuccess = false;
	/**
	 * Created on the main thread, so it uses the main looper and handleMessage may touch views;
	 * only message 0 is used.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resultButton.setText(getString(R.string.tal_vip_alipay_button_auth, countdown--));
			if (countdown <= 0) {
				queryVipStatus();
			} else {
				countdownHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_vip_alipay);
		ViewUtils.inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing type defaults to 101, so it is then treated as an Alipay result.
		resultType = getIntent().getIntExtra("intent_data0", 101);
		resultCode = getIntent().getIntExtra("intent_data1", 0);
		monthCount = getIntent().getIntExtra("intent_data2", 0);
		expireTime = getIntent().getStringExtra("intent_data3");
		number = getIntent().getStringExtra("intent_data4");
		showToolBar(0);
		setHeaderTitle(resultType == 101 ? 
				"支付宝支付" : "微信支付");
		// Starts the countdown; applyResultCode in onResume then replaces this state and stops the
		// countdown for success and failure codes.
		showAuthing();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen applies the code again, and for
		// success fetches the expiry again.
		applyResultCode();
	}

	private void applyResultCode() {
		if (resultType == 101) {
			switch (resultCode) {
			case 9000:
				paySuccess = true;
				showSuccess();
				loadExpireTime();
				break;
			case 8000:
			case 6002:
				if (resultCode == 6002) {
					// Only 6002 shows the network hint; queryVipStatus hides it again when its
					// request starts.
					networkText.setVisibility(View.VISIBLE);
				}
				showAuthing();
				break;
			case 4000:
				showFailure();
				break;
			}
		} else {
			switch (resultCode) {
			case 0:
				paySuccess = true;
				showSuccess();
				loadExpireTime();
				break;
			case -1:
				showFailure();
				break;
			}
		}
	}
	
	private void loadExpireTime() {
		UserSession.getInstance().queryUserInfo(true, new ItfMsg.OnItfListener() {

			@Override
			public void onSuccess(BaseRsp rsp, String rawString, boolean useCache) {
				handleSuccess((UserInfoRsp) rsp, rawString, useCache);
			}
			
			public void handleSuccess(UserInfoRsp respone, String rawString, boolean useCache) {
				// Replaces the placeholder text set by showSuccess; on failure the placeholder
				// stays.
				resultText2.setText(getString(R.string.tal_vip_alipay_success_content, respone.info.vipObj.expiretime));
			}
			
			@Override
			public void onStart() {}
			
			@Override
			public void onFailure(int error, String msg) {}
		});
	}

	@OnClick({ R.id.mButton })
	public void onViewClick(View v) {
		if (v == resultButton) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the handler does not update views or start a query after the
		// activity is destroyed.
		stopCountdown();
	}

	private void startCountdown() {
		// Clearing first keeps a single chain of ticks even when showAuthing runs more than once.
		countdownHandler.removeMessages(0);
		countdownHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private void stopCountdown() {
		countdownHandler.removeMessages(0);
	}

	private void showAuthing() {
		showToolBar(0);
		resultText1.setText(R.string.tal_vip_alipay_auth);
		resultText2.setText(getString(R.string.tal_vip_alipay_auth_content, monthCount));
		resultButton.setText(R.string.tal_vip_alipay_button_auth);
		startCountdown();
	}

	protected void queryVipStatus() {
		final UserSession manager = UserSession.getInstance();
		// The user info held before the refresh is the baseline passed to isExpireExtended.
		final UserInfoRsp model = manager.getUserInfo();
		manager.queryUserInfo(true, new ItfMsg.OnItfListener() {

			@Override
			public void onSuccess(BaseRsp rsp, String rawString, boolean useCache) {
				handleSuccess((UserInfoRsp) rsp, rawString, useCache);
			}

			public void handleSuccess(UserInfoRsp respone, String rawString, boolean useCache) {
				dismissProgressBar();
				// 监测vip到期时间是否有变化
				if (isExpireExtended(model, respone)) {
					showSuccess();
				} else {
					showFailure();
				}
			}

			@Override
			public void onStart() {
				showProgressBar("正在查询...");
				networkText.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int error, String msg) {
				dismissProgressBar();
				// A failed query is shown as a failed payment, not as waiting.
				showFailure();
			}
		});
	}

	/**
	 * Returns false if either model or its info is null or the new expiry is empty, and true if
	 * only the old expiry is empty. Otherwise both dates are parsed as yyyy-MM-dd, and only a
	 * strictly later new date counts, so an unchanged date gives false.
	 */
	private boolean isExpireExtended(UserInfoRsp srcModel, UserInfoRsp newModel) {
		if (srcModel == null || srcModel.info == null
				|| newModel == null || newModel.info == null
				|| EmptyUtils.isEmpty(newModel.info.vipObj.expiretime)) {
			return false;
		}
		
		if (EmptyUtils.isEmpty(srcModel.info.vipObj.expiretime) 
				&& !EmptyUtils.isEmpty(newModel.info.vipObj.expiretime)) {
			return true;
		}

		long srctime = DateUtil.parseTime(srcModel.info.vipObj.expiretime, "yyyy-MM-dd");
		long newtime = DateUtil.parseTime(newModel.info.vipObj.expiretime, "yyyy-MM-dd");
		if (newtime > srctime) { // 到期时间有延长
			return true;
		} else {
			return false;
		}
	}

	private void showSuccess() {
		showToolBar(1);
		// Stops the countdown so a later tick cannot overwrite the success state by starting a
		// query.
		stopCountdown();
		resultText1.setText(getString(R.string.tal_vip_alipay_success, monthCount));
		resultText2.setText(getString(R.string.tal_vip_alipay_success_content, "正在获取"));
		resultButton.setText(R.string.tal_comm_back);
	}

	private void showFailure() {
		showToolBar(1);
		// Also stops the countdown, so after a failure no further query is made.
		stopCountdown();
		resultText1.setText(R.string.tal_vip_alipay_failed);
		resultText2.setText(R.string.tal_vip_alipay_failed_content);
		resultButton.setText(R.string.tal_comm_back);
	}
}
