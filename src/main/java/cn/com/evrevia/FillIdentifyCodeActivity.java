/*
 * Collects a verification code for a phone number and completes one of four flows chosen by
 * identifyType: by the request each builds, 1 registers, 2 logs in, 3 changes and 4 binds the
 * phone. onCreate reads the intent extras, binds the views, then starts an SMS observer that fills
 * the input and a resend countdown kept per number. Resending and checking go either through
 * SmsVerifier or through the app server, depending on the ChannelConfig switch for the type and on
 * codeRequesting, which records which path sent the last code. A server success routes onward by
 * sourceKey, and types 3 and 4 refresh user info first.
 */
package cn.com.evrevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.account.HhsContactData;
import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.httpitf.BaseReq;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.BindPhoneReq;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.PhoneLoginReq;
import cn.com.evrevia.httpitf.PhoneRegisterReq;
import cn.com.evrevia.httpitf.SecurityCodeReq;
import cn.com.evrevia.httpitf.UpdatePhoneReq;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.service2.AuthCodeReader;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.CountdownManager;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.SmsVerifier;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.service3.LocationHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.ToastUtil;

public class FillIdentifyCodeActivity extends ChildBaseActivity
{
	// 手机号码
	private String phoneNumber;
	// 操作类型
	private int identifyType;
	// 界面返回Activity Tag
	private String sourceKey;
	// 是否正在请求验证码
	private boolean codeRequesting;
	// 用戶管理类
	private UserSession userManager;
	// 验证码输入控件
	private ContactAddActivity.ClearableEditField numberInput;
	// 验证码输入框
	private EditText codeEdit;
	// 重发验证码
	private Button retryButton;
	// 提交验证码
	private Button submitButton;

	private Object lock = new Object();
	private String ownerId;

	/**
	 * Registered in startSmsListener and unregistered in onDestroy; it stays null when the extras
	 * are missing, hence the null check there.
	 */
	private AuthCodeReader smsCodeReader;

	/**
	 * Shared singleton keyed by phone number; this activity only attaches a listener and detaches
	 * it in onDestroy.
	 */
	private CountdownManager countDownManager;

	// 验证码验证通过
	private boolean codeVerified = false;

	@Override
	protected void setConView()
	{
		setContentView(R.layout.activity_fillidentifycode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.fillidentifycode);
		showToolBar(1);
		userManager = UserSession.getInstance();
		countDownManager = CountdownManager.getInstance();

		// Extras intent_data0 to intent_data4 carry the owner id, phone number, flow type (default
		// 1), return tag and whether the server already sent a code.
		ownerId = getIntent().getStringExtra("intent_data0");
		phoneNumber = getIntent().getStringExtra("intent_data1");
		identifyType = getIntent().getIntExtra("intent_data2", 1);
		sourceKey = getIntent().getStringExtra("intent_data3");
		codeRequesting = getIntent().getBooleanExtra("intent_data4", false);

		if (phoneNumber != null && ownerId != null)
		{
			((TextView) findViewById(R.id.activity_identifycode_alert)).setText(getString(
					R.string.fillidentifycode_alert, phoneNumber));

			// 输入框、下划线及清除按钮
			numberInput = new ContactAddActivity.ClearableEditField((EditText) findViewById(R.id.mNumberEdit), findViewById(R.id.mNumberLine),
					(ImageView) findViewById(R.id.mNumberDelete));

			// 验证码输入
			codeEdit = numberInput.editText;

			// 重发验证码
			retryButton = (Button) findViewById(R.id.activity_identifycode_retry);

			// 提交验证码
			submitButton = (Button) findViewById(R.id.activity_identifycode_submit);

			// Both helpers use codeEdit and retryButton, so they must run after those are bound;
			// with the phone or owner id missing, neither runs.
			startSmsListener();
			startCountDown();
		}
		else
		{
			showToast("缺少参数");
		}
	}

	private void startSmsListener()
	{
		// 监听短信验证码
		smsCodeReader = new AuthCodeReader(mInstance, null, "好好说");
		smsCodeReader.registerObserver();
		smsCodeReader.setListener(new AuthCodeReader.AuthCodeListener()
		{
			@Override
			public void onAuthCode(String authCode)
			{
				codeEdit.setText(authCode);
			}
		});
	}

