/*
 * Runs one outgoing call screen. It first asks the server to place a call-back, and when the
 * server answers with error code 2 it switches to a direct voice call through UCSCall and
 * YZXHelper. It can fall back to a call-back again when the network or the dial state calls for
 * it. mCallType decides which path is live, and the broadcast receiver and the network listener
 * act only while it is DIRECT_CALL. A direct call that outlives the activity is parked in
 * CallLogManager as a Bundle in onStop and restored by accessDirectBundle in the next onCreate;
 * the directCall flag there is cleared by finish and startBackCall. Each finish() call writes a
 * call-log entry and may open a detail screen.
 */
package cn.com.evrevia;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrevia.callog.CallsDao;
import cn.com.evrevia.callog.CallsInfo;
import cn.com.evrevia.dao.ContactHelper;
import cn.com.evrevia.dao.attribution.AttributionCallback;
import cn.com.evrevia.dao.attribution.AttributionDao;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.CallPhoneMsg;
import cn.com.evrevia.httpitf.CallPhoneReq;
import cn.com.evrevia.httpitf.CallPhoneRsp;
import cn.com.evrevia.httpitf.CallStatusLoopReq;
import cn.com.evrevia.httpitf.CancelTelReq;
import cn.com.evrevia.httpitf.ItfBaseMsg;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.NewsListMsg;
import cn.com.evrevia.httpitf.NewsListReq;
import cn.com.evrevia.model.http.NewsModel;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.service2.BaiDuTopManager;
import cn.com.evrevia.service2.CallDurationTracker;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.CallReminder;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.DialingOverlay;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.service2.NetworkMonitor;
import cn.com.evrevia.service2.NetworkMonitor.NetworkEntity;
import cn.com.evrevia.service2.NetworkMonitor.NetworkListener;
import cn.com.evrevia.service2.NewsCache;
import cn.com.evrevia.sound.SoundPlayer;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.yzx.UIDfineAction;
import cn.com.evrevia.yzx.YZXHelper;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSService;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class DialingActivity extends ChildBaseActivity {
	/**
	 * Proximity readings at or below this value count as near and make startSenser's listener
	 * acquire the proximity wake lock; higher readings release it.
	 */
	private static final int CREEN_UP_DISTANCE = 3;
	/**
	 * Passed as the wake-lock level to PowerManager.newWakeLock in startSenser; that lock is held
	 * only while the proximity listener reports near.
	 */
	private static final int PROXIMITY_SCREEN_WAKE_LOCK = 0x00000020;
	/**
	 * Window in milliseconds after startDirectCallTime during which dial state 300220 still
	 * triggers the fall back to a call-back; see canDirectTimeOutCall.
	 */
	private static final int DIRECT_TIME_OUT = 5000;

	/**
	 * Set only after registerReceiver returns, so onDestroy unregisters only a receiver that was
	 * actually registered.
	 */
	private boolean mIsCallRegister = false;
	/**
	 * Latest elapsed-time text from the call_time broadcast, shown in mHintText and in the
	 * background reminder content.
	 */
	private String mCurrentTimer = "";
	/**
	 * Which call path is live; the receiver and the network listener ignore everything unless it
	 * is DIRECT_CALL, and onResume only finishes on BACK_CALL.
	 */
	private CallType2 mCallType = CallType2.DEFAULT_CALL;

	@ViewInject(R.id.mTopLayout)
	private View mTopLayout;
	@ViewInject(R.id.mCallbackLayout)
	private View mCallbackLayout;
	@ViewInject(R.id.mBottomLayout)
	private View mBottomLayout;
	@ViewInject(R.id.mAttriText)
	private TextView mAttriText;
	@ViewInject(R.id.mAttriLine)
	private TextView mAttriLine;
	@ViewInject(R.id.mHintText)
	private TextView mHintText;
	@ViewInject(R.id.mBackCallHint)
	private TextView mBackCallHint;
	@ViewInject(R.id.mQualityText)
	private TextView mQualityText;
	@ViewInject(R.id.mStandardButton)
	private TextView mStandardButton;
	@ViewInject(R.id.mHandUpButton)
	private TextView mHandUpButton;
	@ViewInject(R.id.mHandFreeButton)
	private TextView mHandFreeButton;
	@ViewInject(R.id.mNumberText)
	private TextView mNumberText;
	@ViewInject(R.id.mNameText)
	private TextView mNameText;
	@ViewInject(R.id.mPsText)
	private TextView mPsText;
	@ViewInject(R.id.mBgImageView1)
	private ImageView mBgImageView1;
	@ViewInject(R.id.mBgImageView2)
	private ImageView mBgImageView2;
	@ViewInject(R.id.rootView)
	private ViewGroup mRootView;

	private LoadingAnimator mLoadingHolder;
	/**
	 * Wall-clock millis; startCallTime is set when a fresh call request is sent, and endCallTime
	 * is refreshed by call_time broadcasts and overwritten in callSuccessAndGotoDetail, where
	 * their difference gives the logged duration.
	 */
	private long startCallTime, endCallTime;
	/**
	 * Server reply to the call request, kept from both success and failure; its info supplies the
	 * direct-call credentials and the member dialog text, and it is carried in the parked Bundle.
	 */
	private CallPhoneRsp baseModel;
	private String phoneName, phoneNumber, attribution;
	private AttributionDao attributionDatabaseUtil;
	private String mIntentTag;
	private AudioManager audioService;
	private BackCallRunnable mBackCallRunnable;
	/**
	 * Call id sent back to the server when switching to a call-back; a non-empty value also makes
	 * finish open the detail screen instead of polling the call status.
	 */
	private String mCallId;
	/**
	 * Set to 0 when the server asks for a direct call and to 2 after a call-back succeeds; sent
	 * with the cancel request and passed to the detail screen.
	 */
	private int mCallWay;
	/**
	 * Formatted call start and stop strings; together with mCallTime they are reported in the
	 * follow-up call request when falling back to a call-back.
	 */
	private String mStartTime, mStopTime;
	private int mCallTime;
	/**
	 * True once the direct call is answered; it chooses between hang-up and cancel wording, and
	 * decides whether a network loss cancels the call or falls back to a call-back.
	 */
	private boolean isAnswering = false;
	/**
	 * When isShowFinish is false, a closing message is already on screen, so onBackPressed keeps
	 * that text and startCancelCall finishes at once. isActivityFinish blocks a second cancel and
	 * makes the receiver ignore late broadcasts.
	 */
	private boolean isShowFinish = true, isActivityFinish = false;
	/**
	 * Set when switching to a call-back mid-call; it picks which hint text showBackCallSuccessView
	 * shows.
	 */
	private boolean isChangeBack = false;
	/**
	 * True between onStop and onResume; the reminder posts its notification only while this and
	 * isAnswering both hold.
	 */
	private boolean isStopActivity = false;
	/**
	 * Millis when the direct dial was started; it is zeroed once any dial.state broadcast arrives,
	 * and a value of 0 makes canDirectTimeOutCall return false.
	 */
	private long startDirectCallTime;
	private Timer mAnswerTimer;

	private KeyguardManager.KeyguardLock kl;
	private KeyguardManager km;
	private PowerManager pm;
	private Sensor mGsensor;
	private SensorManager mSensorManager;
	private PowerManager.WakeLock mProximityWakeLock;
	private SensorEventListener mGsensorListener;
	/**
	 * Whether the listener currently holds the proximity wake lock, so acquire and release stay
	 * paired across repeated readings on the same side.
	 */
	private boolean pSensorOpened;

	/**
	 * Turns the voice SDK's broadcasts into UI and call-path changes; every action is ignored
	 * unless a direct call is live and the activity is not closing.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Logger2.getInstance().d("intent:" + intent);
			String action = intent.getAction();
			if (!EmptyUtils.isEmpty(action)) {
				if (mCallType == CallType2.DIRECT_CALL && !isFinishing() && !isActivityFinish) {
					if (action.equals("com.yzx.tcp_login_client_response")) {
						// A missing result extra defaults to 1, so a response without it is
						// handled as a failed login.
						int result = intent.getIntExtra("result", 1);
						// Login done: dial now with the user data the server returned. This
						// completes the path that directCall begins with YZXHelper.connect.
						if (result == 0) {
							Logger2.getInstance().d("directCall  connect success enter..................");
							startDirectCallTime = DateUtil.currentTimeMillis();
							YZXHelper.directCall(mInstance, phoneNumber, baseModel.info.userData);
						} else if (result == 1) {
							// A failed login before answer, with the network up, falls back to a
							// call-back. Otherwise an error shows and the sensor stops; an
							// answered call is also cancelled on the server without closing the
							// screen.
							if (!isAnswering() && NetworkMonitor.getInstance().isNetConnected()) {
								String reason = intent.getStringExtra("reason");
								Logger2.getInstance().d("reason:" + reason);
								showPsText(R.string.tal_network_change);
								startBackCall(2);
							} else {
								if (isAnswering()) {
									// Dropping to DEFAULT_CALL before cancelling makes the
									// receiver ignore any later broadcast for this call.
									mCallType = CallType2.DEFAULT_CALL;
									startCancelCall(false);
								}
								showPsText(isAnswering() ? R.string.tal_dial_network_error : R.string.tal_dial_network_cancel_error);
								stopSenser();
								isShowFinish = false;
							}
						}
					} else if (action.equals("com.yzx.alerting")) {
						// Ringing: record the SDK's current call id and start the no-answer timer
						// that warns after about 31 seconds.
						mCallId = UCSCall.getCurrentCallId();
						startAnswerTimer();
						showDirectCallSuccessView();
						startSenser();
					} else if (action.equals("com.yzx.answer")) {
						// Answered: stop the no-answer timer, show the handset hint for three
						// seconds, stamp the start time and arm the background reminder.
						stopAnswerTimer();
						showDirectCallSuccessView();
						startSenser();
						showPsText(R.string.tal_dial_handsets, 3 * 1000);
						mStartTime = DateUtil.formatCurrentDateTime();
						mCallId = UCSCall.getCurrentCallId();
						mHandUpButton.setText("挂断");
						isAnswering = true;
						checkAndShowNotifyHint();
					} else if (action.equals("com.yzx.dial.state")) {
						int state = intent.getIntExtra("state", -1);
						// Looks up the display text for the numeric dial state before deciding
						// whether to fall back.
						String msg = UIDfineAction.dialState.get(state);
						Logger2.getInstance().d("msg:" + msg);
						// State 300210 before answer always falls back to a call-back. State
						// 300220 does so only within DIRECT_TIME_OUT of dialing: dialed at 10,000
						// ms and received at 13,000 ms gives 3,000 < 5,000. Any other state just
						// shows its message.
						if (state == 300210 && !isAnswering()) {
							showPsText(R.string.tal_network_change);
							startBackCall(2);
						} else if (state == 300220 && !isAnswering() && canDirectTimeOutCall()) {
							showPsText(R.string.tal_network_change);
							startBackCall(2);
						} else {
							showPsText(msg);
							showDirectCallSuccessView();
						}
						// Clearing the dial start closes the 300220 window for every later state
						// broadcast.
						startDirectCallTime = 0;
					} else if (action.equals("com.yzx.dial.hangup")) {
						showPsText(R.string.tal_dial_other_over);
						stopSenser();
						stopShowNotifyHint();
						// With isShowFinish false, the hang-up text stays, and the onBackPressed
						// call two seconds later finishes without the extra one-second delay.
						isShowFinish = false;
						mCallbackLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								onBackPressed();
							}
						}, 2000);
					} else if (action.equals("com.yzx.callback")) {
						// callback broadcasts need no handling here
					} else if (action.equals("com.yzx.call_time")) {
						// Each tick refreshes the duration fields, so a later fall back or the log
						// entry uses the latest values.
						mCurrentTimer = intent.getStringExtra("timer");
						mCallTime = intent.getIntExtra("callduration", 0);
						mHintText.setText(mCurrentTimer);
						mStopTime = DateUtil.formatCurrentDateTime();
						endCallTime = DateUtil.currentTimeMillis();
						// A mobile connection during the call ends it: the server-side cancel
						// runs, but the screen stays open showing the error.
						if (NetworkMonitor.getInstance().isMobileConnected()) {
							showPsText(R.string.tal_dial_network_error);
							mCallType = CallType2.DEFAULT_CALL;
							isShowFinish = false;
							startCancelCall(false);
						}
					} else if (action.equals("com.android.call.state.offhook")) {
						// An off-hook broadcast closes this screen the same way as pressing back.
						onBackPressed();
					}
				}
			}
		}
	};

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_dialing);
		ViewUtils.inject(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Parks a live direct call so that a later instance can resume it; the Bundle keys must
		// match those read back in accessDirectBundle.
		isStopActivity = true;
		if (mCallType == CallType2.DIRECT_CALL && !isActivityFinish) {
			Bundle bundle = new Bundle();
			bundle.putString("mCallType", CallType2.DIRECT_CALL.name());
			bundle.putLong("startCallTime", startCallTime);
			bundle.putLong("endCallTime", endCallTime);
			bundle.putSerializable("baseModel", baseModel);
			bundle.putString("phoneNumber", phoneNumber);
			bundle.putString("phoneName", phoneName);
			bundle.putString("attribution", attribution);
			bundle.putString("mIntentTag", mIntentTag);
			bundle.putLong("startDirectCallTime", startDirectCallTime);
			bundle.putString("mCallId", mCallId);
			bundle.putInt("mCallWay", mCallWay);
			bundle.putString("mStartTime", mStartTime);
			bundle.putString("mStopTime", mStopTime);
			bundle.putInt("mCallTime", mCallTime);
			bundle.putBoolean("isAnswering", isAnswering);
			bundle.putBoolean("isShowFinish", isShowFinish);
			CallLogManager.getInstance().setDirectCall(true);
			CallLogManager.getInstance().setDirectBundle(bundle);
			// Arms the reminder so a notification can appear while the screen is hidden and the
			// call is answered.
			checkAndShowNotifyHint();
		}
	}

	/**
	 * Restores the parked direct-call state. The Bundle counts only while CallLogManager still
	 * flags a direct call; otherwise any stale Bundle is dropped. Returns true when state was
	 * restored.
	 */
	private boolean accessDirectBundle() {
		boolean isDirect = false;
		Bundle bundle = CallLogManager.getInstance().getDirectBundle();
		if (bundle != null && CallLogManager.getInstance().isDirectCall()) {
			mCallType = CallType2.DIRECT_CALL;
			startCallTime = bundle.getLong("startCallTime");
			endCallTime = bundle.getLong("endCallTime");
			baseModel = (CallPhoneRsp) bundle.getSerializable("baseModel");
			phoneNumber = bundle.getString("phoneNumber");
			phoneName = bundle.getString("phoneName");
			attribution = bundle.getString("attribution");
			mIntentTag = bundle.getString("mIntentTag");
			startDirectCallTime = bundle.getLong("startDirectCallTime");
			mCallId = bundle.getString("mCallId");
			mCallWay = bundle.getInt("mCallWay");
			mStartTime = bundle.getString("mStartTime");
			mStopTime = bundle.getString("mStopTime");
			mCallTime = bundle.getInt("mCallTime");
			isAnswering = bundle.getBoolean("isAnswering");
			isShowFinish = bundle.getBoolean("isShowFinish");
			isDirect = true;
		} else {
			CallLogManager.getInstance().setDirectBundle(null);
		}
		return isDirect;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setUseImmerse(false);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_fade_in, R.anim.none_animation);
		Logger2.getInstance().d("onCreate.................");
		audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A restored call skips intent parsing and shows the direct-call controls at once. A fresh
		// start reads the number and name from the intent and fills a missing name from contacts.
		if (!accessDirectBundle()) {
			initParams();
			if (EmptyUtils.isEmpty(phoneName)) {
				phoneName = ContactHelper.queryContactName(phoneNumber);
			}
		} else {
			mHandUpButton.setText(isAnswering() ? "挂断" : "取消");
			mQualityText.setVisibility(View.VISIBLE);
			mStandardButton.setVisibility(View.VISIBLE);
			mHandFreeButton.setVisibility(View.VISIBLE);
			enableView(mStandardButton, false);
			enableView(mHandFreeButton, false);
		}
		// initData resets the buttons and flags first; initDetailView builds mLoadingHolder, which
		// showBackCallSuccessView later starts.
		initData();
		registerCall();
		initNetwork();
		initDetailView();
		initAttri();
		// A restored direct call resumes its UI and proximity handling. Otherwise a new call
		// starts, after a splash ad for non-VIP users on channels that enable it.
		if (CallLogManager.getInstance().isDirectCall()) {
			showDirectCallSuccessView();
			startSenser();
		} else {
			if (ChannelConfig.isGdtAdSplashShow(mInstance) && !mUserManager.isVip()) {
				showAd();
			} else {
				call();
			}
		}
	}

	/**
	 * Shows a splash ad inside mRootView; whether the ad is dismissed or none is available,
	 * startAdFinishCall hides the container and places the call.
	 */
	private void showAd() {
		Logger2.getInstance().d("showAd...................");
		mRootView.setVisibility(View.VISIBLE);
		mRootView.removeAllViews();
		new SplashAD(this, mRootView, "YOUR_QQ_AD_APP_ID", "YOUR_QQ_AD_POSITION_ID", new SplashADListener() {
			@Override
			public void onADDismissed() {
				Logger2.getInstance().d("onADDismissed...................");
				startAdFinishCall();
			}

			@Override
			public void onNoAD(int i) {
				Logger2.getInstance().d("onNoAD...................i:" + i);
				startAdFinishCall();
			}

			@Override
			public void onADPresent() {
				Logger2.getInstance().d("onADPresent...................");
			}

			@Override
			public void onADClicked() {
			}
		});
	}

	private void startAdFinishCall() {
		// Posts to the UI thread before touching views and starting the call.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRootView.setVisibility(View.GONE);
				call();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Undoes everything the call set up: speaker, network listener, proximity lock, answer
		// timer, audio mode, keyguard, loading animation and any pending back-call runnable.
		super.onDestroy();
		UCSCall.setSpeakerphone(false);
		NetworkMonitor.getInstance().setNetworkListener(null);
		stopSenser();
		stopAnswerTimer();
		if (audioService != null) {
			audioService.setMode(AudioManager.MODE_NORMAL);
		}
		if (kl != null) {
			kl.reenableKeyguard();
		}
		if (mLoadingHolder != null) {
			mLoadingHolder.stopAnimation();
		}
		if (mBackCallRunnable != null) {
			mStandardButton.removeCallbacks(mBackCallRunnable);
		}
		// Unregistering is guarded by mIsCallRegister, and any exception from it is swallowed.
		try {
			if (mIsCallRegister) {
				unregisterReceiver(mBroadcastReceiver);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Listens for the call actions that mBroadcastReceiver handles. On API 33 and later it
	 * registers with RECEIVER_NOT_EXPORTED, so other apps cannot deliver these actions to it.
	 */
	private void registerCall() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.yzx.tcp_login_client_response");
			filter.addAction("com.yzx.alerting");
			filter.addAction("com.yzx.answer");
			filter.addAction("com.yzx.dial.state");
			filter.addAction("com.yzx.dial.hangup");
			filter.addAction("com.yzx.callback");
			filter.addAction("com.yzx.call_time");
			filter.addAction("com.android.call.state.offhook");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mBroadcastReceiver, filter);
			}
			mIsCallRegister = true;
		} catch (Exception e) {
		}
	}

	private void initParams() {
		// The number comes from a CALL intent's data first, then from the intent_data0 extra. If
		// both are empty, a toast shows and phoneNumber stays empty, and call() later finishes on
		// it.
		mIntentTag = getIntent().getStringExtra("intent_data1");
		if (getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.CALL")) {
			phoneNumber = getIntent().getDataString();
		}
		if (EmptyUtils.isEmpty(phoneNumber)) {
			phoneNumber = getIntent().getStringExtra("intent_data0");
		}
		if (EmptyUtils.isEmpty(phoneNumber)) {
			showToast("无效的号码");
			return;
		} else {
			// Strips either a case-insensitive four-character prefix or the +86 country code; for
			// example, +8613812345678 becomes 13812345678.
			if (phoneNumber.toLowerCase().startsWith("hhs:")) {
				phoneNumber = phoneNumber.substring(4);
			} else if (phoneNumber.toLowerCase().startsWith("+86")) {
				phoneNumber = phoneNumber.substring(3);
			}
		}
		phoneName = getIntent().getStringExtra("intent_data2");
		Logger2.getInstance().i("phoneName:" + phoneName + "  phoneNumber:" + phoneNumber);
	}

	/**
	 * Enabled views fade from 0.4 to full alpha over 500 ms; disabled views jump straight to 0.4.
	 */
	private void enableView(View view, boolean isEnable) {
		if (isEnable) {
			view.setEnabled(true);
			AnimationHelper.fadeBetween(view, 500, 0.4f, 1.0f, null);
		} else {
			view.setEnabled(false);
			ViewHelper.setAlpha(view, 0.4f);
		}
	}

	/**
	 * Picks the HQ or SQ badge from the current network type. Any type other than 1 also hides the
	 * call-back switch and the speaker button.
	 */
	private void initNetwork() {
		NetworkEntity entity = NetworkMonitor.getInstance().getEntity();
		if (entity.type == 1) {
			mQualityText.setText(R.string.tal_dial_HQ);
			mQualityText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dial_top_hq), null, null, null);
		} else {
			mQualityText.setText(R.string.tal_dial_SQ);
			mQualityText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dial_top_sq), null, null, null);
			mStandardButton.setVisibility(View.INVISIBLE);
			mHandFreeButton.setVisibility(View.INVISIBLE);
		}
		// On a failed network check during a direct call, an answered call is cancelled
		// server-side with the screen kept open. An unanswered one falls back to a call-back if
		// mobile data is up, and otherwise just shows the error.
		NetworkMonitor.getInstance().setNetworkListener(new NetworkListener() {
			@Override
			public void onCheckFailed() {
				if (mCallType == CallType2.DIRECT_CALL) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isAnswering()) {
								showPsText(R.string.tal_dial_network_error);
								mCallType = CallType2.DEFAULT_CALL;
								isShowFinish = false;
								startCancelCall(false);
							} else {
								if (NetworkMonitor.getInstance().isMobileConnected()) {
									showPsText(R.string.tal_network_change);
									startBackCall(2);
								} else {
									showPsText(R.string.tal_dial_network_cancel_error);
								}
							}
						}
					});
				}
			}

			@Override
			public void onCheckComplete(NetworkEntity entity) {
			}
		});
	}

	private void initData() {
		// Clears the sync flag at the start of each call; onResume and callSuccessAndGotoDetail
		// read it later.
		CallLogManager.getInstance().setSyncEnabled(false);
		UCSCall.setSpeakerphone(false);
		enableView(mStandardButton, false);
		enableView(mHandFreeButton, false);
		mPsText.setVisibility(View.GONE);
		mCallbackLayout.setVisibility(View.GONE);
		mBgImageView2.setVisibility(View.GONE);
		mHandFreeButton.setSelected(UCSCall.isSpeakerphoneOn());
	}

	/**
	 * Uses an attribution already restored from the parked Bundle; otherwise it queries
	 * AttributionDao asynchronously, takes the first result and hides the views if it is empty.
	 */
	private void initAttri() {
		if (!EmptyUtils.isEmpty(attribution)) {
			showAttriView(true);
		} else {
			attributionDatabaseUtil = AttributionDao.getInstance();
			attributionDatabaseUtil.queryAttributions(new AttributionCallback() {
				@Override
				public void onResult(String... attr) {
					if (attr != null) {
						attribution = attr[0];
					}
					showAttriView(EmptyUtils.isEmpty(attribution) ? false : true);
				}
			}, phoneNumber);
		}
	}

	private void initDetailView() {
		mLoadingHolder = new LoadingAnimator(this);
		mNameText.setText(EmptyUtils.isEmpty(phoneName) ? phoneNumber : phoneName);
		mNumberText.setText(accessNumber(phoneNumber));
	}

	/**
	 * Forces the earpiece, then plays the call-back prompt once after 800 ms. This happens only in
	 * normal ringer mode, with a network connection and with the CALL_HINT_SOUND preference on,
	 * which defaults to true.
	 */
	private void playBackSound() {
		UCSCall.setSpeakerphone(false);
		if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
				&& AppUtils.isNetworkConnected(mInstance) && PrefsUtil2.getBoolean("CALL_HINT_SOUND", true)) {
			mPsText.postDelayed(new Runnable() {
				@Override
				public void run() {
					SoundPlayer.getInstance().play(R.raw.call_sound, 1);
				}
			}, 800);
		}
	}

	/**
	 * Groups digits with spaces. Numbers starting with 1 split at 3 and 8, so 13812345678 becomes
	 * 138 1234 5678. Others split at 4 and 9, so 02012345678 becomes 0201 2345 678. The second
	 * length check counts the space already inserted; empty or null input comes back unchanged.
	 */
	private String accessNumber(String phoneNumber) {
		String number = phoneNumber;
		if (!EmptyUtils.isEmpty(phoneNumber)) {
			StringBuilder builder = new StringBuilder(phoneNumber);
			// short numbers only get the separators that fit
			if (phoneNumber.startsWith("1")) {
				if (builder.length() >= 3) {
					builder.insert(3, " ");
				}
				if (builder.length() >= 8) {
					builder.insert(8, " ");
				}
				number = builder.toString();
			} else {
				if (builder.length() >= 4) {
					builder.insert(4, " ");
				}
				if (builder.length() >= 9) {
					builder.insert(9, " ");
				}
				number = builder.toString();
			}
		}
		return number;
	}

	/**
	 * Changes visibility only while the top layout shows, because the call-back view hides that
	 * layout; the text is set either way.
	 */
	private void showAttriView(boolean isShow) {
		if (mTopLayout.getVisibility() == View.VISIBLE) {
			mAttriLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
			mAttriText.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		mAttriText.setText(attribution);
	}

	/**
	 * The call-back button switches a direct call to a call-back and does nothing once in
	 * BACK_CALL. The speaker button toggles the SDK state and mirrors it in the button's selected
	 * state.
	 */
	@OnClick({ R.id.mStandardButton, R.id.mHandUpButton, R.id.mHandFreeButton })
	private void onViewClick(View view) {
		if (view == mStandardButton) {
			if (mCallType != CallType2.BACK_CALL) {
				mStandardButton.setSelected(true);
				showPsText(isAnswering() ? R.string.tal_dial_change_callback : R.string.tal_dial_change_cancel_callback);
				startBackCall(2);
				EventTracker.trackDialDirect(mInstance, "DialDirectToBack");
			}
		} else if (view == mHandUpButton) {
			onBackPressed();
		} else if (view == mHandFreeButton) {
			UCSCall.setSpeakerphone(!UCSCall.isSpeakerphoneOn());
			mHandFreeButton.setSelected(mHandFreeButton.isSelected() ? false : true);
		}
	}

	private boolean isAnswering() {
		return isAnswering;
	}

	/**
	 * Ends the direct leg (hang-up, answer timer, sensor, reminder, direct flag) before requesting
	 * a call-back. Type 2 marks a mid-call switch and waits one second through BackCallRunnable,
	 * which onDestroy removes; other types send the request at once. A missing call id or times
	 * are filled with now and a zero duration.
	 */
	private void startBackCall(final int type) {
		mCallType = CallType2.BACK_CALL;
		YZXHelper.handUp();
		stopAnswerTimer();
		stopSenser();
		stopShowNotifyHint();
		CallLogManager.getInstance().setDirectCall(false);
		if (type == 2) {
			isChangeBack = true;
			mBackCallRunnable = new BackCallRunnable(type);
			mStandardButton.postDelayed(mBackCallRunnable, 1000);
		} else {
			NetworkEntity entity = new NetworkEntity(type);
			if (EmptyUtils.isEmpty(mCallId)) {
				mCallId = UCSCall.getCurrentCallId();
			}
			if (EmptyUtils.isEmpty(mStartTime)) {
				mStartTime = DateUtil.formatCurrentDateTime();
				mStopTime = DateUtil.formatCurrentDateTime();
				mCallTime = 0;
			}
			startCallPhone(entity, mCallId, mStartTime, mStopTime, mCallTime);
			playBackSound();
		}
	}

	/**
	 * Hangs up locally and asks the server to cancel; the server's reply is only logged. With
	 * isFinish the screen closes: after one second with the bottom bar dimmed when the closing
	 * text should show, otherwise immediately. Once isActivityFinish is set, further calls do
	 * nothing.
	 */
	private void startCancelCall(final boolean isFinish) {
		if (!isActivityFinish) {
			Logger2.getInstance().d("startCancelCall start...");
			YZXHelper.handUp();
			String caller = mUserManager.getInfo().phone;
			String called = phoneNumber;
			CancelTelReq req = new CancelTelReq(caller, called, mCallWay);
			ItfBaseMsg msg = new ItfBaseMsg(mInstance, HttpMethod.POST, "http://api.dialer.example/client/Handle", req);
			msg.commitAsync(new ItfMsg.OnItfListener<BaseRsp>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(BaseRsp respone, String rawString, boolean useCache) {
					Logger2.getInstance().i("startCancelCall success");
				}

				@Override
				public void onFailure(int error, String msg) {
					Logger2.getInstance().i("startCancelCall error:" + error + "  msg:" + msg);
				}
			});
			Logger2.getInstance().d("startCancelCall start1...");
			if (isFinish && isShowFinish) {
				isActivityFinish = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
				mBottomLayout.setEnabled(false);
				ViewHelper.setAlpha(mBottomLayout, 0.2f);
			} else if (isFinish) {
				isActivityFinish = true;
				finish();
			}
			Logger2.getInstance().d("startCancelCall end...");
		}
	}

	/**
	 * Checks before a new call: it requires login and a bound own phone (otherwise it opens
	 * ChangePhoneActivity), and the number must not be empty or the user's own. It then shows a
	 * one-time mobile-data notice and a roaming notice before startCallPhone.
	 */
	private void call() {
		if (mUserManager.getLoginInfo() != null) {
			PrefsUtil2.getBoolean3("isWanderNotAlert");
			PrefsUtil2.getString2("wanderAlert");
			int amonthawayPersent = mUserManager.getInfo().userPresent.amonthawayPersent;
			int invitationPersent = mUserManager.getInfo().userPresent.invitationPersent;
			int callMinutes = mUserManager.getInfo().callMinutes + amonthawayPersent + invitationPersent;
			if (TextUtils.isEmpty(mUserManager.getInfo().phone)) {
				AppUtils.startActivityWithData(mInstance, ChangePhoneActivity.class);
				finish();
			} else if (EmptyUtils.isEmpty(phoneNumber)) {
				finish();
			} else if (phoneNumber.equals(mUserManager.getInfo().phone)) {
				Toast.makeText(mInstance, R.string.phone_not_call_self, Toast.LENGTH_SHORT).show();
				finish();
			} else if (!PrefsUtil2.getBoolean3("isNotFirstCall") && NetworkMonitor.getInstance().isMobileConnected()) {
				new EGConfirmPopMenu(mInstance).setTitle(R.string.alert).setContent(R.string.first_call_phone_alert).setLeftButtonText(R.string.know_more).setRightButtonText(R.string.i_know).setLeftListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mInstance, CommonWebViewActivity.class);
						intent.putExtra("title", mInstance.getString(R.string.common_question));
						intent.putExtra("url", "http://api.dialer.example/interface/faq.html");
						startActivity(intent);
					}
				}).setRightListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrefsUtil2.putBoolean("isNotFirstCall", true);
						if (!accessWanderHint(mInstance, phoneNumber)) {
							startCallPhone();
						}
					}
				}).show();
			} else if (!accessWanderHint(mInstance, phoneNumber)) {
				startCallPhone();
			}
		}
	}

	/**
	 * Fresh call: both timestamps start at now, and the request carries no earlier call details.
	 */
	private void startCallPhone() {
		startCallTime = endCallTime = DateUtil.currentTimeMillis();
		startCallPhone(null, null, null, null, 0);
	}

	/**
	 * Sends the call request with the network figures of the given entity, or of the current
	 * network when it is null, and starts preloading news alongside it.
	 */
	private void startCallPhone(NetworkEntity entity, String callId, String startTime, String stopTime, int callTime) {
		Logger2.getInstance().d("startCallPhone now..............");
		NetworkEntity networkEntity = entity == null ? NetworkMonitor.getInstance().getEntity() : entity;
		final CallPhoneReq req = new CallPhoneReq(
				mUserManager.getUserId(),
				phoneNumber,
				networkEntity.type,
				networkEntity.loss,
				networkEntity.avg,
				callId,
				startTime,
				stopTime,
				callTime);
		final CallPhoneMsg callPhoneMsg = new CallPhoneMsg(mInstance, HttpMethod.POST, "http://api.dialer.example/client/Handle", req);
		callPhoneMsg.commitAsync(new ItfMsg.OnItfListener<CallPhoneRsp>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(CallPhoneRsp respone, String rawString, boolean useCache) {
				handleCallPhoneResponse(respone, rawString, useCache);
			}

			// Success means the server places a call-back: any direct session is hung up, the
			// call-back view shows, and the overlay is armed with the name or the number.
			private void handleCallPhoneResponse(CallPhoneRsp respone, String rawString, boolean useCache) {
				baseModel = respone;
				mCallType = CallType2.BACK_CALL;
				mCallWay = 2;
				YZXHelper.handUp();
				if (respone.info != null) {
					mCallId = respone.info.callId;
				}
				showBackCallSuccessView();
				DialingOverlay.getInstance().setCallable(true);
				DialingOverlay.getInstance().setCalledNumber(EmptyUtils.isEmpty(phoneName) ? phoneNumber : phoneName);
			}

			// Error -3 opens the member dialog. Error 2 switches to a direct call using the info
			// in the failure response. Any other error shows the server message, or a generic one
			// when that is empty.
			@Override
			public void onFailure(int error, String msg) {
				baseModel = (CallPhoneRsp) callPhoneMsg.getRespone();
				if (error == -3) {
					showPlayMemberDialog(req.callPhone);
				} else if (error == 2) {
					mCallType = CallType2.DIRECT_CALL;
					mCallWay = 0;
					CallLogManager.getInstance().setDirectCall(true);
					mQualityText.setVisibility(View.VISIBLE);
					mStandardButton.setVisibility(View.VISIBLE);
					mHandFreeButton.setVisibility(View.VISIBLE);
					enableView(mStandardButton, false);
					enableView(mHandFreeButton, false);
					directCall(baseModel.info);
				} else {
					mCallType = CallType2.DEFAULT_CALL;
					showPsText(EmptyUtils.isEmpty(msg) ? getString(R.string.tal_network_or_server_error) : msg);
				}
			}

		});
		startLoadingNews();
	}

	/**
	 * Fades the notice in only while it is hidden, so repeated updates just swap the text.
	 */
	private void showPsText(String text) {
		mPsText.setText(text);
		if (mPsText.getVisibility() != View.VISIBLE) {
			AnimationHelper.fadeInView(mPsText, 150);
		}
		mPsText.setVisibility(View.VISIBLE);
	}

	private void showPsText(int resId) {
		mPsText.setText(resId);
		if (mPsText.getVisibility() != View.VISIBLE) {
			AnimationHelper.fadeInView(mPsText, 150);
		}
		mPsText.setVisibility(View.VISIBLE);
	}

	/**
	 * A positive hideDelay hides the notice after that many milliseconds; zero or less keeps it
	 * shown.
	 */
	private void showPsText(int resId, int hideDelay) {
		mPsText.setText(resId);
		if (mPsText.getVisibility() != View.VISIBLE) {
			AnimationHelper.fadeInView(mPsText, 150);
		}
		mPsText.setVisibility(View.VISIBLE);
		if (hideDelay > 0) {
			mPsText.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPsText.setVisibility(View.GONE);
				}
			}, hideDelay);
		}
	}

	/**
	 * Applies the direct-call look once per call: a disabled mStandardButton means it is not
	 * applied yet, and enabling the button here turns later calls into no-ops.
	 */
	private void showDirectCallSuccessView() {
		if (!mStandardButton.isEnabled()) {
			mQualityText.setText(R.string.tal_dial_HQ);
			mQualityText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dial_top_hq), null, null, null);
			mHintText.setText(R.string.tal_dial_waiting);
			enableView(mStandardButton, true);
			enableView(mHandFreeButton, true);
			mBgImageView2.setVisibility(View.VISIBLE);
			mBgImageView2.setImageResource(R.drawable.dial_direct_bg);
			AnimationHelper.fadeInView(mBgImageView2, 500);
		}
	}

	/**
	 * Dials at once when the SDK is connected with the same client as the returned info. Otherwise
	 * it connects, and the tcp_login_client_response broadcast with result 0 then dials. The
	 * session info is saved for the next comparison; null info does nothing.
	 */
	private void directCall(CallPhoneRsp.Info info) {
		if (info != null) {
			Logger2.getInstance().d("directCall enter..................");
			if (CallLogManager.getInstance().isSameClient(info) && UCSService.isConnected()) {
				startDirectCallTime = DateUtil.currentTimeMillis();
				YZXHelper.directCall(mInstance, phoneNumber, baseModel.info.userData);
			} else {
				YZXHelper.connect(mInstance, info.sid, info.sidToken, info.clientId, info.clientPsw);
			}
			CallLogManager.getInstance().saveSessionInfo(info);
			EventTracker.trackDialDirect(mInstance, "DialDirect");
		}
	}

	private void startLoadingNews() {
		BaiDuTopManager.getInstance().fetchTopList((BaiDuTopManager.TopListCallback) null);
		// Five minutes ago in seconds; for example, now at 600,000 ms gives (600,000 - 300,000) /
		// 1000 = 300.
		final long maxTime = (DateUtil.currentTimeMillis() - 5 * 60 * 1000) / 1000;
		NewsListMsg msg = new NewsListMsg(mInstance, HttpMethod.POST, "http://news.dialer.example/Handle", new NewsListReq("0", maxTime, -1));
		msg.commitAsync(new ItfMsg.OnItfListener<NewsModel>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(NewsModel rsp, String rawString, boolean useCache) {
				handleNewsList(rsp, rawString, useCache);
			}

			@Override
			public void onFailure(int error, String msg) {
			}

			void handleNewsList(NewsModel newsModel, String rawString, boolean useCache) {
				// Ten or more items become today's topics. Fewer items are stored if there are
				// any, and a second request then tops them up with the time bound moved to the
				// other parameter.
				if (newsModel != null && !EmptyUtils.isEmpty(newsModel.data) && newsModel.data.size() >= 10) {
					NewsCache.getInstance().setTodayTopicList(newsModel.data);
				} else {
					if (!EmptyUtils.isEmpty(newsModel.data)) {
						NewsCache.getInstance().setTodayTopicList(newsModel.data);
					}
					startLoadMinNews(maxTime);
				}
			}
		});
	}

	/**
	 * Appends rather than replaces, so items from the first request stay.
	 */
	private void startLoadMinNews(long time) {
		NewsListMsg msg = new NewsListMsg(mInstance, HttpMethod.POST, "http://news.dialer.example/Handle", new NewsListReq("0", -1, time));
		msg.commitAsync(new ItfMsg.OnItfListener<NewsModel>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(NewsModel rsp, String rawString, boolean useCache) {
				handleMinNews(rsp, rawString, useCache);
			}

			void handleMinNews(NewsModel newsModel, String rawString, boolean useCache) {
				if (newsModel != null && !EmptyUtils.isEmpty(newsModel.data)) {
					NewsCache.getInstance().addTodayTopics(newsModel.data);
				}
			}

			@Override
			public void onFailure(int error, String msg) {
			}
		});
	}

	/**
	 * Swaps the direct-call layout for the call-back waiting view and starts the five-dot
	 * animation.
	 */
	private void showBackCallSuccessView() {
		mQualityText.setVisibility(View.VISIBLE);
		mQualityText.setText(R.string.tal_dial_SQ);
		mQualityText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dial_top_sq), null, null, null);
		mBackCallHint.setText(isChangeBack ? R.string.tal_back_call_wifi_hint : R.string.tal_back_call_phone_hint);
		mTopLayout.setVisibility(View.GONE);
		mStandardButton.setVisibility(View.INVISIBLE);
		mHandFreeButton.setVisibility(View.INVISIBLE);
		mHandUpButton.setText(R.string.tal_cancel);
		mCallbackLayout.setVisibility(View.VISIBLE);
		mCallbackLayout.setVisibility(View.VISIBLE);
		mPsText.setVisibility(View.GONE);
		mBgImageView2.setVisibility(View.VISIBLE);
		mBgImageView2.setImageResource(R.drawable.dial_back_bg);
		AnimationHelper.fadeIn(mBgImageView2, 500);
		AnimationHelper.fadeIn(mCallbackLayout, 200);
		AnimationHelper.fadeOut(mTopLayout, 150, new AnimationHelper.AnimatorEndListener() {
			@Override
			public void onAnimEnd(Animator animator) {
				mTopLayout.setVisibility(View.GONE);
			}
		});
		mLoadingHolder.startAnimation();
	}

	/**
	 * Needs the server info from the failed request and strips three spellings of the br tag from
	 * its message. The left button calls the number through AppUtils.callPhone; the right button
	 * opens VIP payment with the user's phone, amount and expiry, then closes this screen.
	 */
	protected void showPlayMemberDialog(final String number) {
		if (baseModel != null && baseModel.info != null) {
			if (!EmptyUtils.isEmpty(baseModel.info.message)) {
				baseModel.info.message = baseModel.info.message.replaceAll("<br>", "").replaceAll("<br />", "").replaceAll("<br/>", "");
			}
			new EGConfirmPopMenu(mInstance)
					.setTitle(baseModel.info.title)
					.setContent(baseModel.info.message)
					.initView()
					.setLeftListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.callPhone(mInstance, number);
						}
					})
					.setRightListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String number = mUserManager.getInfo().phone;
							int amount = mUserManager.getInfo().vipObj.vipAmount;
							String expTime = mUserManager.getInfo().vipObj.expiretime;
							AppUtils.startActivityWithData(mInstance, VipPayDetailActivity.class, number, amount, expTime);
							finish();
						}
					})
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger2.getInstance().i("onPause");
		// Marks a call start with CallDurationTracker each time the screen goes to the background.
		CallDurationTracker.getInstance().markCallStart();
	}

	@Override
	public void finish() {
		// Dismisses the overlay, stops the prompt sound, logs the call and may open the detail
		// screen, then clears the direct flag so that a later onCreate does not restore this call.
		Logger2.getInstance().d("finish enter");
		DialingOverlay.getInstance().dismiss(this);
		SoundPlayer.getInstance().stop();
		callSuccessAndGotoDetail();
		CallLogManager.getInstance().setDirectCall(false);
		super.finish();
		overridePendingTransition(R.anim.none_animation, R.anim.activity_fade_out);
	}

	@Override
	public void onBackPressed() {
		// Back and hang-up share this path: the closing text shows unless a message is already in
		// place, then the call is cancelled and the screen closes.
		mPsText.setVisibility(View.VISIBLE);
		if (isShowFinish) {
			mPsText.setText(isAnswering() ? R.string.tal_dial_over : R.string.tal_dial_cancel);
		}
		try {
			startCancelCall(true);
			stopAnswerTimer();
			stopShowNotifyHint();
		} catch (Exception e) {
		}
	}

	private void stopShowNotifyHint() {
		CallReminder.getInstance().stop(mInstance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStopActivity = false;
		stopShowNotifyHint();
		// Returning to a call-back screen after sync was flagged closes it, which logs the call
		// through finish.
		if (mCallType == CallType2.BACK_CALL && CallLogManager.getInstance().isSyncEnabled()) {
			Logger2.getInstance().d("finish enter");
			finish();
		}
	}

	private void callSuccessAndGotoDetail() {
		// Logs the call with its duration in whole seconds: a start of 1,000 and an end of 66,500
		// give 65, and a zero start gives 0. With sync flagged or a call id known, the detail
		// screen opens; otherwise the server is polled for the call status.
		endCallTime = System.currentTimeMillis();
		long duration = startCallTime > 0 ? (long) (endCallTime - startCallTime) : 0;
		CallsInfo callsInfo = new CallsInfo("cn.com.evrevia.callog.CallsDao/main", -1, attribution, phoneNumber, phoneName, startCallTime, duration / 1000, -10);
		CallsDao.getInstance(mInstance).saveOrUpdateMainData(callsInfo);
		if (CallLogManager.getInstance().isSyncEnabled() || !EmptyUtils.isEmpty(mCallId)) {
			startCallEndDetailActivity();
		} else {
			refreshCallLog(callsInfo);
		}
		CallLogManager.getInstance().setSyncEnabled(false);
	}

	private void startCallEndDetailActivity() {
		// The detail screen is either the ad splash or the hang-up detail, as the channel config
		// decides; it receives the tag, name, number, start time, call id and call way.
		Intent intent = new Intent(this, ChannelConfig.isGdtAdCallendSplashShow(mInstance) ? CallEndSplashActivity.class : HangUpDetailActivity.class);
		intent.putExtra("INTENT_TAG_KEY", mIntentTag);
		intent.putExtra("NAME_KEY", phoneName);
		intent.putExtra("NUMBER_KEY", phoneNumber);
		intent.putExtra("TIME_START_TAG", startCallTime);
		intent.putExtra("CALL_ID_KEY", mCallId);
		intent.putExtra("CALL_TYPE_KEY", mCallWay);
		startActivity(intent);
	}

	private void refreshCallLog(final CallsInfo callsInfo) {
		Logger2.getInstance().d("refreshCallLog start...");
		CallStatusLoopReq request = new CallStatusLoopReq(mUserManager.getInfo().area_code, mUserManager.getInfo().phone, phoneNumber);
		// When polling fails, a copy of the local record is saved again through
		// saveOrUpdateHhsData; success callbacks do nothing here.
		CallLogManager.getInstance().startStatusLoop(request, startCallTime, new CallLogManager.CallLogRefreshListener() {
			@Override
			public void onSuccess2(CallsInfo info) {
			}

			@Override
			public void onStart2() {
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				CallsDao.getInstance(DialingActivity.this).saveOrUpdateHhsData(new CallsInfo(callsInfo));
			}
		});
		Logger2.getInstance().d("refreshCallLog end...");
	}

	private boolean accessWanderHint(Context mContext, Serializable... params) {
		boolean isAccess = false;
		// Returns true when the roaming dialog is shown, which tells the caller not to start the
		// call itself; the dialog's continue button starts the call and stores the checkbox as
		// isWanderNotAlert. No dialog appears when that preference is set or the alert text is
		// empty.
		String wanderAlert = PrefsUtil2.getString2("wanderAlert");
		if (!PrefsUtil2.getBoolean3("isWanderNotAlert") && !EmptyUtils.isEmpty(wanderAlert)) {
			final EGConfirmPopMenu confirmPopMenu = new EGConfirmPopMenu(mContext);
			isAccess = true;
			confirmPopMenu.setTitle("漫游提示");
			confirmPopMenu.setContent(wanderAlert);
			confirmPopMenu.showRadioButton();
			confirmPopMenu.setRightButtonText("继续拨打");
			confirmPopMenu.setLeftListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			confirmPopMenu.setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCallPhone();
					PrefsUtil2.putBoolean("isWanderNotAlert", confirmPopMenu.isRadioChecked());
				}
			});
			confirmPopMenu.show();
		}
		return isAccess;
	}

	private boolean canDirectTimeOutCall() {
		// True only while a direct dial started less than DIRECT_TIME_OUT ms ago; a zero start
		// always gives false.
		return startDirectCallTime > 0 && DateUtil.currentTimeMillis() - startDirectCallTime < DIRECT_TIME_OUT;
	}

	protected void checkAndShowNotifyHint() {
		// Installs the reminder callback before starting it; the notification posts only while the
		// screen is stopped and the call is answered, using the latest timer text.
		CallReminder.getInstance().setCallback(new CallReminder.ReminderCallback() {
			@Override
			public void onTimeout() {
				if (isStopActivity && isAnswering()) {
					String title = EmptyUtils.isEmpty(phoneName) ? phoneNumber : phoneName;
					String content = String.format("语音聊天中，轻击以继续 %s", mCurrentTimer);
					CallReminder.getInstance().showReminder(title, content);
				}
			}
		});
		CallReminder.getInstance().start(mInstance);
	}

	/**
	 * Ticks counted by the no-answer timer, reset on each start.
	 */
	private int mAnswerCount = 0;

	private void startAnswerTimer() {
		// Restarts a one-second timer that runs on its own thread. The first tick runs at once
		// with count 0, so tick k compares k > 30 and the timeout notice shows at about 31 s; the
		// UI change is posted to the main thread.
		stopAnswerTimer();
		mAnswerCount = 0;
		mAnswerTimer = new Timer();
		mAnswerTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (mAnswerCount++ > 30) {
					cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showPsText(R.string.tal_dial_time_out);
						}
					});
				}
			}
		}, 0, 1000);
	}

	private void stopAnswerTimer() {
		if (mAnswerTimer != null) {
			mAnswerTimer.cancel();
			mAnswerTimer = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	private void startSenser() {
		// Sets up once until stopSenser runs: disables the keyguard, builds the proximity wake
		// lock and registers the sensor listener. Near readings acquire the lock and hide the
		// handset hint; far readings release it.
		if (mSensorManager == null) {
			pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
			if (kl == null) {
				kl = km.newKeyguardLock("unlock");
			}
			kl.disableKeyguard();
			mProximityWakeLock = pm.newWakeLock(PROXIMITY_SCREEN_WAKE_LOCK, DialingActivity.class.getName());
			mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
			mGsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			mGsensorListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					Logger2.getInstance().d("event:" + event.values[0]);
					if (event.values[0] <= CREEN_UP_DISTANCE) {
						if (!pSensorOpened) {
							pSensorOpened = true;
							mProximityWakeLock.acquire();
							if (mPsText != null && mPsText.getVisibility() == View.VISIBLE && mPsText.getText().toString().equals(DialingActivity.this.getString(R.string.tal_dial_handsets))) {
								mPsText.setVisibility(View.GONE);
							}
						}
					} else {
						if (pSensorOpened) {
							pSensorOpened = false;
							mProximityWakeLock.release();
						}
					}
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			mSensorManager.registerListener(mGsensorListener, mGsensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stopSenser() {
		// Unregisters the listener and releases the wake lock if held; clearing mSensorManager
		// lets startSenser set everything up again.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mGsensorListener, mGsensor);
			mSensorManager = null;
		}
		if (mProximityWakeLock != null && mProximityWakeLock.isHeld()) {
			mProximityWakeLock.release();
			mProximityWakeLock = null;
		}
	}

	private enum CallType2 {
		DEFAULT_CALL, DIRECT_CALL, BACK_CALL;
	}

	/**
	 * Delayed call-back request posted by startBackCall; it fills a missing call id and times
	 * before sending, then plays the prompt.
	 */
	private class BackCallRunnable implements Runnable {
		private int type;

		private BackCallRunnable(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			NetworkEntity entity = new NetworkEntity(type);
			if (EmptyUtils.isEmpty(mCallId)) {
				mCallId = UCSCall.getCurrentCallId();
			}
			if (EmptyUtils.isEmpty(mStartTime)) {
				mStartTime = DateUtil.formatCurrentDateTime();
				mStopTime = DateUtil.formatCurrentDateTime();
				mCallTime = 0;
			}
			startCallPhone(entity, mCallId, mStartTime, mStopTime, mCallTime);
			playBackSound();
		}
	}

	/**
	 * Cycles a highlight across five dots every 500 ms through a Handler bound to the constructing
	 * thread's looper; after index 4 the next index wraps to 0. Dot 0 is lit before the first
	 * tick.
	 */
	private class LoadingAnimator {
		private Handler animHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (++currentIndex >= images.length) {
					currentIndex = 0;
				}
				showFrame(currentIndex);
				animHandler.sendEmptyMessageDelayed(0, 500);
			}
		};
		private ImageView[] images = new ImageView[5];
		private int currentIndex = 0;

		public LoadingAnimator(Activity activity) {
			images[0] = (ImageView) activity.findViewById(R.id.imageView1);
			images[1] = (ImageView) activity.findViewById(R.id.imageView2);
			images[2] = (ImageView) activity.findViewById(R.id.imageView3);
			images[3] = (ImageView) activity.findViewById(R.id.imageView4);
			images[4] = (ImageView) activity.findViewById(R.id.imageView5);
			images[0].setImageResource(R.drawable.callback_waiting_lighten);
		}

		/** 启动动画 */
		private void startAnimation() {
			// Clears pending ticks first, so repeated starts never run two loops.
			stopAnimation();
			animHandler.sendEmptyMessageDelayed(0, 500);
		}

		/** 停止动画 */
		private void stopAnimation() {
			animHandler.removeMessages(0);
		}

		private void showFrame(int index) {
			for (int i = 0; i < images.length; i++) {
				images[i].setImageResource(i == index ? R.drawable.callback_waiting_lighten : R.drawable.callback_waiting_nor);
			}
		}
	}

}
