/*
 * Entry screen that routes each launching intent to one destination: contact-app integrations, the
 * first-boot flow, a splash advertisement or the sign-in reminder. onCreate tests the cases in a
 * fixed order and only the first match runs, so a contact mime-type check made earlier wins over
 * the later tag and intent checks. Contact-detail calls and sign-in notifications need a session,
 * and without one the user is sent to ThirdLoginActivity with a tag saying what to resume. The
 * advertisement path shows a stored image for three seconds or else loads an SDK splash ad, and
 * both end at HomeTabActivity. finish is overridden to record the launch kind and start the
 * telephony and connection services.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.evrevia.account.HhsContactData;
import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.httpitf.AdResourceRsp;
import cn.com.evrevia.service.TelephonyService;
import cn.com.evrevia.service2.AdResourceManager;
import cn.com.evrevia.service2.BitmapHelper;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.service2.OnlineConfigHelper;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.yzx.ConnectionService;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

/**
 * 闪屏界面
 * 
 */
public class SplashActivity extends Base1Activity {

	private HhsContactManager accountHelper;
	private UserSession userManager;

	/**
	 * Read from INTENT_TAG_KEY and may be null, which is why each tag comparison checks emptiness
	 * before equals.
	 */
	private String launchTag = "";
	
	/**
	 * Injected by ViewUtils.inject, which runs only in branches that set the splash layout; other
	 * branches never touch these views.
	 */
	@ViewInject(R.id.mAdResourceImageView) private ImageView adImageView;
	@ViewInject(R.id.mADContainer) private ViewGroup adContainer;
	private SplashAD splashAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.getInstance().debug("SplashActivity onCreate start :"+getIntent());
		launchTag = getIntent().getStringExtra("INTENT_TAG_KEY");
		accountHelper = HhsContactManager.getInstance();
		userManager = UserSession.getInstance();
		// The online-config value is only the default for the stored RELE_CONTACT_DETAIL
		// preference.
		boolean isSetting = OnlineConfigHelper.isSysSettingEnabled(this);
		// A contact account or IM launch while that preference is off closes the activities
		// without showing anything.
		if((accountHelper.isCustomMimeType(getIntent())||accountHelper.isImMimeType(getIntent()))&&!PrefsUtil2.getBoolean2("RELE_CONTACT_DETAIL", isSetting)){
			MyApplication.getInstance().finishActivitiesExcept();
		}else if (!EmptyUtils.isEmpty(launchTag) && launchTag.equals("FIRST_BOOT_TAG")){
			super.setContentView(R.layout.activity_splash);
			// 注入注解控件
			ViewUtils.inject(this);
			
			// After one second, three channel checks send the user to login and all others to the
			// guide; this activity then finishes.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ChannelConfig.isWangbaChannel(SplashActivity.this)
		            		|| ChannelConfig.isTaobaoChannel(SplashActivity.this)
		            		|| ChannelConfig.isWandoujiaChannel(SplashActivity.this)) {
						AppUtils.startActivityWithData(SplashActivity.this, ThirdLoginActivity.class);
		            } else {
		                //显示引导页
		    			AppUtils.startActivityWithData(SplashActivity.this, MovieGuideActivity.class);
		            }
					SplashActivity.this.finish();
				}
			}, 1000);
		}else if(!EmptyUtils.isEmpty(launchTag)&&launchTag.equals("SPLASH_AD_RESOURCE_TAG")){
			super.setContentView(R.layout.activity_splash);
			// 注入注解控件
			ViewUtils.inject(this);
			
			showAdImage();
		}else if(accountHelper.isGoByContactDetail(getIntent())){
			// Login is needed only when there is no session and refreshing user info also fails.
			if(!userManager.isLoggedIn() && !userManager.refreshUserInfo()){
				// The contact is kept for the call that follows the login.
				accountHelper.getHhsContactData(getIntent());
				Intent intent = new Intent(this, ThirdLoginActivity.class);
				intent.putExtra("INTENT_TAG_KEY", "EXT_CONTACT_DETAIL_CALL_TAG");
				startActivity(intent);
				MyApplication.getInstance().finishActivitiesExcept();
			}else{
				//跳转
				HhsContactData data = accountHelper.getHhsContactData(getIntent());
				Logger2.getInstance().debug("data:"+data);
				// Without contact data or a number there is nothing to call, so a toast is shown
				// and the activities close.
				if (data == null || EmptyUtils.isEmpty(data.number)) {
					ToastUtil.show(this, "无法获取联系人信息");
					MyApplication.getInstance().finishActivitiesExcept();
				}else{
					super.setContentView(R.layout.activity_splash);
					// 注入注解控件
					ViewUtils.inject(this);
					
					// Both dialog buttons close the activities; the number and the contact-detail
					// tag go to the confirm-call helper.
					AppUtils.callWithConfirm(this, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							MyApplication.getInstance().finishActivitiesExcept();
						}
					}, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							MyApplication.getInstance().finishActivitiesExcept();
						}
					}, data.number, "EXT_CONTACT_DETAIL_CALL_TAG");
				}
			}
		} else if(ContactManager.getInstance().isInsertIntent(getIntent())){
			//新增或编辑
			Intent intent = new Intent(this, ContactAddActivity.class);
			intent.putExtra("NAME_KEY", ContactManager.getInstance().getNameExtra(getIntent()));
			intent.putExtra("NUMBER_KEY", ContactManager.getInstance().getPhoneExtra(getIntent()));
			intent.putExtra("INTENT_TAG_KEY", "EXIST_APP_INSERT_TAG");
			startActivity(intent);
			MyApplication.getInstance().finishActivitiesExcept();
		} else if(ContactManager.getInstance().isPickIntent(getIntent())){
			//单选通讯录
			Logger2.getInstance().debug("isExistAppAddToContact name:"+ContactManager.getInstance().getNameExtra(getIntent()));
			Logger2.getInstance().debug("isExistAppAddToContact number:"+ContactManager.getInstance().getPhoneExtra(getIntent()));
			Intent intent = new Intent(this, ContactSelectActivity.class);
			intent.putExtra("NAME_KEY", ContactManager.getInstance().getNameExtra(getIntent()));
			intent.putExtra("NUMBER_KEY", ContactManager.getInstance().getPhoneExtra(getIntent()));
			intent.putExtra("INTENT_TAG_KEY", "EXIST_APP_ADDTO_TAG");
			startActivity(intent);
			MyApplication.getInstance().finishActivitiesExcept();
		}else if (!EmptyUtils.isEmpty(launchTag) && launchTag.equals("SIGN_NOTIFY_TAG")) {
			// Same session check as the contact-detail call; the toast is shown after finish, on
			// this activity's context.
			if(!userManager.isLoggedIn() && !userManager.refreshUserInfo()){
				Intent intent = new Intent(this, ThirdLoginActivity.class);
				intent.putExtra("INTENT_TAG_KEY", "SIGN_NOTIFY_TAG");
				startActivity(intent);
				finish();
				ToastUtil.show(this, "请先登录，才可以签到哦~");
			}else{
				//跳转签到
				Intent intent = new Intent(this, TaskSignInActivity.class);
				intent.putExtra("INTENT_TAG_KEY", "SIGN_NOTIFY_TAG");
				startActivity(intent);
				finish();
			}
		} else {
			// No branch matched the intent, so the app shows a toast and closes.
			ToastUtil.show(this, "无法获取参数");
			MyApplication.getInstance().finishActivitiesExcept();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, for any request code, leads to the home tab; the ad web page (request 10006)
		// is the only activity started for a result here.
		Logger2.getInstance().debug("onActivityResult requestCode:"+requestCode);
		AppUtils.startActivityWithData(this, HomeTabActivity.class);
		MyApplication.getInstance().finishActivitiesExcept();
	}
	
	@OnClick({R.id.mAdResourceImageView})
	public void onViewClick(View view){
		if(view==adImageView){
            AdResourceRsp model = AdResourceManager.getInstance().getAdResource();
            // Clicks are ignored until ad info and a target URL exist.
            if(model == null || model.info == null) return;
            if (!EmptyUtils.isEmpty(model.info.first_abs_url)) {
            	// Clears every pending post on the decor view's handler, including the
            	// three-second jump to home, so the home tab does not open over the ad page; the
            	// return goes through onActivityResult.
            	getWindow().getDecorView().getHandler().removeCallbacksAndMessages(null);//清除消息
            	Intent intent = new Intent(this, CommonWebViewActivity.class);
    			// The ad URL also serves as the page title.
    			intent.putExtra("title", model.info.first_abs_url);
    			intent.putExtra("url", model.info.first_abs_url);
    			intent.putExtra("reload", true);
    			startActivityForResult(intent, 10006);
			} 
		}
	}
	
	/**显示广告图片*/
	private void showAdImage() {
		// A stored image path shows that image; an empty path falls back to the SDK ad.
		String adPath = AdResourceManager.getInstance().getSplashAdImagePath();
		Logger2.getInstance().debug("showImageView adPath:" + adPath);
		if (!EmptyUtils.isEmpty(adPath)) {
			adImageView.setVisibility(View.VISIBLE);
			BitmapHelper.getInstance().getBitmapUtils().display(adImageView, adPath);//显示广告
			//显示后进入系统
			getWindow().getDecorView().postDelayed(new Runnable(){
				@Override
				public void run() {
					AppUtils.startActivityWithData(SplashActivity.this, HomeTabActivity.class);
					MyApplication.getInstance().finishActivitiesExcept();
				}
			}, 3 * 1000);
		} else {
			//无广告，加载广点通广告
			loadSplashAd();
		}
	}
	
	/**加载广点通广告*/
	private void loadSplashAd(){
		// Dismissal and a no-ad result both lead to the home tab; presentation only logs and
		// clicks do nothing.
		splashAd = new SplashAD(this, adContainer, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", new SplashADListener() {
			@Override
			public void onADDismissed() {
				Logger2.getInstance().info("onADDismissed...................");
				AppUtils.startActivityWithData(SplashActivity.this, HomeTabActivity.class);
				MyApplication.getInstance().finishActivitiesExcept();
			}
			
			@Override
			public void onNoAD(int i) {
				Logger2.getInstance().info("onNoAD...................i:"+i);
				AppUtils.startActivityWithData(SplashActivity.this, HomeTabActivity.class);
				MyApplication.getInstance().finishActivitiesExcept();
			}
			
			@Override
			public void onADPresent() {
				Logger2.getInstance().info("onADPresent...................");
			}
			@Override
			public void onADClicked() {
			}
		});
	}
	
	@Override
	public void finish() {
		// The launch kind is recorded before finishing, and both services are started after
		// super.finish.
		recordLaunchType();
		super.finish();
		//启动电话服务
		Intent intent = new Intent(this, TelephonyService.class);
		// TelephonyService receives an explicit intent carrying the boot-completed action.
		intent.setAction("android.intent.action.BOOT_COMPLETED");
		startService(intent);
		
		//启动连接服务
		startService(new Intent(this, ConnectionService.class));
	}
	
	private void recordLaunchType(){
		// Only the first matching kind is tracked; tag-based launches such as first boot, the ad
		// and sign-in record nothing here.
		if(accountHelper.isCustomMimeType(getIntent())){
			Logger2.getInstance().debug("isCustomMimeType");
			EventTracker.trackActivityGoto(this, "ContactAccount");
		} else if(accountHelper.isImMimeType(getIntent())){
			Logger2.getInstance().debug("isImMimeType");
			EventTracker.trackActivityGoto(this, "ContactIm");
		} else if(accountHelper.isGoByActionTel(getIntent())){
			Logger2.getInstance().debug("isGoByActionTel");
			EventTracker.trackActivityGoto(this, "ActionTel");
		} else if(ContactManager.getInstance().isInsertIntent(getIntent())){
			Logger2.getInstance().debug("isExistAppInsertOrEdit");
			EventTracker.trackActivityGoto(this, "ActionEdit");
		} else if(ContactManager.getInstance().isPickIntent(getIntent())){
			Logger2.getInstance().debug("isExistAppAddToContact");
			EventTracker.trackActivityGoto(this, "ActionAddTo");
		}
	}
}