	private void startCountDown()
	{
		retryButton.setEnabled(false);
		// The label starts from the count the manager holds for this number, and the button stays
		// disabled until a tick reaches zero.
		retryButton.setText(getString(R.string.retry_getting_format, countDownManager.getInitialCount(phoneNumber)));
		countDownManager.startCountdown(phoneNumber, new CountdownManager.CountdownListener()
		{
			@Override
			public void onTick(int countDown)
			{
				// Zero or below means the wait is over, so the label switches to the resend text
				// and the button is enabled again; otherwise it shows the remaining count.
				if (countDown <= 0)
				{
					retryButton.setText(R.string.retry_send);
					retryButton.setEnabled(true);
				}
				else
				{
					retryButton.setText(getString(R.string.retry_getting_format, countDown));
				}
			}
		});
	}

	public void viewOnClick(View view)
	{
		AppUtils.hideKeyboard(this, view);
		int id = view.getId();
		// Read up front for the submit case; trimming makes an entry of only spaces count as
		// empty.
		String code = codeEdit.getText().toString().trim();

		switch (id)
		{
			case R.id.activity_identifycode_retry: // 重新获取验证码
				retryCode();
				break;

			case R.id.activity_identifycode_submit: // 提交验证码
				if (EmptyUtils.isEmpty(code))
				{
					showToast("验证码不能为空");
				}
				else
				{
					verifyCode(code);
				}
				break;
		}
	}

	private void retryCode()
	{
		// Each type has its own ChannelConfig switch; for example, type 3 uses SmsVerifier only
		// when isUseChangeMobSms is true, and otherwise the app server sends the code.
		if ((identifyType == 1 && ChannelConfig.isUseRegisterMobSms(mInstance))
				|| (identifyType == 2 && ChannelConfig.isUseLoginMobSms(mInstance))
				|| (identifyType == 3 && ChannelConfig.isUseChangeMobSms(mInstance))
				|| (identifyType == 4 && ChannelConfig.isUseBindMobSms(mInstance)))
		{
			SmsVerifier.getInstance().sendCode(phoneNumber, new SmsVerifier.VerifyListener()
			{
				@Override
				public void onStart()
				{
					// Clearing the flag makes verifyCode check the typed code with SmsVerifier
					// first.
					codeRequesting = false;
					retryButton.setEnabled(false);
				}

				@Override
				public void onSuccess()
				{
					showToast("请注意接收短信验证码");
					countDownManager.resetCount(phoneNumber);
					startCountDown();
				}

				@Override
				public void onError(String msg)
				{
					// If SmsVerifier cannot send, the code is requested from the server instead.
					requestSecurityCode();
				}
			});
		}
		else
		{
			requestSecurityCode();
		}
	}

	private void requestSecurityCode()
	{
		// 请求发送验证码
		BaseReq req = new SecurityCodeReq(ownerId, phoneNumber, identifyType + "", (identifyType == 3 || identifyType == 4) ? userManager
				.getUserKey() : null);
		// The user key goes into the request only for types 3 and 4; types 1 and 2 send null.
		userManager.sendBaseRequest(req, new ItfMsg.OnItfListener<BaseRsp>()
		{
			@Override
			public void onStart()
			{
				// Marks the code as sent by the server and drops any earlier SmsVerifier approval,
				// so the next submit goes straight to the server.
				codeRequesting = true;
				codeVerified = false;
				retryButton.setEnabled(false);
			}

			@Override
			public void onSuccess(BaseRsp respone, String rawString, boolean useCache)
			{
				showToast("请注意接收短信验证码");
				countDownManager.resetCount(phoneNumber);
				startCountDown();
			}

			@Override
			public void onFailure(int error, String msg)
			{
				showToast(msg);
				// The countdown is not restarted on failure, so the button is made usable again
				// here.
				retryButton.setText(R.string.retry_send);
				retryButton.setEnabled(true);
			}
		});
	}

