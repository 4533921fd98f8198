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
import android.content.pm.ActivityInfo;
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

/** Account jobs (issue 8): log in, phone, profile, Me hub, settings, log out, feedback, about. */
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
				"dao.CommonDao", "callog.CallsDao", "service3.LocationHelper" }) {
			Class<?> c = Class.forName("cn.com.evrevia." + type);
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// the pop menus animate with nineoldandroids, whose frame handler sits on the previous test's looper
		java.lang.reflect.Field h = com.nineoldandroids.animation.ValueAnimator.class.getDeclaredField("sAnimationHandler");
		h.setAccessible(true);
		((ThreadLocal<?>) h.get(null)).remove();
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		PrefsUtil2.putBoolean("first_install_state", true);
		PrefsUtil2.putBoolean("SETTING_FINISH_STATE", true);
	}

	/** J4: a new user registers with phone and SMS code from the login screen the start routes to. */
	@Test
	public void registerWithPhoneAndSmsCode() {
		Activity home = AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		idle(1);
		ThirdLoginActivity login = AppRun.follow(home, ThirdLoginActivity.class);
		login.findViewById(R.id.activity_thirdlogin_phonereg).performClick();
		RegisterActivity register = AppRun.follow(login, RegisterActivity.class);
		FillIdentifyCodeActivity fill = sendCode(register, "13900000001");
		AppRun.screenshot(fill, "account_fillcode");
		submitCode(fill, server.lastSmsCode("13900000001"));
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
		assertNotNull(server.user("13900000001"));
		assertEquals("13900000001", UserSession.getInstance().getInfo().phone);
		AppRun.follow(fill, HomeTabActivity.class);
	}

	/** J3: QQ login through the ShareSDK stand-in creates a third-party account and opens home. */
	@Test
	public void loginWithQq() {
		Activity home = AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		idle(1);
		ThirdLoginActivity login = AppRun.follow(home, ThirdLoginActivity.class);
		AppRun.screenshot(login, "account_login");
		login.findViewById(R.id.activity_thirdlogin_qqlogin).performClick();
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
		User user = byKey(UserSession.getInstance().getUserKey());
		assertEquals("1", user.thirdparty.get(0).getString("tp_platform"));
		assertEquals("test-qq-openid", user.thirdparty.get(0).getString("tp_userid"));
		assertEquals("Test user", user.nickname);
		AppRun.follow(login, HomeTabActivity.class);
	}

	/** J5: a QQ user without phone binds one (Me → profile → accounts → phone), then changes it. */
	@Test
	public void bindPhoneThenChangeIt() {
		User user = qqUser("bind-openid");
		BindingAccountActivity accounts = openAccounts();
		accounts.findViewById(R.id.activity_binding_account_phone_row).performClick();
		ChangePhoneActivity bind = AppRun.follow(accounts, ChangePhoneActivity.class);
		FillIdentifyCodeActivity fill = sendCode(bind, "13900000051");
		submitCode(fill, server.lastSmsCode("13900000051"));
		AppRun.waitUntil(() -> "绑定手机号成功".equals(toast()));
		assertEquals("13900000051", user.phone);
		assertEquals("13900000051", UserSession.getInstance().getInfo().phone);

		accounts = openAccounts();
		assertTrue(AppRun.texts(accounts).contains("13900000051"));
		accounts.findViewById(R.id.activity_binding_account_phone_row).performClick();
		BindingPhoneActivity bound = AppRun.follow(accounts, BindingPhoneActivity.class);
		bound.findViewById(R.id.activity_binding_phone_change_btn).performClick();
		ChangePhoneActivity change = AppRun.follow(bound, ChangePhoneActivity.class);
		fill = sendCode(change, "13900000052");
		submitCode(fill, server.lastSmsCode("13900000052"));
		AppRun.waitUntil(() -> "修改手机号成功".equals(toast()));
		assertEquals("13900000052", user.phone);
		assertNull(server.user("13900000051"));
	}

	/** J6: the user changes the nickname from the profile screen. */
	@Test
	public void changeNickname() {
		AppRun.login("13900000061");
		PersonalInfoActivity info = openProfile();
		info.findViewById(R.id.activity_personal_info_nickname).performClick();
		idle(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.egPopmenuEdit)).setText("小明");
		dialog.findViewById(R.id.egPopmenuRightButton).performClick();
		try { AppRun.waitUntil(() -> "修改昵称成功".equals(toast())); } catch (AssertionError e) { System.out.println("DEBUG toast=" + toast() + " dialog=" + dialog + " latest=" + ShadowDialog.getLatestDialog() + " nick=" + server.user("13900000061").nickname + " showing=" + dialog.isShowing() +  " anims=" + com.nineoldandroids.animation.ValueAnimator.getCurrentAnimationsCount() + " t=" + android.view.animation.AnimationUtils.currentAnimationTimeMillis() + " up=" + android.os.SystemClock.uptimeMillis()); throw e; }
		assertEquals("小明", server.user("13900000061").nickname);
		assertTrue(AppRun.texts(info).contains("小明"));
	}

	/** J6 + J46: the user picks a photo, crops it in ImageCropActivity, and it is uploaded. */
	@Test
	public void pickCropAndUploadAvatar() throws Exception {
		AppRun.login("13900000062");
		PersonalInfoActivity info = openProfile();
		info.findViewById(R.id.activity_personal_info_headface).performClick();
		idle(1);
		// the project's own photo picker offers camera and gallery; the user takes the gallery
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
		AppRun.screenshot(cropper, "account_crop");
		cropper.findViewById(R.id.header_widget_menu_button).performClick();
		assertTrue(cropper.isFinishing());
		Shadows.shadowOf(info).receiveResult(crop.intent, Shadows.shadowOf(cropper).getResultCode(),
				Shadows.shadowOf(cropper).getResultIntent());
		AppRun.waitUntil(() -> "修改头像成功".equals(toast()));
		User user = server.user("13900000062");
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), user.portrait);
		assertEquals(user.portraitUrl, UserSession.getInstance().getInfo().portraiturl);
	}

	/** J27 + J46: the Me hub shows minutes, VIP and the user; the avatar opens the preview. */
	@Test
	public void meHubShowsMinutesVipAndRows() {
		AppRun.login("13900000027");
		User user = server.user("13900000027");
		user.callMinutes = 30;
		user.monthPresent = 10;
		user.invitationPresent = 5;
		user.vipMark = 1;
		user.vipExpire = LocalDate.now().plusDays(30).toString();
		user.portraitUrl = "http://img.example/portrait/1-1.png";
		MeActivity me = openMe();
		AppRun.waitUntil(() -> AppRun.texts(me).contains("45分钟"));
		AppRun.screenshot(me, "account_me");
		String texts = AppRun.texts(me);
		assertTrue(texts, texts.contains("个人中心"));
		assertTrue(texts, texts.contains("13900000027"));
		assertTrue(texts, texts.contains("5分钟")); // invitation minutes on the invite row
		assertEquals(View.VISIBLE, me.findViewById(R.id.activity_hometab_me_vip_relative).getVisibility());
		me.findViewById(R.id.activity_hometab_me_user_img).performClick();
		ImageViewPreActivity preview = AppRun.follow(me, ImageViewPreActivity.class);
		assertEquals(user.portraitUrl, preview.getIntent().getStringExtra("intent_data0"));
	}

	/** J36: settings keep the call-hint sound switch, open the FAQ and the about page (J about). */
	@Test
	public void settingsAndAbout() {
		AppRun.login("13900000036");
		SettingActivity settings = openSettings();
		AppRun.screenshot(settings, "account_settings");
		CheckBox sound = (CheckBox) settings.findViewById(R.id.mCallHintSoundCheckBox);
		assertTrue(sound.isChecked());
		sound.performClick();
		assertFalse(PrefsUtil2.getBoolean2("CALL_HINT_SOUND", true));
		settings.findViewById(R.id.activity_setting_question_relative).performClick();
		Intent faq = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals("http://api.callapp.example/interface/faq.html", faq.getStringExtra("url"));
		settings.findViewById(R.id.activity_setting_about_relative).performClick();
		AboutWeActivity about = AppRun.follow(settings, AboutWeActivity.class);
		AppRun.screenshot(about, "account_about");
		assertTrue(AppRun.texts(about).contains("关于"));
		about.findViewById(R.id.activity_hometab_me_about_userprotocol_relative).performClick();
		CommonWebViewActivity protocol = AppRun.follow(about, CommonWebViewActivity.class);
		assertEquals("file:///android_asset/fragment/serviceContract.html", protocol.getIntent().getStringExtra("url"));
	}

	/** J7 (+ J4 again): the user logs out in the settings and logs in again with phone and SMS code. */
	@Test
	public void logoutAndLoginAgain() {
		String key = AppRun.login("13900000007").info.userKey;
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.activity_personal_info_exit).performClick();
		confirmDialog();
		ThirdLoginActivity login = AppRun.follow(settings, ThirdLoginActivity.class);
		AppRun.waitUntil(() -> PrefsUtil2.getDecryptedString("user_key") == null);
		assertFalse(UserSession.getInstance().isLoggedIn());

		login.findViewById(R.id.activity_thirdlogin_phonelogin).performClick();
		RegisterActivity form = AppRun.follow(login, RegisterActivity.class);
		assertTrue(AppRun.texts(form).contains("验证码登录"));
		FillIdentifyCodeActivity fill = sendCode(form, "13900000007");
		submitCode(fill, server.lastSmsCode("13900000007"));
		AppRun.waitUntil(() -> UserSession.getInstance().isLoggedIn());
		assertEquals(key, UserSession.getInstance().getUserKey());
	}

	/** J35: without QQ the customer-service row opens the Umeng feedback stand-in; a message is kept. */
	@Test
	public void feedbackWithoutQq() {
		AppRun.login("13900000035");
		MeActivity me = openMe();
		me.findViewById(R.id.activity_hometab_me_customerservice_relative).performClick();
		FeedBackActivity feedback = AppRun.follow(me, FeedBackActivity.class);
		String id = feedback.getIntent().getStringExtra("conversation_id");
		ViewGroup root = (ViewGroup) feedback.findViewById(R.id.umeng_fb_container);
		((EditText) find(root, EditText.class)).setText("通话有杂音");
		find(root, Button.class).performClick();
		idle(1);
		assertEquals("通话有杂音", Conversation.get(id).getReplies().get(0));
		assertTrue(AppRun.texts(feedback).contains("通话有杂音"));
	}

	/** J35: with QQ installed the same row opens a QQ customer-service chat through the WPA stand-in. */
	@Test
	public void customerServiceThroughQq() {
		AppRun.login("13900000135");
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(qq);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("mqqwpa");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.addIntentFilterForActivity(qq, filter);
		MeActivity me = openMe();
		me.findViewById(R.id.activity_hometab_me_customerservice_relative).performClick();
		Intent chat = Shadows.shadowOf(me).getNextStartedActivity();
		assertEquals("mqqwpa", chat.getData().getScheme());
		assertEquals("123456789", chat.getData().getQueryParameter("uin"));
	}

	// ---- helpers ----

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

	private User byKey(String key) {
		for (User u : server.users()) {
			if (u.userKey.equals(key)) return u;
		}
		return null;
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
		MeActivity me = openMe();
		me.findViewById(R.id.activity_hometab_me_user_relative).performClick();
		return AppRun.follow(me, PersonalInfoActivity.class);
	}

	private BindingAccountActivity openAccounts() {
		PersonalInfoActivity info = openProfile();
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
		AppRun.waitUntil(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null);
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

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
