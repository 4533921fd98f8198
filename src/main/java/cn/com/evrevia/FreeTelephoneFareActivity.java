/*
 * Shows a summary of call minutes from the stored user info: the remaining minutes are built from
 * three fields, along with the used minutes and, when it is positive, the frozen amount. The rows
 * for used, source and frozen minutes each open a detail screen through the shared onClick.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.evrevia.util.AppUtils;

import java.io.Serializable;

public class FreeTelephoneFareActivity extends ChildBaseActivity {

	private View remainingRelative;
	private View useRelative;
	private View sourceRelative;
	private View frozenRelative;
	private TextView remainingArrow;
	private TextView useArrow;
	private TextView frozenArrow;
	@Override
	protected void setConView() {
		setContentView(R.layout.activity_free_telephonefare);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToolBar(1);
	    setHeaderTitle(R.string.telephone_fare);
		remainingRelative = findViewById(R.id.activity_freetelephone_shengyu_relative);
		useRelative = findViewById(R.id.activity_freetelephone_use_relative);
		sourceRelative = findViewById(R.id.activity_freetelephone_source_relative);
		frozenRelative = findViewById(R.id.activity_freetelephone_dongjie_relative);
		remainingArrow = (TextView) findViewById(R.id.activity_freetelephone_shengyu_arrow);
		useArrow = (TextView) findViewById(R.id.activity_freetelephone_use_arrow); 
		frozenArrow = (TextView) findViewById(R.id.activity_freetelephone_dongjie_arrow);

		bindClickListeners();
		showFareInfo();
	}

	private void bindClickListeners() {
		remainingRelative.setOnClickListener(this);
		useRelative.setOnClickListener(this);
		sourceRelative.setOnClickListener(this);
		frozenRelative.setOnClickListener(this);
	}
	
	private void showFareInfo() {
		// The remaining-minutes value combines callMinutes with the monthly and invitation present
		// fields, then adds the 分钟 suffix.
		remainingArrow.setText(String.valueOf(mUserManager.getInfo().callMinutes
				+ mUserManager.getInfo().userPresent.amonthawayPersent
				+ mUserManager.getInfo().userPresent.invitationPersent) + "分钟");
		useArrow.setText(mUserManager.getInfo().useTime + "分钟");
		// The frozen row is made visible only when frozenPersent is positive; otherwise it keeps
		// the visibility set in the layout.
		if (mUserManager.getInfo().userPresent.frozenPersent > 0) {
			frozenRelative.setVisibility(View.VISIBLE);
			frozenArrow.setText(mUserManager.getInfo().userPresent.frozenPersent + "分钟");
		}
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		if(v == useRelative){
			// The bill screen receives the single value "GET_USERBILL" as its data; the other two
			// screens receive an empty array.
			AppUtils.startActivityWithData(this, UserBillActivity.class, new Serializable[]{ "GET_USERBILL" });
		}
		if(v == sourceRelative){
			AppUtils.startActivityWithData(this, FreeTelephoneFareSourceActivity.class, new Serializable[]{ });
		}
		if(v == frozenRelative){
			AppUtils.startActivityWithData(this, FreezeTelephonefareActivity.class, new Serializable[]{ });
		}
	}
}
