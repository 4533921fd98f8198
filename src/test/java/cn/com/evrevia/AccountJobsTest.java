package cn.com.evrevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import backend.BackendServer;
import backend.User;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.ThirdLoginReq;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.PrefsUtil2;

import com.umeng.fb.model.Conversation;

/** Account jobs: log in, phone, profile, Me hub, settings, log out, feedback, about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
		// process-wide singletons outlive a test with the previous application: start as a fresh process would
		for (String type : new String[] { "service2.UserSession", "service2.AdResourceManager", "service2.CountdownManager",
				"account.HhsContactManager", "service2.CallLogManager", "service2.ContactManager", "service2.EventHub",
				"dao.CommonDao", "callog.CallsDao", "service3.LocationHelper", "service2.SmsVerifier" }) {
			Class<?> c = Class.forName("cn.com.evrevia." + type);
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		cn.com.evrevia.service2.SmsVerifier.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
		java.lang.reflect.Field p = cn.sharesdk.framework.ShareSDK.class.getDeclaredField("platforms");
		p.setAccessible(true);
		((java.util.Map<?, ?>) p.get(null)).clear();
		// the pop menus animate with nineoldandroids, whose frame handler sits on the previous test's looper
		java.lang.reflect.Field h = com.nineoldandroids.animation.ValueAnimator.class.getDeclaredField("sAnimationHandler");
		h.setAccessible(true);
		((ThreadLocal<?>) h.get(null)).remove();
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		PrefsUtil2.putBoolean("first_install_state", true);
		PrefsUtil2.putBoolean("SETTING_FINISH_STATE", true);
	}

	/** A new user registers with phone and SMS code from the login screen the start routes to. */
	@Test
	public void registerWithPhoneAndSmsCode() {
		FillIdentifyCodeActivity fill = sendCode(registerForm(), "15800008001");
		submitCode(fill, server.lastSmsCode("15800008001"));
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
		assertNotNull(server.user("15800008001"));
		assertEquals("15800008001", UserSession.getInstance().getInfo().phone);
		AppRun.follow(fill, HomeTabActivity.class);
	}

	/** QQ login through the ShareSDK stand-in creates a third-party account and opens home. */
	@Test
	public void loginWithQq() {
		releaseStandInQq();
		ThirdLoginActivity login = loginScreen();
		login.findViewById(R.id.activity_thirdlogin_qqlogin).performClick();
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
		User user = byKey(UserSession.getInstance().getUserKey());
		assertEquals("1", user.thirdparty.get(0).getString("tp_platform"));
		assertEquals("test-qq-openid", user.thirdparty.get(0).getString("tp_userid"));
		assertEquals("Test user", user.nickname);
		AppRun.follow(login, HomeTabActivity.class);
	}

	/** A QQ user without phone binds one (Me → profile → accounts → phone), then changes it. */
	@Test
	public void bindPhoneThenChangeIt() {
		User user = qqUser("bind-openid");
		MeActivity me = openMe();
		BindingAccountActivity accounts = openAccounts(me);
		accounts.findViewById(R.id.activity_binding_account_phone_row).performClick();
		ChangePhoneActivity bind = AppRun.follow(accounts, ChangePhoneActivity.class);
		FillIdentifyCodeActivity fill = sendCode(bind, "15800008051");
		submitCode(fill, server.lastSmsCode("15800008051"));
		AppRun.waitUntil(() -> "绑定手机号成功".equals(toast()));
		assertEquals("15800008051", user.phone);
		assertEquals("15800008051", UserSession.getInstance().getInfo().phone);

		assertFalse(me.isFinishing()); // the code screen closes all but home and Me
		accounts = openAccounts(me);
		assertTrue(AppRun.texts(accounts).contains("15800008051"));
		accounts.findViewById(R.id.activity_binding_account_phone_row).performClick();
		BindingPhoneActivity bound = AppRun.follow(accounts, BindingPhoneActivity.class);
		bound.findViewById(R.id.activity_binding_phone_change_btn).performClick();
		ChangePhoneActivity change = AppRun.follow(bound, ChangePhoneActivity.class);
		fill = sendCode(change, "15800008052");
		submitCode(fill, server.lastSmsCode("15800008052"));
		AppRun.waitUntil(() -> "修改手机号成功".equals(toast()));
		assertEquals("15800008052", user.phone);
		assertNull(server.user("15800008051"));
	}

	/** The user changes the nickname from the profile screen. */
	@Test
	public void changeNickname() {
		AppRun.login("15800008061");
		PersonalInfoActivity info = openProfile();
		assertEquals("昵称不能为空", editNickname(info, ""));
		assertEquals("修改昵称成功", editNickname(info, "小明"));
		assertEquals("小明", server.user("15800008061").nickname);
		assertTrue(AppRun.texts(info).contains("小明"));
	}

	/** The user picks a photo, crops it in ImageCropActivity, and it is uploaded. */
	@Test
	public void pickCropAndUploadAvatar() throws Exception {
		AppRun.login("15800008062");
		PersonalInfoActivity info = openProfile();
		info.findViewById(R.id.activity_personal_info_headface).performClick();
		idle(1);
		// the project's own photo picker: camera or gallery
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuListView);
		items.performItemClick(items.getChildAt(1), 1, 1);
		idle(1);
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(info.getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Shadows.shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// the crop intent reaches the app's own ImageCropActivity
		ShadowActivity.IntentForResult crop = Shadows.shadowOf(info).getNextStartedActivityForResult();
		ResolveInfo target = info.getPackageManager().resolveActivity(crop.intent, 0);
		assertEquals(ImageCropActivity.class.getName(), target.activityInfo.name);
		ImageCropActivity cropper = AppRun.launch(ImageCropActivity.class,
				new Intent(crop.intent).setClassName(info, target.activityInfo.name)).get();
		AppRun.screenshot(cropper, "crop"); // the screen is drawn before the user taps, as on a phone
		cropper.findViewById(R.id.header_widget_menu_button).performClick();
		assertTrue(cropper.isFinishing());
		Shadows.shadowOf(info).receiveResult(crop.intent, Shadows.shadowOf(cropper).getResultCode(),
				Shadows.shadowOf(cropper).getResultIntent());
		AppRun.waitUntil(() -> "修改头像成功".equals(toast()));
		User user = server.user("15800008062");
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), user.portrait);
		assertEquals(user.portraitUrl, UserSession.getInstance().getInfo().portraiturl);
		// the backend serves it at the address it handed out: profile, Me and the preview show it, not the default
		AppRun.waitUntil(() -> showsBlue(info.findViewById(R.id.activity_personal_info_headface_imgview)));
		MeActivity me = MoneyJobsTest.openMe(() -> true); // a second start: past the splash ad the first one fetched
		AppRun.waitUntil(() -> showsBlue(me.findViewById(R.id.activity_hometab_me_user_img)));
		me.findViewById(R.id.activity_hometab_me_user_img).performClick();
		ImageViewPreActivity preview = AppRun.follow(me, ImageViewPreActivity.class);
		AppRun.waitUntil(() -> showsBlue(preview.findViewById(R.id.activity_imageviewpre_imageview)));
	}

	private static boolean showsBlue(View view) {
		android.graphics.drawable.Drawable d = ((android.widget.ImageView) view).getDrawable();
		Bitmap b = d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
		int p = b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.blue(p) > 240 && Color.red(p) + Color.green(p) < 16; // the cropped photo is saved lossy
	}

	/** The Me hub shows minutes, VIP and the user; the avatar opens the preview. */
	@Test
	public void meHubShowsMinutesVipAndRows() {
		AppRun.login("15800008027");
		User user = server.user("15800008027");
		user.callMinutes = 30;
		user.monthPresent = 2;
		user.invitationPresent = 5;
		user.vipMark = 1;
		user.vipExpire = LocalDate.now().plusDays(30).toString();
		user.portraitUrl = "http://img.example/portrait/1-1.png";
		MeActivity me = MoneyJobsTest.openMe(() -> UserSession.getInstance().isVip()); // the start's user info is in
		AppRun.waitUntil(() -> AppRun.texts(me).contains("37分钟"));
		String texts = AppRun.texts(me);
		assertTrue(texts, texts.contains("15800008027"));
		assertTrue(texts, texts.contains("5分钟")); // invite row
		assertEquals(View.VISIBLE, me.findViewById(R.id.activity_hometab_me_vip_relative).getVisibility());
		// gift minutes under the scratch condition: scratch row with its first-time "new" badge
		TextView scratch = (TextView) me.findViewById(R.id.activity_hometab_me_scratchhappy_text);
		assertNotNull(scratch.getCompoundDrawables()[2]);
		assertTrue(PrefsUtil2.getBoolean3("isfirst_scratch"));
		me.findViewById(R.id.activity_hometab_me_user_img).performClick();
		ImageViewPreActivity preview = AppRun.follow(me, ImageViewPreActivity.class);
		assertEquals(user.portraitUrl, preview.getIntent().getStringExtra("intent_data0"));
	}

	/** Settings keep the call-hint sound and pre-dial video switches, open the FAQ and the about page. */
	@Test
	public void settingsAndAbout() {
		AppRun.login("15800008036");
		SettingActivity settings = openSettings();
		CheckBox sound = (CheckBox) settings.findViewById(R.id.mCallHintSoundCheckBox);
		assertTrue(sound.isChecked());
		sound.performClick();
		assertFalse(PrefsUtil2.getBoolean2("CALL_HINT_SOUND", true));
		settings.findViewById(R.id.activity_setting_question_relative).performClick();
		CommonWebViewActivity faq = AppRun.follow(settings, CommonWebViewActivity.class);
		assertEquals("http://api.callapp.example/interface/faq.html", faq.getIntent().getStringExtra("url"));
		// the FAQ page's header button leads to feedback
		faq.findViewById(R.id.header_widget_menu_button).performClick();
		AppRun.follow(faq, FeedBackActivity.class);
		settings.findViewById(R.id.dialingPrepareSettingLayout).performClick();
		DialingPrepareSettingActivity video = AppRun.follow(settings, DialingPrepareSettingActivity.class);
		video.findViewById(R.id.dialingPrepareLayout).performClick();
		assertFalse(cn.com.evrevia.util.PrefsUtil.getBoolean(video, "SHOW_DIALING_MEDIA_KEY", true));
		settings.findViewById(R.id.activity_setting_about_relative).performClick();
		AboutWeActivity about = AppRun.follow(settings, AboutWeActivity.class);
		assertTrue(AppRun.texts(about).contains("关于"));
		about.findViewById(R.id.activity_hometab_me_about_userprotocol_relative).performClick();
		CommonWebViewActivity protocol = AppRun.follow(about, CommonWebViewActivity.class);
		assertEquals("file:///android_asset/fragment/serviceContract.html", protocol.getIntent().getStringExtra("url"));
	}

	/** The user logs out in the settings and logs in again with phone and SMS code. */
	@Test
	public void logoutAndLoginAgain() {
		String key = AppRun.login("15800008007").info.userKey;
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.activity_personal_info_exit).performClick();
		confirmDialog();
		ThirdLoginActivity login = AppRun.follow(settings, ThirdLoginActivity.class);
		AppRun.waitUntil(() -> PrefsUtil2.getDecryptedString("user_key") == null);
		assertFalse(UserSession.getInstance().isLoggedIn());

		login.findViewById(R.id.activity_thirdlogin_phonelogin).performClick();
		RegisterActivity form = AppRun.follow(login, RegisterActivity.class);
		assertTrue(AppRun.texts(form).contains("验证码登录"));
		FillIdentifyCodeActivity fill = sendCode(form, "15800008007");
		submitCode(fill, server.lastSmsCode("15800008007"));
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
		assertEquals(key, UserSession.getInstance().getUserKey());
	}

	/** Without QQ the customer-service row opens the Umeng feedback stand-in; a message is kept. */
	@Test
	public void feedbackWithoutQq() {
		AppRun.login("15800008035");
		MeActivity me = openMe();
		me.findViewById(R.id.activity_hometab_me_customerservice_relative).performClick();
		FeedBackActivity feedback = AppRun.follow(me, FeedBackActivity.class);
		String id = feedback.getIntent().getStringExtra("conversation_id");
		ViewGroup root = (ViewGroup) feedback.findViewById(R.id.umeng_fb_container);
		((EditText) find(root, EditText.class)).setText("通话有杂音");
		find(root, Button.class).performClick();
		idle(1);
		assertTrue(Conversation.get(id).getReplies().contains("通话有杂音"));
		assertTrue(AppRun.texts(feedback).contains("通话有杂音"));
	}

	/** With QQ installed the same row opens a QQ customer-service chat through the WPA stand-in. */
	@Test
	public void customerServiceThroughQq() {
		AppRun.login("15800008135");
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		pm().addActivityIfNotPresent(qq);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("mqqwpa");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm().addIntentFilterForActivity(qq, filter);
		MeActivity me = openMe();
		me.findViewById(R.id.activity_hometab_me_customerservice_relative).performClick();
		Intent chat = Shadows.shadowOf(me).getNextStartedActivity();
		assertEquals("mqqwpa", chat.getData().getScheme());
		assertEquals("123456789", chat.getData().getQueryParameter("uin"));
	}

	/** The user links a QQ account to a phone account (profile → accounts → QQ). */
	@Test
	public void linkQqAccount() {
		AppRun.login("15800008066");
		releaseStandInQq();
		BindingAccountActivity accounts = openAccounts(openMe());
		accounts.findViewById(R.id.activity_binding_account_qq_row).performClick();
		AppRun.waitUntil(() -> "绑定成功".equals(toast()));
		assertEquals("test-qq-openid", server.user("15800008066").thirdparty.get(0).getString("tp_userid"));
		assertTrue(AppRun.texts(accounts).contains("腾讯QQ(Test user)"));
		assertFalse(accounts.findViewById(R.id.activity_binding_account_qq_row).isEnabled());
	}

	/** WeChat installed and QQ switched off online; the WeChat login keeps its ids in prefs. */
	@Test
	public void wechatLoginWhenQqIsSwitchedOff() throws Exception {
		android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
		wechat.packageName = "com.tencent.mm";
		pm().installPackage(wechat);
		onlineConfig("thirdlogin_option=weixin_on,qq_off");
		ThirdLoginActivity login = loginScreen();
		assertEquals(View.GONE, login.findViewById(R.id.activity_thirdlogin_qqlogin).getVisibility());
		login.findViewById(R.id.activity_thirdlogin_weixinlogin).performClick();
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
		assertEquals("2", byKey(UserSession.getInstance().getUserKey()).thirdparty.get(0).getString("tp_platform"));
		assertEquals("test-wechat-unionid", byKey(UserSession.getInstance().getUserKey()).thirdparty.get(0).getString("tp_unionid"));
		assertEquals("test-wechat-openid", PrefsUtil2.getString2("wx_openid_v2"));
	}

	/** Me tapped after the session ended asks for login (USER_LOGIN_KEY), which then opens Me. */
	@Test
	public void meButtonWithoutSessionLogsInThenOpensMe() {
		AppRun.login("15800008081");
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		UserSession.getInstance().logout();
		home.findViewById(R.id.activity_home_tab_menu_person).performClick();
		assertEquals("您还没登录或已在其他地方登录，请登录", toast());
		ThirdLoginActivity login = AppRun.follow(home, ThirdLoginActivity.class);
		login.findViewById(R.id.activity_thirdlogin_qqlogin).performClick();
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
		AppRun.follow(login, MeActivity.class);
	}

	/** A user key the server no longer knows (retCode -1) ends the session and opens the login. */
	@Test
	public void expiredSessionLeadsToLogin() {
		AppRun.login("15800008082");
		server.user("15800008082").nickname = "小红";
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		// the start's own user-info request was answered with the valid key
		AppRun.waitUntil(() -> "小红".equals(UserSession.getInstance().getInfo().nickname));
		PrefsUtil2.putEncryptedStrings("user_key", "logged-in-elsewhere");
		home.findViewById(R.id.activity_home_tab_menu_person).performClick();
		AppRun.follow(home, MeActivity.class);
		AppRun.waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
		assertTrue(home.isFinishing());
		Intent next = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ThirdLoginActivity.class.getName(), next.getComponent().getClassName());
		AppRun.waitUntil(() -> !UserSession.getInstance().isLoggedIn());
	}

	/** An empty or short number is refused with the app's message; the service clause gates the button. */
	@Test
	public void phoneFormRefusesBadNumberAndNeedsClause() {
		RegisterActivity form = registerForm();
		View send = form.findViewById(R.id.mRegisterButton);
		send.performClick();
		assertEquals("手机号码不能为空", toast());
		ShadowToast.reset();
		((EditText) form.findViewById(R.id.mNumberEdit)).setText("1390000000");
		send.performClick();
		assertEquals("手机号码不能为空", toast());
		assertNull(ShadowDialog.getLatestDialog());
		form.findViewById(R.id.mClauseCheckBoxText).performClick();
		assertFalse(send.isEnabled());
		form.findViewById(R.id.mClauseCheckBoxText).performClick();
		assertTrue(send.isEnabled());
		form.findViewById(R.id.mClauseText).performClick();
		assertEquals("file:///android_asset/fragment/serviceContract.html",
				AppRun.follow(form, CommonWebViewActivity.class).getIntent().getStringExtra("url"));
	}

	/** An empty code is refused on the screen, a wrong one by the backend. */
	@Test
	public void emptyOrWrongSmsCodeIsRefused() {
		FillIdentifyCodeActivity fill = sendCode(registerForm(), "15800008084");
		submitCode(fill, "");
		assertEquals("验证码不能为空", toast());
		String code = server.lastSmsCode("15800008084");
		submitCode(fill, code.equals("0000") ? "1111" : "0000");
		AppRun.waitUntil(() -> "验证码错误".equals(toast()));
		assertNull(server.user("15800008084"));
		assertFalse(UserSession.getInstance().isLoggedIn());
	}

	/** Registering a number that has an account asks for a login code instead and logs in. */
	@Test
	public void registeringKnownNumberLogsIn() {
		String key = AppRun.login("15800008083").info.userKey;
		UserSession.getInstance().logout();
		FillIdentifyCodeActivity fill = sendCode(registerForm(), "15800008083");
		assertEquals(2, fill.getIntent().getIntExtra("intent_data2", 0));
		submitCode(fill, server.lastSmsCode("15800008083"));
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
		assertEquals(key, UserSession.getInstance().getUserKey());
	}

	/** With useRegisterMobSMS on, the Mob SMSSDK stand-in sends and checks the code, not the backend. */
	@Test
	public void registerWithMobSmsCode() throws Exception {
		onlineConfig("useRegisterMobSMS=on");
		FillIdentifyCodeActivity fill = sendCode(registerForm(), "15800008087");
		assertNull(server.lastSmsCode("15800008087"));
		java.lang.reflect.Field sent = cn.smssdk.SMSSDK.class.getDeclaredField("sentCodes");
		sent.setAccessible(true);
		submitCode(fill, ((java.util.Map<?, ?>) sent.get(null)).get("86:15800008087").toString());
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
		assertNotNull(server.user("15800008087"));
	}

	/** The resend button waits out the 60 s countdown, then a new code is sent and works. */
	@Test
	public void resendAfterCountdown() {
		FillIdentifyCodeActivity fill = sendCode(registerForm(), "15800008085");
		Button retry = (Button) fill.findViewById(R.id.activity_identifycode_retry);
		assertFalse(retry.isEnabled());
		idle(60);
		assertTrue(retry.isEnabled());
		assertEquals("重新发送", retry.getText().toString());
		retry.performClick();
		AppRun.waitUntil(() -> "请注意接收短信验证码".equals(toast()));
		assertFalse(retry.isEnabled());
		submitCode(fill, server.lastSmsCode("15800008085"));
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
	}

	/** A number that belongs to another account can't be bound (backend refuses the code). */
	@Test
	public void bindingAnotherAccountsNumberIsRefused() {
		AppRun.login("15800008086");
		qqUser("taken-openid");
		BindingAccountActivity accounts = openAccounts(openMe());
		accounts.findViewById(R.id.activity_binding_account_phone_row).performClick();
		ChangePhoneActivity bind = AppRun.follow(accounts, ChangePhoneActivity.class);
		((EditText) bind.findViewById(R.id.mNumberEdit)).setText("15800008086");
		bind.findViewById(R.id.activity_change_phone_btn).performClick();
		confirmDialog();
		AppRun.waitUntil(() -> "该号码已被其他账号使用".equals(toast()));
		assertNull(Shadows.shadowOf(bind).getNextStartedActivity());
	}

	private static String editNickname(PersonalInfoActivity info, String name) {
		ShadowToast.reset();
		info.findViewById(R.id.activity_personal_info_nickname).performClick();
		idle(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.egPopmenuEdit)).setText(name);
		dialog.findViewById(R.id.egPopmenuRightButton).performClick();
		idle(1); // the menu's closing animation
		AppRun.waitUntil(() -> toast() != null);
		return toast();
	}

	// ---- helpers ----

	@After
	public void tearDown() {
		System.clearProperty("evrevia.onlineconfig");
	}

	/** Umeng online parameters (properties lines) for this test. */
	private static void onlineConfig(String properties) throws Exception {
		File config = File.createTempFile("online", ".properties");
		Files.write(config.toPath(), properties.getBytes("UTF-8"));
		System.setProperty("evrevia.onlineconfig", config.getPath());
	}

	private static void idle(int seconds) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Logs a QQ account (no phone) in through the app's own session code, as ThirdLoginActivity does. */
	private User qqUser(String openid) {
		final UserInfoRsp[] rsp = new UserInfoRsp[1];
		UserSession.getInstance().loginWithThirdParty(new ThirdLoginReq(openid, "1", "QQ友", "", "3", null),
				new ItfMsg.OnItfListener<UserInfoRsp>() {
					public void onStart() {
					}

					public void onSuccess(UserInfoRsp r, String raw, boolean cache) {
						rsp[0] = r;
					}

					public void onFailure(int code, String msg) {
						throw new AssertionError(msg);
					}
				});
		AppRun.waitUntil(() -> rsp[0] != null);
		return byKey(rsp[0].info.userKey);
	}

	/** The sign-in stand-in has one QQ identity: free it from whichever account an earlier test gave it. */
	private void releaseStandInQq() {
		for (User u : server.users()) {
			u.thirdparty.removeIf(e -> "test-qq-openid".equals(e.getString("tp_userid")));
		}
	}

	private User byKey(String key) {
		for (User u : server.users()) {
			if (u.userKey.equals(key)) return u;
		}
		return null;
	}

	/** Launcher → the login screen it routes to when nobody is logged in. */
	private static ThirdLoginActivity loginScreen() {
		Activity home = AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		idle(1);
		return AppRun.follow(home, ThirdLoginActivity.class);
	}

	private static RegisterActivity registerForm() {
		ThirdLoginActivity login = loginScreen();
		login.findViewById(R.id.activity_thirdlogin_phonereg).performClick();
		return AppRun.follow(login, RegisterActivity.class);
	}

	/** Launcher → home → Me button. */
	private MeActivity openMe() {
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		AppRun.waitUntil(() -> true);
		home.findViewById(R.id.activity_home_tab_menu_person).performClick();
		MeActivity me = AppRun.follow(home, MeActivity.class);
		idle(1);
		return me;
	}

	private PersonalInfoActivity openProfile() {
		return openProfile(openMe());
	}

	private PersonalInfoActivity openProfile(MeActivity me) {
		me.findViewById(R.id.activity_hometab_me_user_relative).performClick();
		return AppRun.follow(me, PersonalInfoActivity.class);
	}

	private BindingAccountActivity openAccounts(MeActivity me) {
		PersonalInfoActivity info = openProfile(me);
		info.findViewById(R.id.activity_personal_info_binding).performClick();
		return AppRun.follow(info, BindingAccountActivity.class);
	}

	private SettingActivity openSettings() {
		MeActivity me = openMe();
		me.findViewById(R.id.activity_hometab_me_setting_relative).performClick();
		return AppRun.follow(me, SettingActivity.class);
	}

	/** Types the number, taps send, confirms the number; returns the code screen. */
	private static FillIdentifyCodeActivity sendCode(Activity form, String phone) {
		((EditText) form.findViewById(R.id.mNumberEdit)).setText(phone);
		View send = form.findViewById(R.id.mRegisterButton);
		if (send == null) send = form.findViewById(R.id.activity_change_phone_btn);
		send.performClick();
		confirmDialog();
		return AppRun.follow(form, FillIdentifyCodeActivity.class);
	}

	private static void submitCode(FillIdentifyCodeActivity fill, String code) {
		((EditText) fill.findViewById(R.id.mNumberEdit)).setText(code);
		fill.findViewById(R.id.activity_identifycode_submit).performClick();
	}

	/** Taps the right (confirm) button of the pop menu on top and lets its closing animation run. */
	private static void confirmDialog() {
		idle(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.egPopmenuRightButton).performClick();
		idle(1);
	}

	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static org.robolectric.shadows.ShadowPackageManager pm() {
		return Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
