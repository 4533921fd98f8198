/*
 * Lists where the user's call minutes come from, filling each row from the stored user info and
 * the Umeng online config. The scratch, card-return and paid-recharge rows are hidden when they
 * don't apply. The card-return row depends on isInReturnPeriod comparing the current server time
 * with the return window.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.Logger2;

import com.umeng.analytics.MobclickAgent;

public class FreeTelephoneFareSourceActivity extends ChildBaseActivity {
	private TextView giveArrow;
	private TextView scratchArrow;
	private TextView cardArrow;
	private TextView inviteArrow;
	private TextView rechargeArrow;
	private TextView rechargeHit;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_free_source);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToolBar(1);
		setHeaderTitle(R.string.telephonefare_source);
		giveArrow = (TextView) findViewById(R.id.activity_free_source_give_arrow);
		scratchArrow = (TextView) findViewById(R.id.activity_free_source_scratch_arrow);
		cardArrow = (TextView) findViewById(R.id.activity_free_source_card_arrow);
		inviteArrow = (TextView) findViewById(R.id.activity_free_source_invite_arrow);
		rechargeArrow = (TextView) findViewById(R.id.activity_free_source_recharge_arrow);
		rechargeHit = (TextView) findViewById(R.id.activity_free_source_recharge_hit);
		showSources();
	}

	private void showSources() {
		// The monthly gift is read from the Umeng online config and falls back to "100" when that
		// value is null or empty.
		String month_give = MobclickAgent.getConfigParams(this, "month_give");
		if (TextUtils.isEmpty(month_give)) {
			month_give = "100";
		}
		giveArrow.setText(month_give	+ "分钟");
		// The scratch row is hidden when scratch minutes are zero or less.
		if (mUserManager.getInfo().scratch.scratchMinuter > 0) {
			scratchArrow.setText(mUserManager.getInfo().scratch.scratchMinuter + "分钟");
		}
		else {
			findViewById(R.id.activity_free_source_scratch_relative).setVisibility(View.GONE);
		}

		if (isInReturnPeriod()) {
			findViewById(R.id.activity_free_source_card_relative).setVisibility(View.VISIBLE);
			cardArrow.setText(mUserManager.getInfo().userPresent.returnPersent + "分钟");
		} else {
			findViewById(R.id.activity_free_source_card_relative).setVisibility(View.GONE);
		}
		
		inviteArrow.setText(mUserManager.getInfo().userPresent.invitationPersent + "分钟");
		// Shows paid minutes together with the remaining balance in yuan.
		rechargeArrow.setText(mUserManager.getInfo().callMinutes 
								+ "分钟(" + mUserManager.getInfo().netcall_balance + "元)");
		if (mUserManager.getInfo().callMinutes > 0) {
			String rateStr = null;
			// Rates of 0.1 or more are shown in 毛 and smaller rates in 分, both truncated by the
			// int cast. For example, 0.15 gives (int)1.5 = 1毛 and 0.05 gives 5分.
			if (mUserManager.getInfo().netcall_rate >= 0.1) {
				rateStr = (int)(mUserManager.getInfo().netcall_rate * 10.0) + "毛";
			} else {
				rateStr = (int)(mUserManager.getInfo().netcall_rate * 100.0) + "分";
			}
			rechargeHit.setText("资费" + rateStr + "/分钟");
		} else {
			// The recharge row is hidden completely when there are no paid call minutes.
			findViewById(R.id.activity_free_source_recharge_relative).setVisibility(View.GONE);
		}
	}

	private boolean isInReturnPeriod() {
		// The window bounds are parsed as year-month values, while the current time comes from the
		// user info's full timestamp, not the device clock.
		long startGetTime = DateUtil.parseTime(mUserManager.getInfo().userPresent.returnStartTime, "yyyy-MM");
		long endGetTime = DateUtil.parseTime(mUserManager.getInfo().userPresent.returnEndTime, "yyyy-MM");
		long currentTime = DateUtil.parseTime(mUserManager.getInfo().now, "yyyy-MM-dd HH:mm:ss");
		Logger2.getInstance().log("isShowSourceCardView startGetTime:" + startGetTime + "  endGetTime:" + endGetTime + "  currentTime:" +currentTime);
		// The start is inclusive and the end exclusive, so the current time must fall in [start,
		// end).
		if (startGetTime <= currentTime && currentTime < endGetTime) {
			return true;
		} else {
			return false;
		}
	}

}
