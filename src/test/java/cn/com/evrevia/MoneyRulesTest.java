/*
 * Checks the refusals and branches under the money screens: recharge cards, the Me hub rows gated
 * by online config, top-up amounts, the monthly scratch limit, data-package numbers, WeChat
 * payment for VIP, and call bills. It reuses MoneyJobsTest's static helpers to log in, open the Me
 * hub, follow rows, let the clock run and wait for toasts. Tests seed the backend user's fields
 * before opening a screen, then compare backend state afterwards to show that a refusal changed
 * nothing. Animations are cleared before each test and the online-config property after it, so one
 * test's leftovers do not affect the next.
 */
package cn.com.evrevia;

import static cn.com.evrevia.MoneyJobsTest.open;
import static cn.com.evrevia.MoneyJobsTest.openMe;
import static cn.com.evrevia.MoneyJobsTest.settle;
import static cn.com.evrevia.MoneyJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;

import backend.BackendServer;
import backend.User;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.wxapi.WXPayEntryActivity;

/** The checks, branches and refusals the money jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoneyRulesTest {

	/**
	 * Runs before every test for the reason given on MoneyJobsTest's matching method.
	 */
	@Before
	public void dropStaleAnimations() {
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
	}

	/**
	 * onlineConfig points this property at a temp file. Clearing it after each test keeps
	 * rechargeRowsNeedOnlineConfig seeing no config whatever order the tests run in.
	 */
	@After
	public void clearOnlineConfig() {
		System.clearProperty("evrevia.onlineconfig");
	}

	/** An empty card number is refused by the app, a wrong PIN by the backend; no minutes change. */
	@Test
	public void emptyOrWrongCardRefused() {
		BackendServer server = AppRun.backend();
		MeActivity me = openMe("13800001032");
		User user = server.user("13800001032");
		// Baseline taken before any attempt, so the final check shows that neither refusal
		// credited minutes.
		int before = user.freeMinutes();
		FreeCardRechargeActivity card = open(me, R.id.activity_hometab_me_cardrecharge_relative, FreeCardRechargeActivity.class);
		View recharge = card.findViewById(R.id.activity_freecard_recharge_button);
		// Pressed with the field still empty.
		recharge.performClick();
		waitToast("充值卡密不能为空");
		((EditText) card.findViewById(R.id.egPopmenuEdit)).setText("9999000011112222");
		recharge.performClick();
		waitToast("充值卡卡密错误");
		// Unlike a successful recharge, which finishes the screen, a refused one keeps it open for
		// another try.
		assertFalse(card.isFinishing());
		assertEquals(before, user.freeMinutes());
	}

	/** Without online config the top-up and data rows are hidden. */
	@Test
	public void rechargeRowsNeedOnlineConfig() {
		// No onlineConfig call here, and the @After step guarantees the property is unset.
		MeActivity me = openMe("13800001031");
		assertEquals(View.GONE, me.findViewById(R.id.activity_hometab_me_recharge_relative).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.activity_hometab_me_flow_recharge_relative).getVisibility());
		// The card row does not depend on online config and stays visible.
		assertEquals(View.VISIBLE, me.findViewById(R.id.activity_hometab_me_cardrecharge_relative).getVisibility());
	}

	/** Other amounts: nothing typed is refused, an odd amount takes only Alipay/WeChat, a tier shows its discount. */
	@Test
	public void topUpAmountRules() throws Exception {
		// Without this the top-up row is hidden, and open could not click it.
		MoneyJobsTest.onlineConfig("recharge=on\n");
		MeActivity me = openMe("13800001033");
		RechargeTelephoneFareActivity top = open(me, R.id.activity_hometab_me_recharge_relative, RechargeTelephoneFareActivity.class);
		// The first amount becomes checked once the screen has loaded, which marks it ready.
		AppRun.waitUntil(((android.widget.CheckBox) top.findViewById(R.id.recharge_item_money_1))::isChecked);
		// Choosing the free amount while its field is still empty.
		top.findViewById(R.id.recharge_item_money_4_button).performClick();
		top.findViewById(R.id.activity_recharge_confirm_button).performClick();
		waitToast("充值金额至少为1元");
		EditText amount = (EditText) top.findViewById(R.id.recharge_item_money_4_edittext);
		amount.setText("15");
		// 15 is not a tier, so this payment option is disabled for it.
		assertFalse(top.findViewById(R.id.activity_recharge_mobile_textview).isEnabled());
		amount.setText("50");
		assertTrue(top.findViewById(R.id.activity_recharge_mobile_textview).isEnabled());
		// A tier of 50 costs 47.5, a rate of 0.95, while 100 in MoneyJobsTest costs 90, a rate of
		// 0.9; the discount depends on the tier.
		assertEquals("优惠价：47.5  (充50元只需47.5元)",
				((TextView) top.findViewById(R.id.recharge_item_youhui)).getText().toString());
	}

	/** A card already scratched this month: the screen says so and closes, nothing is drawn. */
	@Test
	public void scratchOncePerMonth() {
		BackendServer server = AppRun.backend();
		AppRun.login("13800001029");
		User user = server.user("13800001029");
		// Both fields are set: the scratched flag together with the current month as its month.
		user.scratched = true;
		user.scratchMonth = YearMonth.now().toString();
		// Waits until the session carries the scratched flag, so the screen sees it from the
		// moment it opens.
		MeActivity me = MoneyJobsTest.openMe(() -> UserSession.getInstance().getInfo().scratch.isScratch == 1);
		int before = user.callMinutes;
		ScratchHappyActivity scratch = open(me, R.id.activity_hometab_me_scratchhappy_relative, ScratchHappyActivity.class);
		// The alert is already up on opening, before any touch on the card.
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("本月的刮刮乐已经刮完了", ((TextView) alert.findViewById(R.id.egPopmenuContent)).getText().toString());
		// Lets the dialog's posted work run before its button is pressed.
		settle();
		alert.findViewById(R.id.egPopmenuLeftButton).performClick();
		// settle runs on each poll to move the clock, because closing depends on posted work.
		AppRun.waitUntil(() -> { settle(); return scratch.isFinishing(); });
		assertEquals(before, user.callMinutes);
	}

	/** Data packages: a malformed number is refused, an unserved one refused by the backend; WeChat stays unpaid. */
	@Test
	public void dataPackageNumbersAndWechat() throws Exception {
		MoneyJobsTest.onlineConfig("flowRecharge=on\n");
		BackendServer server = AppRun.backend();
		MeActivity me = openMe("13800001034");
		FlowRechargeActivity flow = open(me, R.id.activity_hometab_me_flow_recharge_relative, FlowRechargeActivity.class);
		EditText number = (EditText) flow.findViewById(R.id.mEdit);
		// Seven digits are refused locally when the query button is pressed.
		number.setText("1860000");
		flow.findViewById(R.id.mFlowQueryButton).performClick();
		waitToast("无效的手机号");
		// No button press follows: changing the text to a full-length number alone starts the
		// backend check.
		number.setText("13700000000");
		waitToast("暂不支持该号码的流量充值");
		number.setText("18600000000");
		AppRun.waitUntil(() -> AppRun.texts(flow).contains("广东中国联通"));
		// Switches the payment way to WeChat before confirming.
		flow.findViewById(R.id.mWxText).performClick();
		flow.findViewById(R.id.mConfirmButton).performClick();
		User user = server.user("13800001034");
		AppRun.waitUntil(() -> user.orders.size() == 1);
		// The WeChat answer arrives through this activity, so it must be followed for the flow to
		// go on.
		AppRun.follow(flow, WXPayEntryActivity.class);
		assertEquals("wxpay", user.orders.get(0).getString("pay"));
		// The subject carries the number typed here, not the account's own number.
		assertEquals("100M流量(18600000000)", user.orders.get(0).getString("subject"));
	}

	/** VIP by WeChat: the answer comes back through WXPayEntryActivity; unpaid, the result screen says so. */
	@Test
	public void vipByWechatUnpaidShowsResult() {
		BackendServer server = AppRun.backend();
		AppRun.login("13800001035");
		User user = server.user("13800001035");
		// A VIP with three days left, which openMe waits for through the session.
		user.vipMark = 1;
		user.vipExpire = LocalDate.now().plusDays(3).toString();
		MeActivity me = MoneyJobsTest.openMe(() -> UserSession.getInstance().isVip());
		VipPayDetailActivity vip = open(me, R.id.activity_hometab_me_vip_relative, VipPayDetailActivity.class);
		// Minus is disabled at first: the month count cannot go below its starting value.
		assertFalse(vip.findViewById(R.id.mMinusImageView).isEnabled());
		vip.findViewById(R.id.mPayButton).performClick();
		ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuListView);
		settle();
		// The second entry of the pay menu, the WeChat way.
		ways.performItemClick(ways.getChildAt(1), 1, 1);
		AppRun.waitUntil(() -> { settle(); return !user.orders.isEmpty(); });
		AppRun.follow(vip, WXPayEntryActivity.class);
		// The detail screen closes only after the WeChat answer has been followed.
		AppRun.waitUntil(vip::isFinishing);
		VipPayResultActivity result = AppRun.follow(vip, VipPayResultActivity.class);
		String shown = AppRun.texts(result);
		assertTrue(shown, shown.contains("微信支付") && shown.contains("支付失败"));
		// The expiry is unchanged, so an unpaid renewal added no time.
		assertEquals(LocalDate.now().plusDays(3).toString(), user.vipExpire);
	}

	/** A call bill opens with its duration and the number called. */
	@Test
	public void callBillDetail() {
		BackendServer server = AppRun.backend();
		AppRun.login("13800001028");
		// Type "2" with a duration and a called number, the fields a call bill uses; the recharge
		// bill in MoneyJobsTest has neither.
		server.user("13800001028").bills.add(new JSONObject().fluentPut("type", "2").fluentPut("serialnumber", "C77")
				.fluentPut("note", "通话").fluentPut("amount", "0").fluentPut("timeleng", "3分钟").fluentPut("phone", "02012345678")
				.fluentPut("time", "2024-05-02 09:00:00"));
		MeActivity me = MoneyJobsTest.openMe(() -> true);
		FreeTelephoneFareActivity fare = open(me, R.id.activity_hometab_me_telephonefare_relative, FreeTelephoneFareActivity.class);
		UserBillActivity bills = open(fare, R.id.activity_freetelephone_use_relative, UserBillActivity.class);
		ListView list = (ListView) bills.findViewById(R.id.activity_userbill_listview);
		// Waits until the first row's item has loaded, not just until the list has a count.
		AppRun.waitUntil(() -> list.getCount() > 0 && list.getAdapter().getItem(0) != null);
		settle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		UserBillDetailActivity detail = AppRun.follow(bills, UserBillDetailActivity.class);
		// The phone row is shown for a call bill.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_userbill_detail_phone_relative).getVisibility());
		String shown = AppRun.texts(detail);
		assertTrue(shown, shown.contains("3分钟") && shown.contains("02012345678") && shown.contains("通话"));
	}
}
