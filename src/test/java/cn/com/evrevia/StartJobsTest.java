package cn.com.evrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import backend.BackendServer;
import cn.com.evrevia.dao.attribution.AttributionDao;
import cn.com.evrevia.dao.attribution.AttributionDataStore;
import cn.com.evrevia.fragment.HomeTabCallFragment;
import cn.com.evrevia.fragment.HomeTabContactFragment;
import cn.com.evrevia.fragment.HomeTabDiscoveryFragment;
import cn.com.evrevia.fragment.HomeTabGameFragment;
import cn.com.evrevia.httpitf.CallPhoneRsp;
import cn.com.evrevia.receiver.SystemKeyReceiver;
import cn.com.evrevia.service.TelephonyService;
import cn.com.evrevia.service2.AdResourceManager;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.service3.LocationHelper;
import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.RomUtil;
import cn.com.evrevia.yzx.ConnectionService;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yzx.api.UCSService;

/** Start path: launcher routing and home, process start, update, roaming,
 *  permission set-up on restricted ROMs, background services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
		fresh();
	}

	@After
	public void tearDown() throws Exception {
		romCache().clear();
	}

	/** A logged-in user opens the app: home with header, bottom bar and four tabs; tabs switch by radio and swipe. */
	@Test
	public void loggedInStartShowsHomeTabs() throws Exception {
		AppRun.login("13800138001");
		server.user("13800138001").nickname = "小明";
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		server.user("13800138001").signDays.add(today);
		HomeTabActivity home = launcher();
		// the user-info and sign-in-info requests of the start reached the backend and were kept
		AppRun.waitUntil(() -> "小明".equals(UserSession.getInstance().getInfo().nickname)
				&& today.equals(PrefsUtil2.getString2("last_sign_time")));
		Class<?>[] tabs = {HomeTabCallFragment.class, HomeTabContactFragment.class, HomeTabGameFragment.class,
				HomeTabDiscoveryFragment.class};
		for (int i = 0; i < 4; i++) assertEquals(tabs[i], home.viewPager.getAdapter().instantiateItem(home.viewPager, i).getClass());
		assertTrue(home.findViewById(R.id.activity_home_tab_menu_person).isShown());
		assertTrue(home.findViewById(R.id.activity_home_tab_bottom_root).isShown());
		AppRun.screenshot(home, "start_home");

		swipeLeft(home.viewPager);
		assertEquals(1, home.viewPager.getCurrentItem());
		assertTrue(radio(home, R.id.activity_home_tab_menu_contact).isChecked());
		radio(home, R.id.activity_home_tab_menu_discovery).performClick();
		assertEquals(3, home.viewPager.getCurrentItem());

		home.findViewById(R.id.activity_home_tab_menu_search).performClick();
		assertEquals(1, home.viewPager.getCurrentItem());
		home.findViewById(R.id.activity_home_tab_menu_person).performClick();
		assertEquals(MeActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** MyApplication.onCreate puts the desktop shortcut, starts the image loader and listens for the home key. */
	@Test
	public void applicationStartPutsShortcutAndListensForSystemKeys() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = Shadows.shadowOf(app);
		AppRun.waitUntil(() -> !shadow.getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).isEmpty());
		assertTrue(shadow.getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).get(0) instanceof SystemKeyReceiver);
		assertTrue(ImageLoader.getInstance().isInited());
		Intent shortcut = null;
		for (Intent i : shadow.getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) shortcut = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		}
		assertNotNull(shortcut);
		assertEquals("cn.com.evrevia.shortcut.desktop", shortcut.getAction());
		// the shortcut opens the launcher screen (no user yet: login)
		PrefsUtil2.putBoolean("first_install_state", true);
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class, shortcut).get();
		idle(1);
		AppRun.follow(home, ThirdLoginActivity.class);
	}

	/** The start's version check finds the backend's version newer than the installed one and offers it. */
	@Test
	public void startOffersNewerVersion() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("cn.com.evrevia").versionCode = 0;
		AppRun.login("13800138002");
		HomeTabActivity home = launcher();
		// its own answer's dialog (an earlier test's late answer may offer the update on that test's screen)
		AppRun.waitUntil(() -> AppRun.shownOn(home) != null);
		idle(1);
		String texts = texts(AppRun.shownOn(home).getWindow().getDecorView());
		assertTrue(texts, texts.contains("好好说新版本") && texts.contains("立即更新") && texts.contains("下次再说"));
		// 立即更新: the backend's update file downloads, and the app's signature check refuses it (not signed as the app)
		AppRun.shownOn(home).findViewById(R.id.egPopmenuLeftButton).performClick();
		idle(1);
		AppRun.waitUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		idle(1); // the progress dialog slides out before it closes
		assertFalse(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "talker.apk").exists());
		assertNull(AppRun.shownOn(home));
	}

	/** Away from the number's home area (Beijing number, phone in Shenzhen) the start stores a roaming alert. */
	@Test
	public void startStoresRoamingAlertAwayFromHome() throws Exception {
		AppRun.login("13800138000");
		locatedAt(113.93, 22.53);
		launcher();
		AppRun.waitUntil(() -> PrefsUtil2.getLong2("wanderTime") > 0);
		assertEquals("您的手机号码归属地是北京北京，当前所在地是广东深圳。如果手机外地接听要钱，建议不要使用好好说拨打。",
				PrefsUtil2.getString2("wanderAlert"));
	}

	/** First start on a restricted ROM (online switch unset = on) opens the permission set-up; done leads on. */
	@Test
	public void restrictedRomStartGuidesPermissions() throws Exception {
		romCache().put("getprop ro.product.brand", "OPPO");
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"));
		PrefsUtil2.putBoolean("first_install_state", true);
		HomeTabActivity home = launcher();
		AuthoritySettingActivity setting = AppRun.follow(home, AuthoritySettingActivity.class);
		AppRun.screenshot(setting, "start_authority");
		setting.findViewById(R.id.activity_authority_setting_autoboot).performClick();
		AuthorityConfirmActivity confirm = AppRun.follow(setting, AuthorityConfirmActivity.class);
		assertEquals("com.oppo.safe", Shadows.shadowOf(setting).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(AppRun.texts(confirm).contains("打开“自启动”开关"));
		confirm.findViewById(R.id.activity_authority_confirm_button).performClick();
		assertTrue(confirm.isFinishing());
		setting.findViewById(R.id.activity_authority_setting_finish).performClick();
		assertTrue(PrefsUtil2.getBoolean3("SETTING_FINISH_STATE"));
		HomeTabActivity again = AppRun.follow(setting, HomeTabActivity.class);
		idle(1);
		AppRun.follow(again, ThirdLoginActivity.class);
	}

	/** The start runs TelephonyService (call-log observer) and ConnectionService (voice login); logout stops it. */
	@Test
	public void startRunsTelephonyAndConnectionServices() throws Exception {
		AppRun.login("13800138003");
		PrefsUtil2.putBoolean("CALL_REGISTER_STATE", true);
		CallPhoneRsp.Info voip = new CallPhoneRsp.Info();
		voip.sid = "sid";
		voip.sidToken = "token";
		voip.clientId = server.user("13800138003").clientId;
		voip.clientPsw = server.user("13800138003").clientPsw;
		CallLogManager.getInstance().saveSessionInfo(voip); // kept from an earlier direct call
		launcher();
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent[] started = new Intent[2];
		AppRun.waitUntil(() -> {
			for (Intent i; (i = app.getNextStartedService()) != null; ) {
				if (i.getComponent().getClassName().equals(TelephonyService.class.getName())) started[0] = i;
				if (i.getComponent().getClassName().equals(ConnectionService.class.getName())) started[1] = i;
			}
			return started[0] != null && started[1] != null;
		});
		assertEquals("android.intent.action.BOOT_COMPLETED", started[0].getAction());
		Robolectric.buildService(TelephonyService.class, started[0]).create().startCommand(0, 1);
		AppRun.waitUntil(() -> !Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
		Robolectric.buildService(ConnectionService.class, started[1]).create().startCommand(0, 2);
		AppRun.waitUntil(UCSService::isConnected);
		UserSession.getInstance().logout();
		assertEquals(ConnectionService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	// ---- helpers ----------------------------------------------------------------------------------------

	/** Process-wide singletons start empty, as in a new process. */
	static void fresh() throws Exception {
		for (Class<?> c : new Class<?>[]{UserSession.class, AdResourceManager.class, AttributionDao.class,
				AttributionDataStore.class, LocationHelper.class, CallLogManager.class, ContactManager.class,
				HhsContactManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		UCSService.disconnect();
		// nineoldandroids keeps its running animators per thread: one left from an earlier test blocks new ones
		for (String name : new String[]{"sAnimations", "sPendingAnimations", "sDelayedAnims", "sEndingAnims"}) {
			Field f = com.nineoldandroids.animation.ValueAnimator.class.getDeclaredField(name);
			f.setAccessible(true);
			((java.util.List<?>) ((ThreadLocal<?>) f.get(null)).get()).clear();
		}
	}

	/** RomUtil's cache of getprop answers: the ROM the test runs on. */
	@SuppressWarnings("unchecked")
	static Map<String, String> romCache() throws Exception {
		Field f = RomUtil.class.getDeclaredField("cmdCache");
		f.setAccessible(true);
		return (Map<String, String>) f.get(null);
	}

	static HomeTabActivity launcher() {
		return AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
	}

	static void idle(int seconds) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The device's last GPS fix; the number-area data is unpacked, as after the first call-log sync. */
	static void locatedAt(double lng, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		AttributionDataStore.getInstance().ensureDataFile();
	}

	static RadioButton radio(Activity a, int id) {
		return (RadioButton) a.findViewById(id);
	}

	/** A finger drags the pager from right to left. */
	static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2, w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		idle(1);
	}

	static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
		}
	}
}
