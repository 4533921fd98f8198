/*
 * Collects name, phone and address for an exchange and lets the user pick one of two payment
 * types, held in payType. The choice is shown by the level of each option's right-hand drawable:
 * level 1 on the chosen option and 0 on the other, with alipay chosen at startup.
 */
package cn.com.evrevia;

import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ExchangeUserInfoActivity extends ChildBaseActivity{
	private EditText usernameEdit,userphoneEdit,useraddressEdit;
	private Button exchangeButton;
	TextView alipayText,wxpayText;
	/**
	 * 1 for the alipay option, 2 for the wxpay option.
	 */
	int payType = 1; //默认为支付宝支付
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.exchange_userinfo);
		showToolBar(1);
		exchangeButton = (Button)findViewById(R.id.mExchangeButton);
		usernameEdit = (EditText)findViewById(R.id.exchange_username);
		userphoneEdit = (EditText)findViewById(R.id.exchange_userphone);
		useraddressEdit = (EditText)findViewById(R.id.exchange_useraddress);
		alipayText = (TextView)findViewById(R.id.exchange_alipay);
		wxpayText = (TextView)findViewById(R.id.exchange_wxpay);
		
		((LevelListDrawable)alipayText.getCompoundDrawables()[2]).setLevel(1);
		((LevelListDrawable)wxpayText.getCompoundDrawables()[2]).setLevel(0);
		
	}
	
	@Override
	protected void setConView() {
		
		setContentView(R.layout.exchange_userinfo_layout);
	}
	
	/**
	 * The base class handles the click first; only the two payment options are acted on here.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.exchange_alipay:
			selectPayType(R.id.exchange_alipay);
			break;
		case R.id.exchange_wxpay:
			selectPayType(R.id.exchange_wxpay);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Index 2 of getCompoundDrawables is the right-hand drawable, which must be a
	 * LevelListDrawable for the cast to work. Any id other than the two options falls back to
	 * payType 1, the same as at startup.
	 */
	private void selectPayType(int vid) {
		if(vid == R.id.exchange_alipay) {
			payType = 1;
			((LevelListDrawable)alipayText.getCompoundDrawables()[2]).setLevel(1);
			((LevelListDrawable)wxpayText.getCompoundDrawables()[2]).setLevel(0);
		}else if(vid == R.id.exchange_wxpay) {
			payType = 2;
			((LevelListDrawable)alipayText.getCompoundDrawables()[2]).setLevel(0);
			((LevelListDrawable)wxpayText.getCompoundDrawables()[2]).setLevel(1);
		}else {
			payType = 1;
			((LevelListDrawable) alipayText.getCompoundDrawables()[2])
					.setLevel(1);
			((LevelListDrawable) wxpayText.getCompoundDrawables()[2])
					.setLevel(0);
		}
	}
}
