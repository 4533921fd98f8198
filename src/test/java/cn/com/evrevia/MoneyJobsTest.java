package cn.com.evrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.User;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.wxapi.WXPayEntryActivity;

/** Money jobs: free minutes and bills, scratch card, invite, top-up, recharge card, data package, VIP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyJobsTest {

	/**
	 * The sandbox is shared between tests: animations an earlier test left running lost their frame
	 * messages when the looper was reset, and would keep new ones (the pop-up menus) from running.
	 */
	@Before
	public void dropStaleAnimations() {
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
	}

	@After
	public void clearOnlineConfig() {
		System.clearProperty("evrevia.onlineconfig");
	}

	/** Online config (the Umeng stand-in's file), e.g. "recharge=on". */
	static void onlineConfig(String lines) throws Exception {
		File file = File.createTempFile("onlineconfig", ".properties");
		file.deleteOnExit();
		try (FileWriter w = new FileWriter(file)) {
			w.write(lines);
		}
		System.setProperty("evrevia.onlineconfig", file.getPath());
	}

	/** The launcher loads the (logged-in) account, then the Me hub opens from its header button. */
	static MeActivity openMe(Callable<Boolean> accountLoaded) {
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
		if (home.isFinishing()) { // a splash ad first: it returns to the launcher after its time
			SplashActivity splash = started(home, SplashActivity.class);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			home = started(splash, HomeTabActivity.class);
		}
		AppRun.waitUntil(accountLoaded);
		home.findViewById(R.id.activity_home_tab_menu_person).performClick();
		MeActivity me = started(home, MeActivity.class);
		AppRun.waitUntil(() -> AppRun.texts(me).contains("分钟"));
		return me;
	}

	static MeActivity openMe(String phone) {
		AppRun.login(phone);
		return openMe(() -> true);
	}

	/** Launches the activity of type T that FROM started, passing over others (e.g. a splash ad). */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		for (Intent next; (next = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
				return AppRun.launch(type, next).get();
			}
		}
		throw new AssertionError("not started: " + type.getName());
	}

	static <T extends Activity> T open(Activity from, int rowId, Class<T> next) {
		from.findViewById(rowId).performClick();
		return AppRun.follow(from, next);
	}

	/** Lets posted work and animations run (the clock moves on). */
	static void settle() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void waitToast(String text) {
		AppRun.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The minutes, their sources and the bill list, a bill opening its detail. */
	@Test
	public void minutesSourcesAndBills() {
		BackendServer server = AppRun.backend();
		AppRun.login("13800000028");
		server.user("13800000028").bills.add(new com.alibaba.fastjson.JSONObject().fluentPut("type", "1")
				.fluentPut("serialnumber", "R900").fluentPut("note", "充值卡充值(HHS09)").fluentPut("amount", "10")
				.fluentPut("balance", "10").fluentPut("time", "2024-05-01 10:00:00"));
		server.user("13800000028").presentMonth = "2000-01"; // an earlier month's gift, spent: this month grants it anew
		server.user("13800000028").monthPresent = 0;
		MeActivity me = openMe(() -> true);
		FreeTelephoneFareActivity fare = open(me, R.id.activity_hometab_me_telephonefare_relative, FreeTelephoneFareActivity.class);
		assertTrue(AppRun.texts(fare).contains(server.user("13800000028").freeMinutes() + "分钟"));
		AppRun.screenshot(fare, "money_fare");
		FreeTelephoneFareSourceActivity source = open(fare, R.id.activity_freetelephone_source_relative, FreeTelephoneFareSourceActivity.class);
		assertTrue(AppRun.texts(source).contains("100分钟")); // monthly gift, online config unset
		assertEquals(100, server.user("13800000028").monthPresent); // the backend grants what the screen states
		UserBillActivity bills = open(fare, R.id.activity_freetelephone_use_relative, UserBillActivity.class);
		ListView list = (ListView) bills.findViewById(R.id.activity_userbill_listview);
		AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
		settle();
		AppRun.screenshot(bills, "money_bills");
		list.performItemClick(list.getChildAt(0), 0, 0);
		UserBillDetailActivity detail = AppRun.follow(bills, UserBillDetailActivity.class);
		String shown = AppRun.texts(detail);
		assertTrue(shown, shown.contains("R900") && shown.contains("充值卡充值(HHS09)"));
	}

	/** The scratch card shows this month's prize; scratching draws it and credits the minutes. */
	@Test
	public void scratchCard() throws Exception {
		BackendServer server = AppRun.backend();
		MeActivity me = openMe("13800000029");
		User user = server.user("13800000029");
		int before = user.callMinutes;
		ScratchHappyActivity scratch = open(me, R.id.activity_hometab_me_scratchhappy_relative, ScratchHappyActivity.class);
		android.widget.TextView prize = (android.widget.TextView) scratch.findViewById(R.id.mScratchMinuterText);
		AppRun.waitUntil(() -> !prize.getText().toString().startsWith("0"));
		// before scratching, the coating hides the prize: the screen over its text is the coating's one grey
		android.graphics.Bitmap shot = android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(AppRun.screenshot(scratch, "money_scratch_covered")));
		int[] at = new int[2];
		prize.getLocationInWindow(at);
		for (int x = 0; x < prize.getWidth(); x++) {
			for (int y = 0; y < prize.getHeight(); y++) assertEquals(shot.getPixel(at[0], at[1]), shot.getPixel(at[0] + x, at[1] + y));
		}
		View card = scratch.findViewById(R.id.activity_scratchhappy_scratchview);
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 60, 0));
		AppRun.waitUntil(() -> user.scratched);
		settle();
		AppRun.screenshot(scratch, "money_scratch");
		assertEquals(prize.getText().toString(), (user.callMinutes - before) + "分钟话费");
	}

	/** The invite screen shows the invitations; sharing by SMS sends the share text and link. */
	@Test
	public void inviteAndShare() {
		BackendServer server = AppRun.backend();
		AppRun.login("13800000030");
		server.invite("13800000030", "13900000030");
		MeActivity me = openMe(() -> true);
		GiveTelephoneFareActivity invite = open(me, R.id.activity_hometab_me_invite_relative, GiveTelephoneFareActivity.class);
		AppRun.waitUntil(() -> AppRun.texts(invite).contains("已成功邀请：1人"));
		assertTrue(AppRun.texts(invite).contains("已获赠话费：10分钟"));
		AppRun.screenshot(invite, "money_invite");
		AdapterView<?> grid = (AdapterView<?>) invite.findViewById(R.id.activity_give_telephonefare_gridview);
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Intent sms = Shadows.shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith("/invite?u=" + server.user("13800000030").id));
		grid.performItemClick(grid.getChildAt(2), 2, 2); // QQ空间, through the ShareSDK stand-in
		Dialog starting = ShadowDialog.getLatestDialog();
		assertTrue(starting.isShowing());
		AppRun.waitUntil(() -> !starting.isShowing()); // the share reported completion
	}

	/** A top-up by Alipay and by WeChat: both orders stay unpaid and the balance stays. */
	@Test
	public void topUpByAlipayAndWechatStaysUnpaid() throws Exception {
		onlineConfig("recharge=on\n");
		BackendServer server = AppRun.backend();
		MeActivity me = openMe("13800000031");
		User user = server.user("13800000031");
		RechargeTelephoneFareActivity top = open(me, R.id.activity_hometab_me_recharge_relative, RechargeTelephoneFareActivity.class);
		android.widget.CheckBox ten = (android.widget.CheckBox) top.findViewById(R.id.recharge_item_money_1);
		AppRun.waitUntil(ten::isChecked);
		top.findViewById(R.id.recharge_item_money_3).performClick(); // 100元 at the discount the screen shows
		assertTrue(AppRun.texts(top).contains("优惠价：90"));
		ten.performClick(); // 10元 is below the smallest tier: no discount line
		assertEquals(View.GONE, top.findViewById(R.id.recharge_item_youhui).getVisibility());
		top.findViewById(R.id.recharge_item_money_3).performClick();
		top.findViewById(R.id.activity_recharge_confirm_button).performClick();
		waitToast("支付失败");
		top.findViewById(R.id.activity_recharge_wxpay_textview).performClick();
		top.findViewById(R.id.activity_recharge_confirm_button).performClick();
		AppRun.waitUntil(() -> user.orders.size() == 2);
		ShadowToast.reset(); // Alipay's "支付失败" above
		AppRun.follow(top, WXPayEntryActivity.class);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast()); // WeChat's unpaid answer says it too
		AppRun.screenshot(top, "money_topup");
		assertEquals("alipay", user.orders.get(0).getString("pay"));
		assertEquals("wxpay", user.orders.get(1).getString("pay"));
		assertEquals("90.00", user.orders.get(0).getString("fee"));
		assertEquals("90.00", user.orders.get(1).getString("fee"));
		assertEquals("unpaid", user.orders.get(1).getString("status"));
		assertEquals(0.0, user.balance, 0);
	}

	/** A valid recharge card PIN credits its minutes and shows the minutes screens. */
	@Test
	public void rechargeCardCreditsMinutes() {
		BackendServer server = AppRun.backend();
		MeActivity me = openMe("13800000032");
		User user = server.user("13800000032");
		int before = user.freeMinutes();
		FreeCardRechargeActivity card = open(me, R.id.activity_hometab_me_cardrecharge_relative, FreeCardRechargeActivity.class);
		((EditText) card.findViewById(R.id.egPopmenuEdit)).setText("1111222233334444");
		AppRun.screenshot(card, "money_card");
		card.findViewById(R.id.activity_freecard_recharge_button).performClick();
		AppRun.waitUntil(card::isFinishing);
		assertEquals(before + 20, user.freeMinutes()); // 100 minutes frozen, back in 5 monthly stages, the first at once
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		FreezeTelephonefareActivity frozen = AppRun.follow(card, FreezeTelephonefareActivity.class);
		java.time.format.DateTimeFormatter ym = java.time.format.DateTimeFormatter.ofPattern("yy年MM月");
		java.util.List<String> shown = java.util.Arrays.asList(AppRun.texts(frozen).split("\n"));
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("10元", "2元", "20分钟(2元)",
				LocalDate.now().format(ym) + "-" + LocalDate.now().plusMonths(5).format(ym) + "(5个月)")));
		FreeTelephoneFareActivity fare = AppRun.follow(card, FreeTelephoneFareActivity.class);
		assertTrue(AppRun.texts(fare).contains((before + 20) + "分钟\n") && AppRun.texts(fare).contains("100分钟"));
		user.cards.get(0).start = user.cards.get(0).start.minusMonths(1); // a month on, the second stage falls due
		MeActivity later = openMe(() -> true);
		AppRun.waitUntil(() -> AppRun.texts(later).contains((before + 40) + "分钟"));
	}

	/** The data packages for the account's own number; paying by Alipay stays unpaid. */
	@Test
	public void dataPackageStaysUnpaid() throws Exception {
		onlineConfig("flowRecharge=on\n");
		BackendServer server = AppRun.backend();
		MeActivity me = openMe("13800000033");
		User user = server.user("13800000033");
		FlowRechargeActivity flow = open(me, R.id.activity_hometab_me_flow_recharge_relative, FlowRechargeActivity.class);
		AppRun.waitUntil(() -> AppRun.texts(flow).contains("广东中国移动 立即生效 月底失效"));
		settle();
		assertTrue(AppRun.texts(flow).contains("4.8元 （9.6折）"));
		AppRun.screenshot(flow, "money_flow");
		flow.findViewById(R.id.mConfirmButton).performClick();
		waitToast("支付失败");
		assertEquals("30M流量(13800000033)", user.orders.get(0).getString("subject"));
		assertEquals("unpaid", user.orders.get(0).getString("status"));
	}

	/** A VIP renews for two months by Alipay; unpaid, the result screen says so. */
	@Test
	public void vipRenewalUnpaidShowsResult() {
		BackendServer server = AppRun.backend();
		AppRun.login("13800000034");
		User user = server.user("13800000034");
		user.vipMark = 1;
		user.vipExpire = LocalDate.now().plusDays(10).toString();
		MeActivity me = openMe(() -> UserSession.getInstance().isVip());
		VipPayDetailActivity vip = open(me, R.id.activity_hometab_me_vip_relative, VipPayDetailActivity.class);
		vip.findViewById(R.id.mPlusImageView).performClick();
		assertTrue(AppRun.texts(vip).contains("20元"));
		vip.findViewById(R.id.mPayButton).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView ways = (ListView) menu.findViewById(R.id.egPopmenuListView);
		settle();
		ways.performItemClick(ways.getChildAt(0), 0, 0);
		AppRun.waitUntil(() -> { settle(); return vip.isFinishing(); });
		assertEquals("会员2个月", user.orders.get(0).getString("subject"));
		VipPayResultActivity result = AppRun.follow(vip, VipPayResultActivity.class);
		AppRun.screenshot(result, "money_vip_result");
		assertTrue(AppRun.texts(result).contains("支付失败"));
		assertEquals(1, user.vipMark);
	}

	/** The orphan prize-delivery form (nothing starts it): its pay choice switches. */
	@Test
	public void exchangeFormPayChoice() {
		AppRun.login("13800000047");
		ExchangeUserInfoActivity form = AppRun.launch(ExchangeUserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExchangeUserInfoActivity.class)).get();
		android.widget.TextView wx = (android.widget.TextView) form.findViewById(R.id.exchange_wxpay);
		wx.performClick();
		assertEquals(1, wx.getCompoundDrawables()[2].getLevel());
		assertEquals(0, ((android.widget.TextView) form.findViewById(R.id.exchange_alipay)).getCompoundDrawables()[2].getLevel());
	}
}

