/*
 * Shows details of frozen call fare from the stored user info: the frozen total, the amount
 * already returned, the per-stage return, and the return period with its length in months. The
 * amount rows are filled first, so they still show when the period dates fail to parse.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FreezeTelephonefareActivity extends ChildBaseActivity {
	private TextView countArrow;
	private TextView alreadyArrow;
	private TextView stageArrow;
	private TextView dateArrow;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_freeze_teleohonefare);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    showToolBar(1);
	    setHeaderTitle(R.string.freeze_telephonefare);
	    
		countArrow = (TextView) findViewById(R.id.activity_freezetelephone_count_arrow);
		alreadyArrow = (TextView) findViewById(R.id.activity_freezetelephone_already_arrow);
		stageArrow = (TextView) findViewById(R.id.activity_freezetelephone_stage_arrow);
		dateArrow = (TextView) findViewById(R.id.activity_freezetelephone_date_arrow);
		showFrozenDetails();
	}

	private void showFrozenDetails() {
		// Divides the minute fields by 10 to show yuan; if the fields are integers, the remainder
		// is dropped, so 25 shows as 2元.
		countArrow.setText((mUserManager.getInfo().userPresent.frozenPersent / 10) + "元"); 
		alreadyArrow.setText((mUserManager.getInfo().userPresent.beenReturnPersent / 10) + "元");
		stageArrow.setText(mUserManager.getInfo().userPresent.returnPersent + "分钟("
							+ (mUserManager.getInfo().userPresent.returnPersent / 10) + "元)");
		
		// Dates are read as yyyy-MM-dd and shown as two-digit year plus month.
		SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format = new SimpleDateFormat("yy年MM月");
		Date startDate = null;
		Date endDate = null;
		int intervalMonth = 0;
		try {
			startDate = parse.parse(mUserManager.getInfo().userPresent.returnStartTime);
			endDate = parse.parse(mUserManager.getInfo().userPresent.returnEndTime);
			@SuppressWarnings("deprecation")
			int year = endDate.getYear() - startDate.getYear();
			@SuppressWarnings("deprecation")
			int month = endDate.getMonth() - startDate.getMonth();
			intervalMonth = year * 12 + month;
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		dateArrow.setText(format.format(startDate) + "-" 
							+ format.format(endDate) + "("+ intervalMonth + "个月)");
	}
}
