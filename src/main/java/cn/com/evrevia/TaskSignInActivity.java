/*
 * Shows the daily sign-in screen: it fetches the user's sign-in state, posts a sign-in when the
 * button is tapped, and manages a repeating daily reminder alarm. On create it restores the
 * reminder checkbox and requests sign-in info. If the server answers with error -3, the make-up
 * sign-in screen is opened for request 1001, and its result is handled in onActivityResult. A
 * button tap may first show a splash ad; dismissing the ad or getting no ad both continue to
 * onAdFinished, which posts the sign-in. A successful sign-in refreshes the view, plays a
 * gold-drop GIF and a sound, and the GIF's completion callback hides it again.
 */
package cn.com.evrevia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserSignInfoMsg;
import cn.com.evrevia.httpitf.UserSignInfoReq;
import cn.com.evrevia.httpitf.UserSignInfoRsp;
import cn.com.evrevia.httpitf.UserSignReq;
import cn.com.evrevia.service2.AdManager;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.receiver.BootReceiver;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.ToastUtil;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.umeng.analytics.MobclickAgent;
import com.way.gif.GifDrawable;
import com.way.gif.GifImageView;
import com.way.gif.AnimationListener;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 签到界面
 */
public class TaskSignInActivity extends ChildBaseActivity implements AnimationListener {
	private View scrollView;// scrollview控件
	private View signInButton;// 签到按钮
	private TextView buttonText;// 签到按钮文字
	private TextView seriesDayText;// 连续签到天数
	private TextView ruleExplainText;// 规则说明
	private TextView rewardText;// 签到奖励
	private View goldNoticeView;// 金币提示
	private CheckBox remindCheckBox;// 提醒复选开关
	private UserSignInfoRsp signInInfo;// 签到信息
	private ViewGroup rootView;// 广点通开屏广告父布局
	private SplashAD splashAD;

	/**
	 * One-shot flag: onAdFinished sets it false just before checking the box in code, so the
	 * checkbox listener skips its toasts and the gold notice for that change. The listener sets it
	 * back to true at the end of every call.
	 */
	private boolean showToastTips = true;

	/**
	 * Holds the INTENT_TAG_KEY extra. The value "SIGN_NOTIFY_TAG" marks a launch from the reminder
	 * notification, which records a tracking event in onCreate and makes onBackPressed also open
	 * the home tab.
	 */
	private String intentTag = "";

	private SoundPool soundPool;
	/**
	 * Stays 0 if setup in the try block throws before the sound is loaded.
	 */
	private int soundId;

