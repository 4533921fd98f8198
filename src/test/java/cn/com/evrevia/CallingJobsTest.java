package cn.com.evrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;
import backend.User;
import cn.com.evrevia.cache.CacheManager;
import cn.com.evrevia.callog.CallsDao;
import cn.com.evrevia.provider.CallContentProvider;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.NetworkMonitor;

/**
 * Calling jobs: dial pad, app call (call-back and direct voice), no minutes, after-call summary,
 * rating, call log, call-log provider, number attribution.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallingJobsTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
		server.setCallMode(1);
		// process-wide singletons holding the previous test's application: start as a fresh process would
		for (String name : new String[]{"service2.UserSession", "service2.CallLogManager", "service2.CallDurationTracker",
				"dao.attribution.AttributionDao", "dao.attribution.AttributionDataStore", "sim.SimCardManager", "service2.AdResourceManager",
				"service2.ContactManager", "account.HhsContactManager"}) {
			set(Class.forName("cn.com.evrevia." + name), null, "instance", null);
		}
		set(CallsDao.class, null, "mInstance", null);
		set(NetworkMonitor.class, NetworkMonitor.getInstance(), "wifiAdmin", null);
		java.lang.reflect.Field f = com.lidroid.xutils.DbUtils.class.getDeclaredField("daoMap");
		f.setAccessible(true);
		((java.util.Map<?, ?>) f.get(null)).clear();
		// nineoldandroids keeps its running animations per thread; the last test's would stall this one's
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		// the system call log, which Robolectric does not provide
		Robolectric.setupContentProvider(SystemCallLog.class, CallLog.AUTHORITY);
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("evrevia.onlineconfig");
		// let the status loop and requests still under way end here, not in the next test's set-up
		cn.com.evrevia.service2.CallLogManager.getInstance().stopStatusLoop();
		Thread.sleep(500);
	}

	/** With two SIMs ready, type a number and call it through SIM 2: the dialer gets the number and the slot. */
	@Test
	public void dialPadCallsThroughSim() {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		Shadows.shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
		Shadows.shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
		Shadows.shadowOf(tm).setSimOperator("46000");
		HomeTabActivity home = home("13800000001");
		type(home, "13912345678");
		TextView sim2 = (TextView) home.findViewById(R.id.mSimCallThree2Button);
		assertTrue(sim2.isShown()); // the app call, SIM 1 and SIM 2
		assertEquals("中国移动", sim2.getText().toString());
		sim2.performClick();
		Intent call = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());
		assertEquals(2, call.getIntExtra("slot", 0));
		assertEquals("", text(home, R.id.dial_layout_display_copytextview));
	}

	/**
	 * Call-back: the backend answers 1, the screen waits for the call-back; the leg from the shown number leaves
	 * the phone's log (a friend's call of the same minutes stays in both logs), and coming back opens the summary,
	 * which shows the call time the backend billed.
	 */
	@Test
	public void appCallAsCallBack() throws Exception {
		Robolectric.setupContentProvider(ContactJobsTest.SystemContacts.class, ContactsContract.AUTHORITY);
		HomeTabActivity home = home("13800000002");
		home.findViewById(R.id.activity_home_tab_menu_contact).performClick(); // the contacts tab keeps the shown numbers
		idle(1);
		AppRun.waitUntil(() -> CacheManager.readCache(app(), "HHS_CONTACT_INFO", false) != null);
		home.findViewById(R.id.activity_home_tab_menu_call).performClick();
		DialingActivity dialing = appCall(home, "13912345678");
		AppRun.waitUntil(() -> AppRun.texts(dialing).contains("请注意接听回拨来电"));
		AppRun.screenshot(dialing, "calling_callback");
		User.Call call = server.user("13800000002").calls.get(0);
		assertEquals(2, call.callType);
		assertTrue(call.isOpen());
		int minutes = server.user("13800000002").freeMinutes();
		Instrumentation system = InstrumentationRegistry.getInstrumentation();
		system.callActivityOnPause(dialing); // the call-back rings
		Thread.sleep(2000);
		systemCall("13911112222", CallLog.Calls.INCOMING_TYPE, 20, 0);
		AppRun.waitUntil(() -> CallsDao.getInstance(app()).getMainDataByNumber("13911112222") != null);
		systemCall("02000000000", CallLog.Calls.INCOMING_TYPE, 30, 0); // the leg, from the backend's shown number
		// its row gone and the call-back marked ended (both on the log watcher's thread)
		AppRun.waitUntil(() -> count(CallLog.Calls.CONTENT_URI) == 1 && CallLogManager.getInstance().isSyncEnabled());
		system.callActivityOnResume(dialing);
		assertTrue(dialing.isFinishing());
		HangUpDetailActivity detail = AppRun.follow(dialing, HangUpDetailActivity.class);
		assertNull(CallsDao.getInstance(app()).getMainDataByNumber("02000000000"));
		assertEquals(-1, CallsDao.getInstance(app()).getMainDataByNumber("13912345678").type); // an app call in the log
		AppRun.waitUntil(() -> text(detail, R.id.mInfoCallTimeText).length() > 0); // the switch billed the ended legs
		assertEquals("通话时长：" + call.seconds + "秒", text(detail, R.id.mInfoCallTimeText));
		assertEquals(minutes - 1, server.user("13800000002").freeMinutes());
	}

	/** Direct voice: the backend answers 2, the YZX stand-in logs in, rings, answers and counts; hang up. */
	@Test
	public void appCallAsDirectVoice() {
		server.setCallMode(2);
		wifi();
		DialingActivity dialing = appCall(home("13800000003"), "13912345678");
		waitFor(dialing, "正在等待对方接听"); // logged in, ringing
		waitFor(dialing, "00:02"); // answered, counting
		AppRun.screenshot(dialing, "calling_direct");
		User.Call call = server.user("13800000003").calls.get(0);
		assertEquals(0, call.callType);
		dialing.findViewById(R.id.mHandUpButton).performClick();
		AppRun.waitUntil(() -> !call.isOpen());
		idle(2);
		HangUpDetailActivity detail = AppRun.follow(dialing, HangUpDetailActivity.class);
		assertEquals(call.callId, detail.getIntent().getStringExtra("CALL_ID_KEY"));
	}

	/** No minutes: the backend answers -3, the VIP dialog offers VIP; taking it opens the VIP page. */
	@Test
	public void noMinutesGetsVipDialog() {
		HomeTabActivity home = home("13800000004");
		server.user("13800000004").monthPresent = 0;
		DialingActivity dialing = appCall(home, "13912345678");
		AppRun.waitUntil(() -> AppRun.shownOn(dialing) != null);
		Dialog vip = AppRun.shownOn(dialing);
		assertEquals("通话时长不足", text(vip, R.id.egPopmenuTitle));
		assertTrue(server.user("13800000004").calls.isEmpty());
		vip.findViewById(R.id.egPopmenuRightButton).performClick();
		idle(1);
		AppRun.follow(dialing, VipPayDetailActivity.class);
	}

	/** After the call (through the call-end ad page, which has no ad) the summary shows the billed duration. */
	@Test
	public void summaryShowsBilledDuration() throws Exception {
		File config = File.createTempFile("onlineconfig", ".properties");
		Files.write(config.toPath(), "gdt_ad_show=on\ngdt_ad_callend_splash_show=on\n".getBytes("UTF-8"));
		System.setProperty("evrevia.onlineconfig", config.getPath());
		DialingActivity dialing = appCall(home("13800000005"), "13912345678");
		AppRun.waitUntil(() -> AppRun.texts(dialing).contains("请注意接听回拨来电")); // the call-back reply came in
		Thread.sleep(2000);
		dialing.findViewById(R.id.mHandUpButton).performClick();
		idle(2);
		CallEndSplashActivity ad = AppRun.follow(dialing, CallEndSplashActivity.class);
		idle(1);
		HangUpDetailActivity detail = AppRun.follow(ad, HangUpDetailActivity.class);
		AppRun.waitUntil(() -> text(detail, R.id.mInfoCallTimeText).length() > 0);
		int seconds = server.user("13800000005").calls.get(0).seconds;
		assertTrue(seconds >= 2);
		assertEquals("通话时长：" + seconds + "秒", text(detail, R.id.mInfoCallTimeText));
		AppRun.screenshot(detail, "calling_summary");
	}

	/** From the summary, rate the call; the backend keeps the rating. */
	@Test
	public void rateCall() {
		DialingActivity dialing = appCall(home("13800000006"), "13912345678");
		AppRun.waitUntil(() -> AppRun.texts(dialing).contains("请注意接听回拨来电")); // the call-back reply came in
		dialing.findViewById(R.id.mHandUpButton).performClick(); // hanging up cancels the call-back
		AppRun.waitUntil(() -> !server.user("13800000006").calls.get(0).isOpen());
		idle(2);
		HangUpDetailActivity detail = AppRun.follow(dialing, HangUpDetailActivity.class);
		detail.findViewById(R.id.mFeedbackText).performClick();
		CallFeedbackActivity feedback = AppRun.follow(detail, CallFeedbackActivity.class);
		ListView list = (ListView) feedback.findViewById(R.id.mListView);
		list.performItemClick(list.getChildAt(4), 4, 4); // 突然断线了
		feedback.findViewById(R.id.header_widget_menu_button).performClick();
		AppRun.waitUntil(() -> feedback.findViewById(R.id.mResultLayout).isShown());
		idle(1);
		AppRun.screenshot(feedback, "calling_feedback");
		assertEquals("5", server.user("13800000006").calls.get(0).feedback);
		feedback.finish();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(feedback).getResultCode());
	}

	/** Calls that land in the system log are copied into the app's log; browse, search by digits, delete. */
	@Test
	public void callLogBrowseSearchDelete() {
		HomeTabActivity home = home("13800000007");
		ListView list = (ListView) home.findViewById(R.id.activity_home_middle_listview);
		systemCall("13807550001", CallLog.Calls.OUTGOING_TYPE, 65, 2);
		AppRun.waitUntil(() -> list.getCount() == 1);
		systemCall("13912345678", CallLog.Calls.INCOMING_TYPE, 10, 1);
		AppRun.waitUntil(() -> list.getCount() == 2);
		String shown = AppRun.texts(home);
		assertTrue(shown, shown.contains("13807550001") && shown.contains("广东深圳") && shown.contains("上海上海"));
		AppRun.screenshot(home, "calling_log");
		// search: the typed digits filter the log
		type(home, "139");
		AppRun.waitUntil(() -> list.getCount() == 1);
		assertTrue(AppRun.texts(home).contains("13912345678"));
		for (int i = 0; i < 3; i++) home.findViewById(R.id.dial_layout_del).performClick();
		idle(1);
		// delete the latest number: long press, "删除通话记录", confirm
		AppRun.waitUntil(() -> list.getCount() == 2);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle(1);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuListView);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		idle(1);
		assertEquals("确定要删除 13912345678 的全部通话记录吗？", text(ShadowDialog.getLatestDialog(), R.id.egPopmenuTitle));
		ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuRightButton).performClick();
		idle(1);
		AppRun.waitUntil(() -> list.getCount() == 1);
		assertTrue(AppRun.texts(home).contains("13807550001"));
		assertEquals(1, count(CallLog.Calls.CONTENT_URI));
		try (Cursor c = app().getContentResolver().query(CallContentProvider.callsInfoUri, null, "number=?", new String[]{"13912345678"}, null)) {
			assertEquals(0, c.getCount());
		}
		// deleting the last number empties the log: an empty pad then recalls nothing
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle(1);
		menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuListView);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		idle(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuRightButton).performClick();
		AppRun.waitUntil(() -> {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return list.getCount() == 0;
		});
		home.findViewById(R.id.mSimCallTwo0Button).performClick();
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
	}

	/** Another app reads the app's call log through the provider's content URI. */
	@Test
	public void callLogProviderAnswersOtherApps() {
		systemCall("13807550001", CallLog.Calls.OUTGOING_TYPE, 65, 1);
		HomeTabActivity home = home("13800000008");
		AppRun.waitUntil(() -> count(CallContentProvider.mainUri) == 2); // its main and its local row
		try (Cursor c = app().getContentResolver().query(CallContentProvider.mainUri, new String[]{"number", "duration", "attributton"},
				"mimetype=?", new String[]{CallsDao.MIME_TYPE_MAIN}, "date DESC")) {
			assertTrue(c.moveToFirst());
			assertEquals("13807550001", c.getString(0));
			assertEquals(65, c.getLong(1));
			assertEquals("广东深圳", c.getString(2));
		}
		assertNull(app().getContentResolver().query(Uri.parse("content://cn.com.evrevia.provider.CallContentProvider/other"),
				null, null, null, null));
		home.finish();
	}

	/** The dialing screen shows the called number's home area from the shipped telloc data. */
	@Test
	public void dialingShowsHomeArea() {
		DialingActivity dialing = appCall(home("13800000009"), "13807551234");
		AppRun.waitUntil(() -> text(dialing, R.id.mAttriText).length() > 0);
		assertEquals("广东深圳", text(dialing, R.id.mAttriText));
	}

	// ---- rules and error paths ----

	/** A mistyped (too short) number is refused with the app's toast; an empty pad only recalls the last number. */
	@Test
	public void wrongOrEmptyNumberIsRefused() {
		HomeTabActivity home = home("13800000010");
		home.findViewById(R.id.mSimCallTwo0Button).performClick(); // empty pad, empty log: nothing
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
		type(home, "12345");
		home.findViewById(R.id.mSimCallTwo0Button).performClick();
		assertEquals(home.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
		// a dialing screen opened with no number (as the call reminder opens it) just closes
		assertTrue(AppRun.launch(DialingActivity.class, new Intent()).get().isFinishing());
	}

	/** Calling one's own number is refused before any request. */
	@Test
	public void ownNumberIsRefused() {
		HomeTabActivity home = home("13800000011");
		type(home, "13800000011");
		home.findViewById(R.id.mSimCallTwo0Button).performClick();
		assertEquals(home.getString(R.string.phone_not_call_self), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
		assertTrue(server.user("13800000011").calls.isEmpty());
	}

	/** An app call without a session opens the login; logged in by SMS code, the typed number is called. */
	@Test
	public void appCallWithoutSessionLogsInFirst() {
		HomeTabActivity home = home("13800000020");
		cn.com.evrevia.service2.UserSession.getInstance().logout();
		type(home, "13912345678");
		home.findViewById(R.id.mSimCallTwo0Button).performClick();
		ThirdLoginActivity login = AppRun.follow(home, ThirdLoginActivity.class);
		login.findViewById(R.id.activity_thirdlogin_phonereg).performClick();
		RegisterActivity form = AppRun.follow(login, RegisterActivity.class);
		((android.widget.EditText) form.findViewById(R.id.mNumberEdit)).setText("13800000020");
		form.findViewById(R.id.mRegisterButton).performClick();
		idle(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuRightButton).performClick(); // the number is right
		idle(1);
		FillIdentifyCodeActivity fill = AppRun.follow(form, FillIdentifyCodeActivity.class);
		((android.widget.EditText) fill.findViewById(R.id.mNumberEdit)).setText(server.lastSmsCode("13800000020"));
		fill.findViewById(R.id.activity_identifycode_submit).performClick();
		// the first-call notice on mobile data (after the wait menu that the login shows)
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuRightButton) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuRightButton).performClick();
		idle(1);
		assertEquals("13912345678", AppRun.follow(home, DialingActivity.class).getIntent().getStringExtra("intent_data0"));
	}

	/** Direct voice that loses its connection before the answer falls back to a call-back. */
	@Test
	public void directVoiceFallsBackToCallBack() {
		server.setCallMode(2);
		wifi();
		DialingActivity dialing = appCall(home("13800000012"), "13912345678");
		waitFor(dialing, "正在等待对方接听"); // logged in and ringing, not answered yet
		app().sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state", 300210).setPackage(app().getPackageName()));
		idle(2);
		AppRun.waitUntil(() -> server.user("13800000012").calls.size() == 2);
		AppRun.waitUntil(() -> AppRun.texts(dialing).contains("已为你切换为回拨"));
		assertEquals(2, server.user("13800000012").calls.get(1).callType);
	}

	// ---- helpers ----

	private HomeTabActivity home(String phone) {
		AppRun.login(phone);
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		idle(2);
		return home;
	}

	/** Types the number and taps the free app call; goes on past the notices that may show. */
	private DialingActivity appCall(HomeTabActivity home, String number) {
		type(home, number);
		home.findViewById(R.id.mSimCallTwo0Button).performClick();
		idle(1);
		for (int i = 0; i < 2; i++) { // the first-call notice on mobile data, the roaming notice: go on
			Dialog notice = ShadowDialog.getLatestDialog();
			if (notice == null || !notice.isShowing()) break;
			notice.findViewById(R.id.egPopmenuRightButton).performClick();
			idle(1);
		}
		return AppRun.follow(home, DialingActivity.class);
	}

	/** Taps the dial pad's keys as a finger would (down and up on each key's centre). */
	private static void type(Activity home, String digits) {
		KeyboardView kb = (KeyboardView) home.findViewById(R.id.dial_layout_keyboard_view);
		for (char ch : digits.toCharArray()) {
			for (Keyboard.Key key : kb.getKeyboard().getKeys()) {
				if (key.codes[0] != ch) continue;
				float x = kb.getPaddingLeft() + key.x + key.width / 2f, y = kb.getPaddingTop() + key.y + key.height / 2f;
				long t = SystemClock.uptimeMillis();
				kb.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				kb.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		idle(1);
	}

	/** Lets time pass (fake clock and real threads) until the screen shows the text. */
	private static void waitFor(Activity a, String text) {
		AppRun.waitUntil(() -> {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return AppRun.texts(a).contains(text);
		});
	}

	private static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void systemCall(String number, int type, long seconds, int minutesAgo) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DURATION, seconds);
		v.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
		app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	private static int count(Uri uri) {
		try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
			return c == null ? -1 : c.getCount();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void set(Class<?> type, Object target, String field, Object value) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	private static void idle(int seconds) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The system call log (CallLog.Calls) as the phone keeps it, for the shadowed device: a SQLite table. */
	public static class SystemCallLog extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, name TEXT,"
					+ " duration INTEGER, date INTEGER, simid INTEGER DEFAULT 1)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("calls", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("calls", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int n = db.delete("calls", selection, args);
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("calls", values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
