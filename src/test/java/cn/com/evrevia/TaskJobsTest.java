/*
 * Drives the task and gold screens through Robolectric against the backend from AppRun.backend(),
 * whose User records the tests arrange and then read back to check what the app sent. The @Before
 * step pauses the choreographer, so frames only advance when frames() steps the main looper by 100
 * ms; waitFor does this on every poll. Navigation helpers reach the screens as a user would:
 * openGoldFromHome goes through openSignInFromHome. After a test changes the server's gold,
 * refreshSession must run so that the phone's session holds the same count before a screen reads
 * it.
 */
package cn.com.evrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.ValueAnimator;

import backend.BackendServer;
import backend.User;
import cn.com.evrevia.httpitf.FindPageRsp;
import cn.com.evrevia.model.SignInCalendarModel;
import cn.com.evrevia.service2.AdResourceManager;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.PrefsUtil2;

/** Tasks and gold: sign-in from the discovery tile, calendar, make-up, reminder, gold shop, gold bill. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskJobsTest {
	/**
	 * Each test instance takes its backend here; tests write its User fields directly and assert
	 * on them afterwards.
	 */
	private final BackendServer server = AppRun.backend();

	/**
	 * The sign-in button pulses for ever (two scale animations that start each other). With
	 * Robolectric's free-running choreographer every frame advances the clock, so idle() never
	 * ends; paused, frames run only when a test lets time pass (frames()).
	 */
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
		// nineoldandroids keeps running animators per thread across tests; one cut off by an earlier
		// test's end keeps it from scheduling frames, and the pop menus (which act when theirs end) hang.
		ValueAnimator.clearAllAnimations();
		AdResourceManager.getInstance().setAdShown(true); // a splash ad kept from an earlier test counts as shown this start
	}

	@After
	public void resumeFrames() {
		// setPaused is static, so leaving it on would carry the paused choreographer into later
		// tests.
		ShadowChoreographer.setPaused(false);
	}

	@Test
	public void signInTodayAddsGoldAndMarksCalendar() {
		AppRun.login("13800000101");
		TaskSignInActivity sign = openSignInFromHome();
		// Waits until the screen shows the not-yet-signed text before it clicks.
		waitFor(() -> "今日签到".equals(text(sign, R.id.activity_tasksignin_buttontext)));
		sign.findViewById(R.id.activity_tasksignin_button).performClick();
		waitFor(() -> "今日已签到".equals(text(sign, R.id.activity_tasksignin_buttontext)));
		// The session's gold arrives after the sign-in answer, so it is polled; one sign-in leaves
		// 1 on the server too.
		waitFor(() -> UserSession.getInstance().getInfo().gold == 1);
		User u = server.user("13800000101");
		assertEquals(1, u.gold);
		assertTrue(u.signDays.contains(LocalDate.now().toString()));
		assertEquals(LocalDate.now().toString(), PrefsUtil2.getString2("last_sign_time"));
		assertEquals("1天", text(sign, R.id.activity_tasksignin_seriesday));
		shot(sign, "tasks_signin_gold"); // the gold rain, drawn once, then gone
		// Waiting for the drop view to be GONE lets the gold rain finish before the second
		// screenshot.
		waitFor(() -> sign.findViewById(R.id.activity_tasksignin_gold_drop).getVisibility() == View.GONE);
		shot(sign, "tasks_signin");

		sign.findViewById(R.id.activity_tasksignin_calendar).performClick();
		TaskSignInCalendarActivity calendar = AppRun.follow(sign, TaskSignInCalendarActivity.class);
		GridView grid = (GridView) calendar.findViewById(R.id.activity_tasksignin_calendar_gridview);
		String day = String.valueOf(LocalDate.now().getDayOfMonth());
		// markedDays keeps cells with the signed-day colour; exactly one, today's day of month,
		// must be marked.
		waitFor(() -> markedDays(grid).size() == 1);
		assertEquals(day, markedDays(grid).get(0));
		shot(calendar, "tasks_calendar");
	}

	@Test
	public void secondSignInTheSameDayIsRefusedAsTheServerSays() {
		AppRun.login("13800000102");
		// Both screens load before either signs in, so the older one still offers the button after
		// the newer one has signed; the refusal can only come from the server.
		TaskSignInActivity older = launch(TaskSignInActivity.class), newer = launch(TaskSignInActivity.class);
		waitFor(() -> "今日签到".equals(text(older, R.id.activity_tasksignin_buttontext)) && "今日签到".equals(text(newer, R.id.activity_tasksignin_buttontext)));
		newer.findViewById(R.id.activity_tasksignin_button).performClick();
		waitFor(() -> "今日已签到".equals(text(newer, R.id.activity_tasksignin_buttontext)));
		older.findViewById(R.id.activity_tasksignin_button).performClick(); // the screen opened before still offers it
		waitFor(() -> "今天已经签到过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
		User u = server.user("13800000102");
		assertEquals(1, u.gold);
		// One day and one gold on the server prove that the second request changed nothing.
		assertEquals(1, u.signDays.size());
	}

	@Test
	public void makeUpAMissedDayWithGold() {
		AppRun.login("13800000103");
		User u = server.user("13800000103");
		u.signDays.add(LocalDate.now().minusDays(2).toString()); // a streak of 3 up to the day before yesterday
		u.signStreak = 3;
		u.gold = 12;
		// The server now holds 12 gold, and the session is refreshed so the phone shows 12 before
		// the screen opens.
		refreshSession(12);
		TaskSignInActivity sign = openSignInFromHome();
		waitFor(() -> Shadows.shadowOf(sign).peekNextStartedActivity() != null); // the server answers -3: make-up screen
		// Kept so the make-up result can later be handed back to the sign-in screen with the
		// intent that started it.
		Intent request = Shadows.shadowOf(sign).peekNextStartedActivity();
		TaskSupplySignActivity supply = AppRun.follow(sign, TaskSupplySignActivity.class);
		assertEquals("1天", text(supply, R.id.activity_tasksupplysignin_day));
		assertEquals(LocalDate.now().minusDays(1).toString(), text(supply, R.id.activity_tasksupplysignin_date));
		assertEquals("5个金币(持有12金币)", text(supply, R.id.activity_tasksupplysignin_gold));
		shot(supply, "tasks_supply");
		supply.findViewById(R.id.activity_tasksupplysignin_ok).performClick();
		waitFor(supply::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(supply).getResultCode());
		assertTrue(u.signDays.contains(LocalDate.now().minusDays(1).toString()));
		// Paying 5 of the 12 gold leaves 12 - 5 = 7 on the server.
		assertEquals(7, u.gold);
		// The make-up screen's OK result is delivered to sign-in with its original request intent,
		// as on a return from that screen.
		Shadows.shadowOf(sign).receiveResult(request, Activity.RESULT_OK, null);
		// The made-up day joins the streak of 3 to today's gap, giving 4天, and today still waits
		// to be signed.
		waitFor(() -> "4天".equals(text(sign, R.id.activity_tasksignin_seriesday)));
		assertEquals("今日签到", text(sign, R.id.activity_tasksignin_buttontext));
	}

	@Test
	public void makeUpRefusedWithTooLittleGoldAndNotAskedAgainTheSameDayAfterCancel() {
		AppRun.login("13800000107");
		User u = server.user("13800000107");
		u.signDays.add(LocalDate.now().minusDays(2).toString());
		u.signStreak = 1;
		// 2 gold is less than the 5 that a make-up costs in makeUpAMissedDayWithGold.
		u.gold = 2;
		refreshSession(2);
		TaskSignInActivity sign = launch(TaskSignInActivity.class);
		waitFor(() -> Shadows.shadowOf(sign).peekNextStartedActivity() != null);
		TaskSupplySignActivity supply = AppRun.follow(sign, TaskSupplySignActivity.class);
		supply.findViewById(R.id.activity_tasksupplysignin_ok).performClick();
		assertEquals("金币不足，补签失败", ShadowToast.getTextOfLatestToast()); // checked on the phone, nothing sent
		assertEquals(2, u.gold);
		supply.findViewById(R.id.activity_tasksupplysignin_cancel).performClick();
		assertTrue(supply.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(supply).getResultCode());
		// Cancel finishes only the make-up screen; sign-in stays open.
		assertTrue(!sign.isFinishing());
		TaskSignInActivity again = launch(TaskSignInActivity.class); // within a day: isNew=0, no make-up screen
		waitFor(() -> "今日签到".equals(text(again, R.id.activity_tasksignin_buttontext)));
		// No activity started from the new screen shows that the make-up offer was held back.
		assertEquals(null, Shadows.shadowOf(again).peekNextStartedActivity());
	}

	@Test
	public void reminderAlarmNotifiesAndItsNotificationAsksALoggedOutUserToLogIn() {
		AppRun.login("13800000104");
		TaskSignInActivity sign = launch(TaskSignInActivity.class);
		// Switching the reminder on schedules a repeating alarm.
		sign.findViewById(R.id.activity_tasksignin_remind_checkbox).performClick();
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) sign.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 86400000 ms is one day: 24 × 60 × 60 × 1000.
		assertEquals(86400000L, alarm.getIntervalMs());
		// The first trigger is tomorrow at 08:00 local time, compared in whole seconds.
		assertEquals(LocalDate.now().plusDays(1).atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), alarm.getTriggerAtMs() / 1000);
		assertEquals("cn.com.evrevia_signin_notify", Shadows.shadowOf(alarm.operation).getSavedIntent().getAction());

		alarms.fireAlarm(alarm); // BootReceiver, from the manifest
		// Steps the looper so the work queued by the broadcast runs before the notification is
		// read.
		frames();
		NotificationManager nm = (NotificationManager) sign.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = Shadows.shadowOf(nm).getNotification(1);
		Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("SIGN_NOTIFY_TAG", open.getStringExtra("INTENT_TAG_KEY"));

		SplashActivity splash = AppRun.launch(SplashActivity.class, open).get(); // logged in: straight to sign-in
		assertEquals(TaskSignInActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		UserSession.getInstance().logout();
		// The same notification intent after logout leads to login instead, still carrying the
		// tag, with a toast.
		splash = AppRun.launch(SplashActivity.class, open).get();
		Intent login = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(ThirdLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("SIGN_NOTIFY_TAG", login.getStringExtra("INTENT_TAG_KEY"));
		assertEquals("请先登录，才可以签到哦~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reminderStaysQuietOnceSignedTodayAndIsCancelledBySwitchingItOff() {
		AppRun.login("13800000108");
		server.user("13800000108").signDays.add(LocalDate.now().toString()); // signed in today already
		TaskSignInActivity sign = launch(TaskSignInActivity.class);
		waitFor(() -> "今日已签到".equals(text(sign, R.id.activity_tasksignin_buttontext)));
		sign.findViewById(R.id.activity_tasksignin_remind_checkbox).performClick();
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) sign.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		alarms.fireAlarm(alarm);
		frames();
		NotificationManager nm = (NotificationManager) sign.getSystemService(Context.NOTIFICATION_SERVICE);
		// Signed in today already, the fired alarm posts no notification.
		assertEquals(0, Shadows.shadowOf(nm).size());
		// A second click switches the reminder off: the alarm is cancelled and a toast confirms
		// it.
		sign.findViewById(R.id.activity_tasksignin_remind_checkbox).performClick();
		assertEquals(null, alarms.peekNextScheduledAlarm());
		assertEquals("签到提醒已关闭", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exchangeAShopItemForGold() {
		AppRun.login("13800000105");
		User u = server.user("13800000105");
		u.gold = 30;
		refreshSession(30);
		// Minutes before the exchange, to check the +10 afterwards.
		int minutes = u.callMinutes;
		TaskGoldActivity gold = openGoldFromHome();
		GridView shop = (GridView) gold.findViewById(R.id.activity_taskgold_gridview);
		// The shop grid fills from the backend with three items.
		waitFor(() -> shop.getCount() == 3);
		assertEquals("30", text(gold, R.id.activity_taskgold_money));
		shot(gold, "tasks_gold");
		shop.performItemClick(null, 0, 0); // 10 minutes for 10 gold
		TaskGoldShopDetailActivity detail = AppRun.follow(gold, TaskGoldShopDetailActivity.class);
		assertEquals("10金币", text(detail, R.id.activity_taskgold_shopdetail_gold));
		detail.findViewById(R.id.activity_taskgold_shopdetail_rechange).performClick();
		frames(); // the menu slides in
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.egPopmenuRightButton).performClick(); // 兑换
		// Waits for a new dialog that is not the confirmation and has a content text, that is the
		// result pop menu.
		waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuContent) != null);
		frames();
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("兑换成功", ((TextView) result.findViewById(R.id.egPopmenuContent)).getText().toString());
		// 30 - 10 = 20 gold on the server, and the call minutes rise by the item's 10.
		assertEquals(20, u.gold);
		assertEquals(minutes + 10, u.callMinutes);
		waitFor(() -> UserSession.getInstance().getInfo().gold == 20);
		shot(detail, "tasks_exchanged");
		result.findViewById(R.id.egPopmenuLeftButton).performClick();
		waitFor(detail::isFinishing);
	}

	@Test
	public void exchangeRefusedWithTooLittleGoldNoBoundPhoneOrSoldOut() {
		AppRun.login("13800000109");
		User u = server.user("13800000109");
		u.gold = 5;
		refreshSession(5);
		TaskGoldActivity gold = launch(TaskGoldActivity.class);
		GridView shop = (GridView) gold.findViewById(R.id.activity_taskgold_gridview);
		waitFor(() -> shop.getCount() == 3);
		shop.performItemClick(null, 0, 0);
		TaskGoldShopDetailActivity detail = AppRun.follow(gold, TaskGoldShopDetailActivity.class);
		detail.findViewById(R.id.activity_taskgold_shopdetail_rechange).performClick();
		// 5 gold against the 10-gold item is refused on the phone with a toast, and no dialog
		// opens.
		assertEquals("您的金币不足，再去赚点再来吧...", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());

		u.phone = ""; // an account with no bound phone
		u.gold = 50;
		// The session must hold 50 gold and the empty phone before the second click, or the gold
		// check would refuse again.
		refreshSession(50);
		detail.findViewById(R.id.activity_taskgold_shopdetail_rechange).performClick();
		frames();
		Dialog bind = ShadowDialog.getLatestDialog();
		assertEquals("商品兑换后客服会联系您寄送事宜，请先绑定手机号码！", ((TextView) bind.findViewById(R.id.egPopmenuContent)).getText().toString());
		bind.findViewById(R.id.egPopmenuRightButton).performClick(); // 去绑定
		waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(ChangePhoneActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Going to bind spends no gold.
		assertEquals(50, u.gold);

		shop.performItemClick(null, 2, 2); // the cup: all exchanged
		TaskGoldShopDetailActivity soldOut = AppRun.follow(gold, TaskGoldShopDetailActivity.class);
		assertEquals("已兑完", text(soldOut, R.id.activity_taskgold_shopdetail_rechange));
		// A sold-out item's button is disabled as well as relabelled.
		assertTrue(!soldOut.findViewById(R.id.activity_taskgold_shopdetail_rechange).isEnabled());
	}

	@Test
	public void goldBillListsRecordsAndOpensAnExchangeWithItsShopItem() {
		AppRun.login("13800000106");
		User u = server.user("13800000106");
		// Arguments are id, title, type, shop, gold and balance after; the exchange below spends
		// 10 and leaves 21.
		u.goldBills.add(bill("G901", "签到奖励", "0", "-2", "1", "1"));
		u.goldBills.add(bill("G902", "兑换10分钟通话时长", "1", "1", "10", "21"));
		TaskGoldActivity gold = openGoldFromHome();
		gold.findViewById(R.id.header_widget_menu_button).performClick(); // 收支记录
		UserBillActivity bills = AppRun.follow(gold, UserBillActivity.class);
		ListView list = (ListView) bills.findViewById(R.id.activity_userbill_listview);
		// Waits until the list has no footer view, then expects both records.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(2, list.getCount());
		shot(bills, "tasks_goldbill");
		list.performItemClick(null, 1, 1); // the sign-in reward has no detail
		assertEquals(null, Shadows.shadowOf(bills).peekNextStartedActivity());
		list.performItemClick(null, 0, 0); // newest first: the exchange
		UserBillGoldDetailActivity detail = AppRun.follow(bills, UserBillGoldDetailActivity.class);
		// The exchange's 10 gold shows as -10, an amount spent.
		assertEquals("-10", text(detail, R.id.activity_userbillgold_detail_amount));
		assertEquals("兑换10分钟通话时长", text(detail, R.id.activity_userbillgold_detail_typename));
		// 21 is the ecaftergold value given to bill for this record.
		assertEquals("21", text(detail, R.id.activity_userbill_detail_banlance));
		shot(detail, "tasks_goldbill_detail");
		detail.findViewById(R.id.activity_userbillgold_shop).performClick();
		TaskGoldShopDetailActivity item = AppRun.follow(detail, TaskGoldShopDetailActivity.class);
		waitFor(() -> "10金币".equals(text(item, R.id.activity_taskgold_shopdetail_gold)));
	}

	/**
	 * Builds a bill record with the keys the backend's bill list carries; each record gets the
	 * same fixed creation time.
	 */
	private static JSONObject bill(String id, String title, String type, String shop, String gold, String after) {
		return new JSONObject().fluentPut("orderid", id).fluentPut("title", title).fluentPut("type", type).fluentPut("shop", shop)
				.fluentPut("gold", gold).fluentPut("ecaftergold", after).fluentPut("createtime", "2016-05-01 08:00:00");
	}

	/** Home, sign-in, then its header button "my gold". */
	private static TaskGoldActivity openGoldFromHome() {
		TaskSignInActivity sign = openSignInFromHome();
		sign.findViewById(R.id.header_widget_menu_button).performClick();
		return AppRun.follow(sign, TaskGoldActivity.class);
	}

	/** The app's own user-info request, so that the phone holds what the test arranged on the server. */
	private static void refreshSession(int gold) {
		// Starts the app's request; its answer comes later, so the gold is polled until it
		// matches.
		UserSession.getInstance().queryUserInfo(false, null);
		waitFor(() -> UserSession.getInstance().getInfo().gold == gold);
	}

	private static <T extends Activity> T launch(Class<T> type) {
		return AppRun.launch(type, new Intent(RuntimeEnvironment.getApplication(), type)).get();
	}

	/** Opens sign-in as a user does: home, the discovery tab, its "daily sign-in" tile (flag 2). */
	private static TaskSignInActivity openSignInFromHome() {
		// An ACTION_MAIN intent without the launcher category.
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		// Lets home lay out before the tab is clicked, and again afterwards so the discovery tab
		// can show.
		frames();
		((RadioButton) home.findViewById(R.id.activity_home_tab_menu_discovery)).performClick();
		frames();
		// The tile grid sits inside the view_discovery_service view on the discovery tab.
		GridView tiles = (GridView) home.findViewById(R.id.view_discovery_service).findViewById(R.id.gv_discovery);
		// The tiles load asynchronously, so the loop waits until there is at least one.
		waitFor(() -> tiles.getCount() > 0);
		for (int i = 0; i < tiles.getCount(); i++) {
			// Every tile whose flag is "2" is clicked, so more than one match would start more
			// than one screen.
			if ("2".equals(((FindPageRsp.LiveSiver) tiles.getAdapter().getItem(i)).flag)) tiles.performItemClick(null, i, i);
		}
		return AppRun.follow(home, TaskSignInActivity.class);
	}

	private static List<String> markedDays(GridView grid) {
		List<String> days = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			SignInCalendarModel m = (SignInCalendarModel) grid.getAdapter().getItem(i);
			// 0xFF00A7ED is the background of a signed day; m.text holds the day-of-month number
			// compared by the caller.
			if (m.backgroundColor == 0xFF00A7ED) days.add(m.text);
		}
		return days;
	}

	/** Lets a few frames pass (layout, draw), then writes the screen's PNG. */
	private static void shot(Activity a, String name) {
		frames();
		AppRun.screenshot(a, name);
	}

	/** As AppRun.waitUntil, letting frames pass too (the choreographer is paused here). */
	private static void waitFor(Callable<Boolean> condition) {
		try {
			// Polls every 20 ms for up to 10000 ms; each failed check first tests the deadline and
			// then steps frames before it sleeps.
			for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				frames();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void frames() {
		// 100 ms of main-looper time per call; with the choreographer paused, only this advances
		// animations and layout.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(Activity a, int id) {
		// Casts to TextView, so the id must name a TextView or one of its subclasses, such as a
		// Button.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
