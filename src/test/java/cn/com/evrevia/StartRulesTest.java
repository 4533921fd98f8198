package cn.com.evrevia;

import static cn.com.evrevia.StartJobsTest.idle;
import static cn.com.evrevia.StartJobsTest.launcher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import cn.com.evrevia.service.TelephonyService;
import cn.com.evrevia.service2.AdResourceManager;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.yzx.ConnectionService;

/** Start routing branches (first run, channel, no session, restricted ROM, splash ads) and their refusals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRulesTest {
	@Before
	public void setUp() throws Exception {
		AppRun.backend();
		StartJobsTest.fresh();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("evrevia.onlineconfig");
		StartJobsTest.romCache().clear();
	}

	/** First run: splash 1 s, guide, login; leaving the splash starts both services. */
	@Test
	public void firstRunGoesThroughSplashAndGuideToLogin() {
		HomeTabActivity home = launcher();
		SplashActivity splash = AppRun.follow(home, SplashActivity.class);
		assertEquals("FIRST_BOOT_TAG", splash.getIntent().getStringExtra("INTENT_TAG_KEY"));
		idle(1);
		MovieGuideActivity guide = AppRun.follow(splash, MovieGuideActivity.class);
		assertEquals(TelephonyService.class.getName(), Shadows.shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertEquals(ConnectionService.class.getName(), Shadows.shadowOf(splash).getNextStartedService().getComponent().getClassName());
		guide.findViewById(R.id.activity_movieguide_enter_button).performClick();
		AppRun.follow(guide, ThirdLoginActivity.class);
		// the first run is over: the next start goes to login directly
		AppRun.follow(launcher(), ThirdLoginActivity.class);
	}

	/** The wangba, taobao and wandoujia channels skip the guide. */
	@Test
	public void guideSkippingChannelGoesStraightToLogin() {
		Bundle meta = new Bundle();
		meta.putString("UMENG_CHANNEL", "wandoujia");
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("cn.com.evrevia").applicationInfo.metaData = meta;
		SplashActivity splash = AppRun.follow(launcher(), SplashActivity.class);
		idle(1);
		AppRun.follow(splash, ThirdLoginActivity.class);
	}

	/** No session goes to login; a user cached by an earlier run counts as a session (home). */
	@Test
	public void sessionDecidesBetweenLoginAndHome() throws Exception {
		PrefsUtil2.putBoolean("first_install_state", true);
		AppRun.follow(launcher(), ThirdLoginActivity.class);
		AppRun.login("13800138010");
		StartJobsTest.fresh(); // a new process: only the cache remains
		HomeTabActivity home = launcher();
		idle(1);
		assertTrue(home.isInitialized());
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
		assertTrue(UserSession.getInstance().isLoggedIn());
	}

	/** On a restricted ROM with the online switch sys_setting_v128 off, the permission set-up is skipped. */
	@Test
	public void restrictedRomWithSwitchOffSkipsPermissionSetup() throws Exception {
		StartJobsTest.romCache().put("getprop ro.product.brand", "OPPO");
		onlineConfig("sys_setting_v128=off");
		PrefsUtil2.putBoolean("first_install_state", true);
		AppRun.follow(launcher(), ThirdLoginActivity.class);
	}

	/** GDT splash switched on online: the splash asks the GDT stand-in, which has no ad, and home follows once. */
	@Test
	public void gdtSplashAdWithNoAdLeadsHome() throws Exception {
		onlineConfig("gdt_ad_show=on\ngdt_ad_splash_show=on");
		AppRun.login("13800138011");
		HomeTabActivity home = launcher();
		SplashActivity splash = AppRun.follow(home, SplashActivity.class);
		assertEquals("SPLASH_AD_RESOURCE_TAG", splash.getIntent().getStringExtra("INTENT_TAG_KEY"));
		idle(1);
		assertTrue(splash.isFinishing());
		HomeTabActivity again = AppRun.follow(splash, HomeTabActivity.class);
		assertTrue(again.isInitialized());
	}

	/** The backend's own splash ad, fetched on one start, shows on the next for 3 s, then home. */
	@Test
	public void ownSplashAdShowsThreeSecondsOnNextStart() {
		AppRun.login("13800138012");
		launcher();
		AppRun.waitUntil(() -> AdResourceManager.getInstance().hasSplashAdImage());
		HomeTabActivity home = launcher();
		SplashActivity splash = AppRun.follow(home, SplashActivity.class);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.mAdResourceImageView).getVisibility());
		idle(2);
		assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
		idle(1);
		assertTrue(AppRun.follow(splash, HomeTabActivity.class).isInitialized());
	}

	/** The update offer: the download that fails (the backend has no package) closes with a toast. */
	@Test
	public void failedUpdateDownloadEndsWithToast() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("cn.com.evrevia").versionCode = 0;
		AppRun.login("13800138013");
		HomeTabActivity home = launcher();
		AppRun.waitUntil(() -> AppRun.shownOn(home) != null);
		idle(1);
		AppRun.shownOn(home).findViewById(R.id.egPopmenuLeftButton).performClick();
		idle(1);
		AppRun.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "talker.apk").exists());
	}

	/** At home (Beijing number in Beijing) the roaming check stores no alert, only its time. */
	@Test
	public void roamingCheckAtHomeStoresNoAlert() {
		AppRun.login("13800138020");
		StartJobsTest.locatedAt(116.30, 39.96);
		launcher();
		AppRun.waitUntil(() -> PrefsUtil2.getLong2("wanderTime") > 0);
		assertTrue(PrefsUtil2.getString2("wanderAlert") == null || PrefsUtil2.getString2("wanderAlert").isEmpty());
	}

	/** Mistaken launches: the splash without its tag, a dial intent without a tel: number. */
	@Test
	public void mistakenLaunchesAreRefused() {
		SplashActivity splash = AppRun.launch(SplashActivity.class, new Intent()).get();
		assertEquals("无法获取参数", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		AppRun.login("13800138014");
		AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_DIAL, Uri.parse("sms:10086")));
		assertEquals("无效的参数", ShadowToast.getTextOfLatestToast());
	}

	private static void onlineConfig(String text) throws Exception {
		File f = File.createTempFile("onlineconfig", ".properties");
		f.deleteOnExit();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		System.setProperty("evrevia.onlineconfig", f.getPath());
	}
}