	private void verifyCode(String code)
	{
		// In the first branch SmsVerifier checks the code it sent, when the type's switch is on.
		// On success it calls verifyCode with an empty string, which fails both earlier tests and
		// lands in the last branch. Trace: with type 2, code 1234 passes SmsVerifier, then a
		// PhoneLoginReq is sent with an empty code.
		if (!codeRequesting && !EmptyUtils.isEmpty(code)
				&& ((identifyType == 1 && ChannelConfig.isUseRegisterMobSms(mInstance))
				|| (identifyType == 2 && ChannelConfig.isUseLoginMobSms(mInstance))
				|| (identifyType == 3 && ChannelConfig.isUseChangeMobSms(mInstance))
				|| (identifyType == 4 && ChannelConfig.isUseBindMobSms(mInstance))))
		{
			SmsVerifier.getInstance().submitCode(phoneNumber, code, new SmsVerifier.VerifyListener()
			{
				@Override
				public void onStart()
				{
					showProgressBar("正在请求");
				}

				@Override
				public void onSuccess()
				{
					// 短信校验通过后以空验证码请求服务器
					verifyCode("");
					// Set after the call above, once the server request has gone out.
					codeVerified = true;
				}

				@Override
				public void onError(String msg)
				{
					dismissProgressBar();
					showToast(msg);
				}
			});
		}
		else if (codeVerified && !EmptyUtils.isEmpty(code))
		{
			// Once SmsVerifier has approved a code, a later submit with text skips it and sends
			// the empty-code request again.
			verifyCode("");
		}
		else
		{
			// In the last branch the server checks the code itself; the request class follows
			// identifyType 1 to 4.
			BaseReq req = null;
			if (identifyType == 1)
			{
				req = new PhoneRegisterReq(phoneNumber, code, ownerId);
			}
			else if (identifyType == 2)
			{
				req = new PhoneLoginReq(phoneNumber, code, ownerId);
			}
			else if (identifyType == 3)
			{
				req = new UpdatePhoneReq(userManager.getUserKey(), ownerId, phoneNumber, code);
			}
			else if (identifyType == 4)
			{
				req = new BindPhoneReq(userManager.getUserKey(), ownerId, phoneNumber, code);
			}

			userManager.sendUserInfoRequest(req, new ItfMsg.OnItfListener<UserInfoRsp>()
			{
				@Override
				public void onStart()
				{
					showProgressBar("正在请求");
				}

				@Override
				public void onSuccess(UserInfoRsp respone, String rawString, boolean useCache)
				{
					// Types 3 and 4 keep the progress bar, because refreshUserInfoAndFinish shows
					// its own and dismisses it when the refresh ends.
					if (identifyType != 3 && identifyType != 4)
					{
						dismissProgressBar();
					}
					handleResult(respone);
				}

				@Override
				public void onFailure(int error, String msg)
				{
					dismissProgressBar();
					showToast(msg);
				}
			});
		}
	}