	private GifImageView goldDropView;
	/**
	 * Stays null if the GIF fails to load; requestSignIn and onDestroy check for null before using
	 * it.
	 */
	private GifDrawable goldDropDrawable;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_tasksignin);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeaderTitle(R.string.signin);
		showToolBar(3);
		setHeaderButtonMenu(0, R.string.my_gold);
		intentTag = getIntent().getStringExtra("INTENT_TAG_KEY");
		if (!EmptyUtils.isEmpty(intentTag) && intentTag.equals("SIGN_NOTIFY_TAG")) {
			EventTracker.trackNotificationGoto(this, "SignIn");
		}

		rootView = (ViewGroup)findViewById(R.id.rootView);//广点通开屏广告父布局
		scrollView = findViewById(R.id.scrollView1);
		signInButton = findViewById(R.id.activity_tasksignin_button);
		buttonText = (TextView)findViewById(R.id.activity_tasksignin_buttontext);
		seriesDayText = (TextView)findViewById(R.id.activity_tasksignin_seriesday);
		ruleExplainText = (TextView)findViewById(R.id.activity_tasksignin_rule_explain);
		rewardText = (TextView)findViewById(R.id.activity_tasksignin_reward);
		remindCheckBox = (CheckBox)findViewById(R.id.activity_tasksignin_remind_checkbox);
		goldNoticeView = findViewById(R.id.activity_tasksignin_gold_checknotice);
		goldDropView = (GifImageView)findViewById(R.id.activity_tasksignin_gold_drop);

		// Any exception is swallowed, so the drawable, the sound pool or both may be null
		// afterwards. The GIF is created first, so a GIF failure also leaves soundPool null.
		try {
			goldDropDrawable = new GifDrawable(getResources(), R.drawable.gold_drop);
			goldDropDrawable.addAnimationListener(this);

			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			// 导入音频文件
			soundId = soundPool.load(mInstance, R.raw.money_loot, 1);
		} catch (Exception e) {
		}

		// 点击隐藏提示
		goldNoticeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goldNoticeView.setVisibility(View.GONE);
			}
		});

		// Remote config strings replace the layout's default reward and rule text only when they
		// are non-empty. In the rule text, "<br>" becomes a real newline.
		String reWard = MobclickAgent.getConfigParams(mInstance, "signin_reward");
		if (!TextUtils.isEmpty(reWard)) {
			rewardText.setText(reWard);
		}
		String explain = MobclickAgent.getConfigParams(mInstance, "signin_rule_explain");
		if (!TextUtils.isEmpty(explain)) {
			ruleExplainText.setText(explain.replaceAll("<br>", "\n"));
		}

		// 签到提醒开关
		boolean signinSwitch = PrefsUtil2.getBoolean3("signin_switch");
		// The stored state is applied before the listener is attached, so restoring it does not
		// reschedule the alarm or show a toast.
		remindCheckBox.setChecked(signinSwitch);
		remindCheckBox.setOnCheckedChangeListener(remindListener);

		requestSignInInfo();

		AppUtils.cancelNotification(mInstance, 1);

		if (ChannelConfig.isGdtAdSigninShow(mInstance)) {
			// 显示广点通广告
			AdManager.showBanner(this);
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// 1001 is the request code that requestSignInInfo uses for the make-up screen. On
		// RESULT_OK the sign-in info is fetched again; any other result only starts the button
		// pulse.
		if (arg0 == 1001) {
			// 补签界面返回结果
			// 补签成功
			if (arg1 == Activity.RESULT_OK) {
				requestSignInInfo();
			} else {
				startGrowAnimation();
			}
		}
	}

	/** 签到按钮动画 */
	private void startGrowAnimation() {
		// Together with startShrinkAnimation this forms an endless pulse: when each scale
		// animation ends, it starts the other. The previous animation is cleared first so that
		// only one is attached at a time.
		signInButton.clearAnimation(); // 先要clear掉以前动画
		Animation mScaleAnimation1 = AnimationUtils.loadAnimation(mInstance, R.anim.ll_scale_1);
		mScaleAnimation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// 第一个动画结束后，启用第二个动画
				startShrinkAnimation();
			}
		});

		signInButton.setAnimation(mScaleAnimation1);
	}

	private void startShrinkAnimation() {
		signInButton.clearAnimation(); // 先要clear掉以前动画
		Animation mScaleAnimation2 = AnimationUtils.loadAnimation(mInstance, R.anim.ll_scale_2);
		mScaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// 第二个动画结束后，再次启用第一个动画
				startGrowAnimation();
			}
		});

		signInButton.setAnimation(mScaleAnimation2);
	}

	private void updateSignInView(String lastTime, String currentTime, String signNumber) {
		// signNumber goes through Integer.parseInt, so a non-numeric value throws. For example,
		// "12" shows "12天" and, through getRewardLevel, "2个金币".
		if (signNumber != null) {
			seriesDayText.setText(signNumber + "天");
			rewardText.setText(getRewardLevel(Integer.parseInt(signNumber)) + "个金币");
		}

		if (lastTime != null) {
			// When the last sign-in date equals the server's current date, the user has already
			// signed today: the button is disabled and its pulse removed. Any other date enables
			// the button and starts the pulse. A null lastTime leaves the button unchanged, but
			// the value is still saved below.
			if (lastTime.equals(currentTime)) {
				signInButton.setEnabled(false);
				buttonText.setText("今日已签到");
				signInButton.setAnimation(null);
				signInButton.clearAnimation();
			} else {
				signInButton.setEnabled(true);
				buttonText.setText("今日签到");
				startGrowAnimation();
			}
		}
		// 保存 签到时间
		PrefsUtil2.putStrings(new String[] { "last_sign_time", lastTime });
	}

	/*
	 * 签到等级
	 * @param signnumber 连续签到天数
	 * @return 1,2,3
	 */
	public int getRewardLevel(int signnumber) {
		// Maps the streak length to a level: 0–6 days gives 1, 7–29 gives 2, and 30 or more gives
		// 3. Negative input also gives 1.
		if (signnumber < 7) {
			return 1;
		} else if (signnumber < 30) {
			return 2;
		} else {
			return 3;
		}
	}

	/** 设置或取消每日签到提醒 */
	public static void setSignInAlarm(Context mContext, boolean set, boolean isBootStart) {
		// Setting and cancelling build the same broadcast (same receiver, action and request code
		// 0), so AlarmManager.cancel matches the alarm that was set; extras are not part of that
		// match. FLAG_UPDATE_CURRENT replaces the boot-start extra on an existing PendingIntent.
		Intent broadstIntent = new Intent(mContext, BootReceiver.class);
		broadstIntent.setAction("cn.com.evrevia_signin_notify");
		broadstIntent.putExtra("SIGN_FIRST_TAG", isBootStart);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, broadstIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (set) {
			Long nextSignTime = PrefsUtil2.getLong2("sign_next_time");
			// nextSignTime小于等于0说明为初始值，或已过期，需要重新设置nextSignTime
			if (nextSignTime <= 0 || nextSignTime < DateUtil.currentTimeMillis()) {
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.add(Calendar.DAY_OF_MONTH, 1);// 加一天 达到明天
				mCalendar.set(Calendar.HOUR_OF_DAY, 8);// 设置成小时数为8点
				mCalendar.set(Calendar.MINUTE, 0);// 0分
				mCalendar.set(Calendar.SECOND, 0);// 0秒
				nextSignTime = mCalendar.getTimeInMillis();// 明天早上8点
				PrefsUtil2.putLong("sign_next_time", nextSignTime);
			}

			AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			// 每天重复提醒
			am.setRepeating(AlarmManager.RTC_WAKEUP, nextSignTime, 86400000L, pi);
			// 保存开关
			PrefsUtil2.putBoolean("signin_switch", true);
		} else {
			AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			// 关闭该广播通知
			am.cancel(pi);
			// 保存开关
			PrefsUtil2.putBoolean("signin_switch", false);
		}
	}

	/** 显示广点通的开屏广告 */
	private void showSplashAd() {
		// The container is shown and emptied before the ad attaches to it. Both onADDismissed and
		// onNoAD hide it and call onAdFinished, so the sign-in request runs only after the ad
		// ends, whether or not an ad was shown.
		rootView.setVisibility(View.VISIBLE);
		rootView.removeAllViews();// 清除所有子视图

		splashAD = new SplashAD(this, rootView, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new SplashADListener() {
			@Override
			public void onADDismissed() {
				Logger2.getInstance().log("onADDismissed...................");
				rootView.setVisibility(View.GONE);
				onAdFinished();
			}

			@Override
			public void onNoAD(int i) {
				Logger2.getInstance().log("onNoAD...................i:" + i);
				rootView.setVisibility(View.GONE);
				onAdFinished();
			}

			@Override
			public void onADPresent() {
				Logger2.getInstance().log("onADPresent...................");
			}

			@Override
			public void onADClicked() {
			}
		});
	}

	/**
	 * If the reminder is off, it is switched on by checking the box, which fires remindListener
	 * and schedules the alarm. showToastTips is cleared first so this happens without a toast. The
	 * sign-in request is sent after that.
	 */
	private void onAdFinished() {
		EventTracker.trackSignInClick(mInstance);
		boolean signinSwitch = PrefsUtil2.getBoolean3("signin_switch");
		if (!signinSwitch) {
			showToastTips = false;
			remindCheckBox.setChecked(true);
		}
		requestSignIn();
	}

	public void viewOnClick(View view) {
		final int id = view.getId();
		// The sign-in button is matched by reference and the calendar entry by view id.
		if (signInButton == view) {// 签到
			if (ChannelConfig.isGdtAdShow(mInstance)) {
				showSplashAd();
			} else {
				onAdFinished();
			}
		} else if (R.id.activity_tasksignin_calendar == id) {// 签到历史日历
			AppUtils.startActivityWithData(mInstance, TaskSignInCalendarActivity.class, new Serializable[0]);

		}
	}

	/** 我要签到 请求 接口 */
	private void requestSignIn() {
		UserSignReq req = new UserSignReq(mUserManager.getUserKey());
		UserSignInfoMsg msg = new UserSignInfoMsg(mInstance, HttpMethod.POST, "http://api.app.example/client/Handle", req);
		msg.commitAsync(new ItfMsg.OnItfListener<UserSignInfoRsp>() {
			@Override
			public void onStart() {
				showProgressBar("正在请求");
			}

			@Override
			public void onSuccess(UserSignInfoRsp respone, String rawString, boolean isFromCache) {
				dismissProgressBar();
				signInInfo = respone;

				// The make-up flag is cleared and user info is re-queried on every successful
				// sign-in.
				PrefsUtil2.remove("is_supply_sign");// 清掉补 签到 标识
				mUserManager.queryUserInfo(true, null);

				if (respone.info != null) {
					// 签到时间为空时使用当前日期
					if (EmptyUtils.isEmpty(respone.info.lastsigntime)) {
						respone.info.lastsigntime = DateUtil.formatCurrentTime(DateUtil.DATE_FORMAT);
					}
					if (EmptyUtils.isEmpty(respone.info.currentDate)) {
						respone.info.currentDate = respone.info.lastsigntime;
					}
					updateSignInView(respone.info.lastsigntime, respone.info.currentDate, signInInfo.info.signnumber);
				}
				
				//签到成功弹金币雨动画
				goldDropView.setVisibility(View.VISIBLE);
				if (goldDropDrawable != null) {
					goldDropView.setImageDrawable(goldDropDrawable);
				}
				if (soundPool != null) { 
					// Plays at full volume on both channels, priority 1, no loop (0), normal rate
					// (1).
					soundPool.play(soundId, 1, 1, 1, 0, 1); 
				} 
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				dismissProgressBar();
				showToast(errMsg);
			}
		});
	}

	@Override
	protected void backOnClick() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first; the home tab is started afterwards only for launches
		// from the notification.
		super.onBackPressed();
		if (!EmptyUtils.isEmpty(intentTag) && intentTag.equals("SIGN_NOTIFY_TAG")) {
			// 跳到首页
			Intent intent = new Intent(this, HomeTabActivity.class);
			startActivity(intent);
		}

	}

	/** 请求签到 信息 */
	private void requestSignInInfo() {
		
		String is_supply_sign = "0";
		// "0" is sent when the last make-up sign-in was less than 86400000 ms (24 hours) ago, and
		// "1" otherwise. For example, a make-up done 3 hours earlier gives "0".
		long last_time = new Date().getTime() - PrefsUtil2.getLong2("last_supply_sign");// 距上次补签的毫秒数
		if (last_time < 86400000L) {// 上次补签在一天内
			is_supply_sign = "0";
		} else {
			is_supply_sign = "1";
		}
		
		UserSignInfoReq req = new UserSignInfoReq(mUserManager.getUserKey(), is_supply_sign);
		final UserSignInfoMsg getSignInfoMsg = new UserSignInfoMsg(mInstance, HttpMethod.POST, "http://api.app.example/client/Handle", req);
		getSignInfoMsg.commitAsync(new ItfMsg.OnItfListener<UserSignInfoRsp>() {
			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onSuccess(UserSignInfoRsp respone, String rawString, boolean isFromCache) {
				dismissProgressBar();
				signInInfo = respone;
				if (signInInfo.info != null) {
					updateSignInView(signInInfo.info.lastsigntime, signInInfo.info.currentDate, signInInfo.info.signnumber);
				}
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				dismissProgressBar();
				// The leakage_sign data comes from the message's own parsed response and is passed
				// to the make-up screen. Its result returns through onActivityResult with code
				// 1001.
				if (errCode == -3) {// 需要补签，跳转到补签界面
					AppUtils.startActivityForResultWithData(mInstance, TaskSupplySignActivity.class, 1001, new Serializable[] { ((UserSignInfoRsp)getSignInfoMsg.getRespone()).leakage_sign });
				} else {
					ToastUtil.show(mInstance, errMsg);
				}
			}
		});
	}

	/**
	 * Called when the GIF finishes. Detaching the drawable and hiding the view removes the overlay
	 * until the next successful sign-in sets it again.
	 */
	@Override
	public void onAnimationCompleted() {
		goldDropView.setImageDrawable(null);
		goldDropView.setVisibility(View.GONE);
	}

	/** OnCheckedChangeListener */
	private CompoundButton.OnCheckedChangeListener remindListener = new CompoundButton.OnCheckedChangeListener() {
		// Every change, whether made by the user or in code, schedules or cancels the alarm
		// through the application context. The gold notice is shown at most once ever: the
		// "notfirst" flag is saved even when showToastTips suppressed the notice, so enabling the
		// reminder silently for the first time means the notice never appears.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setSignInAlarm(getApplicationContext(), isChecked, false);
			// 保存 签到通知的 开关
			if (isChecked) {
				if (showToastTips) {
					showToast("签到提醒已打开");
				}
				
				boolean b = PrefsUtil2.getBoolean3("notfirst_open_signin_notify");
				if (!b) {
					if (showToastTips) {
						goldNoticeView.setVisibility(View.VISIBLE);// 只出现一次
					}
					PrefsUtil2.putBoolean("notfirst_open_signin_notify", true);
				}
			} else {
				if (showToastTips) {
					showToast("签到提醒已关闭");
				}
			}
			showToastTips = true;
		}
	};

	/** 跳转到 金币页面 */
	@Override
	protected void menuOnClick(View v) {
		// 跳转到金币明细
		AppUtils.startActivityWithData(this, TaskGoldActivity.class, new Serializable[0]);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the GIF and the sound pool and sets the fields to null, after the same null
		// checks used elsewhere.
		super.onDestroy();
		
		if (goldDropDrawable != null) {
			goldDropDrawable.recycle();
			goldDropDrawable = null;
		}
		if (soundPool != null) {
			soundPool.unload(soundId);
			soundPool.release();
			soundPool = null;
		}
	}
}