	protected void handleResult(UserInfoRsp respone)
	{
		// Types 1 and 2 open the next screen by sourceKey and then trim the activity stack; the
		// two call tags return early to keep a different stack.
		if (identifyType == 1 || identifyType == 2)
		{
			if (!EmptyUtils.isEmpty(sourceKey))
			{
				if (sourceKey.equals("USER_LOGIN_KEY"))
				{
					AppUtils.startActivityWithData(this, MeActivity.class);
				}
				else if (sourceKey.equals("USER_CALL_KEY"))
				{
					// Reports success on the event bus with request code 10001 instead of starting
					// a screen.
					EventHub.IntentResultEvent event = new EventHub.IntentResultEvent(10001, Activity.RESULT_OK);
					EventHub.getInstance().getEventBus().post(event);
				}
				else if (sourceKey.equals("CONTACT_DETAIL_CALL_KEY"))
				{
					EventHub.IntentResultEvent event = new EventHub.IntentResultEvent(10003, Activity.RESULT_OK);
					EventHub.getInstance().getEventBus().post(event);

					// Keeps HomeTabActivity and ContactDetailActicity open, unlike the common exit
					// below, so the return that follows is needed.
					MyApplication.getInstance().finishActivitiesExcept(HomeTabActivity.class,
							ContactDetailActicity.class);
					return;
				}
				else if (sourceKey.equals("EXT_CONTACT_DETAIL_CALL_TAG"))
				{
					// The number to call comes from HhsContactManager; when that data is null, the
					// user is told and finishActivitiesExcept is called with no exemptions.
					HhsContactData data = HhsContactManager.getInstance().getContactData();
					Logger2.getInstance().debug("data:" + data);
					if (data == null)
					{
						ToastUtil.show(this, "无法获取联系人信息");
						MyApplication.getInstance().finishActivitiesExcept();
					}
					else
					{
						// Both listeners passed to callWithConfirm call finishActivitiesExcept
						// with no exemptions, so either choice ends the flow the same way.
						AppUtils.callWithConfirm(this, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								MyApplication.getInstance().finishActivitiesExcept();
							}
						}, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								MyApplication.getInstance().finishActivitiesExcept();
							}
						}, data.number, "EXT_CONTACT_DETAIL_CALL_TAG");
					}
					return;
				}
				else if (sourceKey.equals("SIGN_NOTIFY_TAG") || sourceKey.equals("USER_SIGNIN_KEY"))
				{
					// Both sign-in tags open TaskSignInActivity and pass the tag on under
					// INTENT_TAG_KEY.
					Intent intent = new Intent(mInstance, TaskSignInActivity.class);
					intent.putExtra("INTENT_TAG_KEY", sourceKey);
					startActivity(intent);
				}
			}
			else
			{
				AppUtils.startActivityWithData(this, HomeTabActivity.class);
			}
			// Reached by every sourceKey except EXT_CONTACT_DETAIL_CALL_TAG and
			// CONTACT_DETAIL_CALL_KEY, and also when sourceKey is empty.
			MyApplication.getInstance().finishActivitiesExcept(HomeTabActivity.class);
		}
		else if (identifyType == 3 || identifyType == 4)
		{
			// 更新用戶信息
			refreshUserInfoAndFinish();
		}
	}

	private void refreshUserInfoAndFinish()
	{
		// Reached only for types 3 and 4 after the server accepted the code; this progress bar
		// takes over from the one verifyCode left showing.
		UserSession.getInstance().queryUserInfo(true, new ItfMsg.OnItfListener<UserInfoRsp>()
		{
			@Override
			public void onStart()
			{
				showProgressBar("正在更新信息...");
			}

			@Override
			public void onSuccess(UserInfoRsp respone, String rawString, boolean useCache)
			{
				dismissProgressBar();

				// 重新计算通讯异常机器漫游
				PrefsUtil2.remove("wanderTime");
				// Removing both keys leaves checkWanderLocation with no saved values, so it runs
				// its check again after the number change.
				PrefsUtil2.remove("wanderAlert");
				LocationHelper.getInstance().checkWanderLocation(FillIdentifyCodeActivity.this);

				// 返回之前界面
				if (identifyType == 3)
				{
					showToast("修改手机号成功");
					// Type 3 goes back by keeping only HomeTabActivity and MeActivity.
					MyApplication.getInstance()
							.finishActivitiesExcept(HomeTabActivity.class, MeActivity.class);
				}
				else if (identifyType == 4)
				{
					showToast("绑定手机号成功");
					// Type 4 follows handleResult's routing, but only SIGN_NOTIFY_TAG opens
					// TaskSignInActivity, and the final stack also keeps MeActivity.
					if (!EmptyUtils.isEmpty(sourceKey))
					{

						if (sourceKey.equals("USER_LOGIN_KEY"))
						{
							AppUtils.startActivityWithData(FillIdentifyCodeActivity.this,
									MeActivity.class);
						}
						else if (sourceKey.equals("USER_CALL_KEY"))
						{
							EventHub.IntentResultEvent event = new EventHub.IntentResultEvent(10001, Activity.RESULT_OK);
							EventHub.getInstance().getEventBus().post(event);
						}
						else if (sourceKey.equals("CONTACT_DETAIL_CALL_KEY"))
						{
							EventHub.IntentResultEvent event = new EventHub.IntentResultEvent(10003,
									Activity.RESULT_OK);
							EventHub.getInstance().getEventBus().post(event);

							MyApplication.getInstance().finishActivitiesExcept(HomeTabActivity.class,
									ContactDetailActicity.class);
							return;
						}
						else if (sourceKey.equals("SIGN_NOTIFY_TAG"))
						{
							Intent intent = new Intent(mInstance, TaskSignInActivity.class);
							intent.putExtra("INTENT_TAG_KEY", sourceKey);
							startActivity(intent);
						}
					}
					MyApplication.getInstance()
							.finishActivitiesExcept(HomeTabActivity.class, MeActivity.class);
				}
			}

			@Override
			public void onFailure(int error, String msg)
			{
				dismissProgressBar();
				showToast(msg);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// Any exception here is swallowed, so super.onDestroy still runs.
		try
		{
			// Detaching the listener stops the shared countdown from calling into this finished
			// activity.
			countDownManager.setListener(phoneNumber, null);
			if (smsCodeReader != null)
			{
				smsCodeReader.unregisterObserver();
			}
		}
		catch (Exception e)
		{
		}
		super.onDestroy();
	}

}
