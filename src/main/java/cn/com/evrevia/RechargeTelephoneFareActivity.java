/*
 * Lets the user top up phone credit by choosing one of three preset amounts or typing a custom
 * one, choosing one of five payment options, and paying through AlipayPayer or WxPayer. On create
 * the discount tiers are fetched and sorted, and the first preset is clicked, which shows the
 * discounted price for that amount. The amount lives in selectedAmount, while the chosen payment
 * option is stored only as level 1 on its TextView's right compound drawable and read back by
 * getPayType. A custom amount outside allAmounts disables options 2 to 4 and switches to option 0
 * unless 0 or 1 is chosen.
 */
package cn.com.evrevia;

import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.RechargeListMsg;
import cn.com.evrevia.httpitf.RechargeListReq;
import cn.com.evrevia.model.http.RechargeListModel;
import cn.com.evrevia.pay.alipay.AlipayPayer;
import cn.com.evrevia.pay.wechat.WxPayer;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.ToastUtil;

import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.util.Collections;

/**
 * 充值话费
 *
 */
public class RechargeTelephoneFareActivity extends ChildBaseActivity {

	private ScrollView scrollView;
	
	/**
	 * Parallel to presetAmounts: box i stands for presetAmounts[i].
	 */
	private CheckBox presetCheckBoxes[] = new CheckBox[3];
	private EditText customAmountInput;
	private Button customAmountButton,confirmButton;
	private TextView rateTextView;
	private TextView discountView;
	
	/**
	 * The index order alipay, wxpay, mobile, unicom, telecom is the pay type returned by
	 * getPayType.
	 */
	private TextView[] payOptionViews;
	private TextView alipayText,wxpayText,mobileText,unicomText,telecomText;
	private LinearLayout  moreLayout;
	private View rootView;
	
	/**
	 * Set by showDiscount for the label only; the amount sent to the payers is selectedAmount.
	 */
	private double discountedPrice;
	private RechargeListModel rechargeList;
	
	private int[] presetAmounts = {10, 30, 100};
	/**
	 * Custom amounts equal to one of these keep options 2 to 4 enabled; any other non-zero amount
	 * disables them.
	 */
	private int[] allAmounts = {10, 30, 50, 100};	
	
	// 当前选择的充值金额
	private int selectedAmount = 100;
	
	
	@Override
	protected void setConView() {
		setContentView(R.layout.activity_rechargetelephonefare);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showToolBar(1);
		setHeaderTitle("话费充值");

		scrollView = (ScrollView)findViewById(R.id.recharge_scrollview);
		rootView = findViewById(R.id.recharge_root);
		
		alipayText = (TextView)findViewById(R.id.activity_recharge_alipay_textview);
		wxpayText = (TextView)findViewById(R.id.activity_recharge_wxpay_textview);
		mobileText = (TextView)findViewById(R.id.activity_recharge_mobile_textview);
		unicomText = (TextView)findViewById(R.id.activity_recharge_unicom_textview);
		telecomText = (TextView)findViewById(R.id.activity_recharge_telecom_textview);
		
		rateTextView = (TextView)findViewById(R.id.rateText);
		moreLayout = (LinearLayout)findViewById(R.id.activity_recharge_more_linear);
		
		confirmButton = (Button) findViewById(R.id.activity_recharge_confirm_button);
		
		payOptionViews = new TextView[]{
				alipayText, wxpayText, mobileText, unicomText, telecomText
		};
		
		// Each label highlights only its unit character: for 30 the text is "30元", start is 2, and
		// the span covers index 2 to 3.
		for (int i = 0; i < 3; i++) {
			TextAppearanceSpan	textAppearanceSpan = new TextAppearanceSpan(this, R.style.rechargeTextHiglight);
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(presetAmounts[i] + "元");
			int start = String.valueOf(presetAmounts[i]).length();
			spannableStringBuilder.setSpan(textAppearanceSpan, start, start + 1, 0);

			// Box ids are looked up by name, recharge_item_money_1 to _3.
			presetCheckBoxes[i] = (CheckBox)findViewById(getResources().getIdentifier("recharge_item_money_" + (i + 1), "id", getPackageName()));
			presetCheckBoxes[i].setText(spannableStringBuilder);
			presetCheckBoxes[i].setOnClickListener(this);
		}
		
		customAmountInput = (EditText)findViewById(R.id.recharge_item_money_4_edittext);
		customAmountInput.addTextChangedListener(new AmountTextWatcher());
		
		customAmountButton = (Button)findViewById(R.id.recharge_item_money_4_button);			
		customAmountButton.setOnClickListener(this);
		
		discountView = (TextView)findViewById(R.id.recharge_item_youhui);
	
		// Option 0 is selected before any click.
		highlightPayType(0);
		
		for (int i=0, len = payOptionViews.length; i<len; i++) {
			payOptionViews[i].setOnClickListener(this);
		}
		
		confirmButton.setOnClickListener(this);
		
		loadRechargeList();
	}

	/**
	 * 获取充值信息列表
	 */
	private void loadRechargeList() {
		RechargeListReq req = new RechargeListReq(mUserManager.getUserKey());
		RechargeListMsg rMsg = new RechargeListMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.service.example/client/Handle", req);
		
		rMsg.commitAsync(new ItfMsg.OnItfListener<RechargeListModel>(){

			@Override
			public void onStart() {
				showProgressBar("正在加载...");
			}

			@Override
			public void onSuccess(RechargeListModel rechargeListModel, String rawString, boolean useCache) {
				handleRechargeList(rechargeListModel, rawString, useCache);
			}

			@Override
			public void onFailure(int error, String msg) {
				dismissProgressBar();
				
				ToastUtil.show(mInstance, "加载数据失败");
			}
			
			public void handleRechargeList(RechargeListModel rechargeListModel, String rawString, boolean useCache) {
				dismissProgressBar();
				
				// The list is sorted so findMatchingInfo scans tiers in a fixed order, then the
				// first preset is clicked in code so onClick selects 10 and shows its discount.
				rechargeList = rechargeListModel;
				
				// 排序
				Collections.sort(rechargeList.info);

				// 默认选中第一个预置金额
				presetCheckBoxes[0].performClick();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// A preset click shows its discount, unchecks the others, swaps the custom input back to
		// its button, re-enables options 2 to 4 and returns, so the payment-option and confirm
		// branches below do not run for it.
		for (int i = 0; i < 3; i++) {
			if (v == presetCheckBoxes[i]) {
				showDiscount(presetAmounts[i]); //充值优惠
			
				for (int j = 0; j < 3; j++) {
					if (i != j) {
						presetCheckBoxes[j].setChecked(false);
						presetCheckBoxes[j].setTextColor(getResources().getColor(R.color.black));
					}
				}
				
				customAmountInput.clearFocus();
				customAmountInput.setVisibility(View.GONE);
				customAmountButton.setVisibility(View.VISIBLE);
				
				presetCheckBoxes[i].setTextColor(getResources().getColor(R.color.white));
				presetCheckBoxes[i].setChecked(true);
				selectedAmount = presetAmounts[i];
				
				// 预置金额允许使用任何充值方式
				for (int k = 2; k < 5; k++)
					payOptionViews[k].setEnabled(true);
				
				confirmButton.setEnabled(true);
				
				return;

			}
		}
		
		// Opening the custom field clears every preset; its setText("") also runs
		// AmountTextWatcher, which parses the empty text as 0.
		if (v == customAmountButton) {
			
			for (int i = 0; i < 3; i++) {
				presetCheckBoxes[i].setTextColor(getResources().getColor(R.color.black));
				presetCheckBoxes[i].setChecked(false);
			}
			
			confirmButton.setEnabled(true);
			customAmountButton.setVisibility(View.GONE);
			customAmountInput.setVisibility(View.VISIBLE);
			customAmountInput.setText("");
			customAmountInput.requestFocus();
			AppUtils.showKeyboard(this, customAmountInput);
				
			selectedAmount = 0;
		}		
		
		// A payment-option click moves level 1 to the clicked view and sets level 0 on the other
		// four.
		for (int i=0, len = payOptionViews.length; i<len; i++) {
			if (payOptionViews[i] == v) {
				LevelListDrawable lv = (LevelListDrawable) payOptionViews[i].getCompoundDrawables()[2];
				lv.setLevel(1);
				
				for (int j=0; j<len; j++) {
					if (j!=i) {
						lv = (LevelListDrawable) payOptionViews[j].getCompoundDrawables()[2];
						lv.setLevel(0);
					}
				}
				break;
			}			
		}		
		
		if (confirmButton == v) {
			// Nothing is paid until the tier list has loaded.
			if (rechargeList == null) {
				showToast("未能获取到充值规则，请关闭页面进入重试");
				return;
			}
			
			int payType = getPayType();
			double rechargeMoney = getSelectedMoney();

			// Amounts below 1, such as 0 after opening the custom field without typing, stop here
			// with a toast.
			if (rechargeMoney == -1) {
				showToast(R.string.recharge_money_not_choose);
				return;

			} else if (rechargeMoney < 1) {
				showToast(R.string.recharge_money_must_one);
				return;
		
			}
			
			// Only indexes 0 and 1 start a payment; with 2 to 4 or none selected, confirm does
			// nothing more.
			if (payType == 0) {
				// The double is turned into text, so an amount of 30 is sent as "30.0".
				payByAlipay(String.valueOf(rechargeMoney));
			
			} else if (payType == 1) {
				payByWxpay(String.valueOf(rechargeMoney));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Re-queries user info on each resume with no listener, so nothing here reacts to its
		// result.
		mUserManager.queryUserInfo(true, null);
	}

	/**
	 * 微信支付
	 */
	private void payByWxpay(String money) {
		WxPayer wxpayUtil = new WxPayer(mInstance);
		
		wxpayUtil.submitOrder(money, mUserManager.getUserKey(), new WxPayer.WxPayListener() {

			@Override
			public void onStart() {
				showProgressBar("正在支付...");
			}

			@Override
			public void onSuccess() {
				dismissProgressBar();
			}

			@Override
			public void onError(int error, String msg) {
				dismissProgressBar();
				ToastUtil.show(mInstance, msg);
			}
		});
	}

	/**
	 * 支付宝支付
	 */  
	private void payByAlipay(String money) {
		// Shows a progress bar while paying and a toast when the payer reports back; WxPayer's
		// success only hides the bar.
		AlipayPayer mAlipayUtil = new AlipayPayer(this);
		
		mAlipayUtil.submitOrder(money, mUserManager.getUserKey(), new AlipayPayer.AlipayListener() {

			@Override
			public void onStart() {
				showProgressBar("正在支付...");
			}

			@Override
			public void onResult(int code) {
				dismissProgressBar();
				ToastUtil.show(mInstance, "支付成功");
			}

			@Override
			public void onError(int error, String msg) {
				dismissProgressBar();
				ToastUtil.show(mInstance, "支付失败");
			}
		});
	}
	
	/**
	 * Returns the index of the first option whose right drawable is at level 1, or -1 when none
	 * is; each option must carry a LevelListDrawable on its right or the cast fails.
	 */
	private int getPayType() {
		for (int i=0, len=payOptionViews.length; i<len; i++) {
			LevelListDrawable lv = (LevelListDrawable) payOptionViews[i].getCompoundDrawables()[2];
			
			if (lv.getLevel()==1) return i;
		}
		
		return -1;
	}
	
	/**
	 * Sets level 1 on the given index and 0 on the rest; an index outside 0 to 4 clears them all.
	 */
	private void highlightPayType(int index) {
		LevelListDrawable lv;
		for (int i=0, len = payOptionViews.length; i<len; i++) {
			if (i==index) {
				lv = (LevelListDrawable) payOptionViews[i].getCompoundDrawables()[2];
				lv.setLevel(1);
				
			} else {
				lv = (LevelListDrawable) payOptionViews[i].getCompoundDrawables()[2];
				lv.setLevel(0);
			}
		}
	}
	
	/**
	 * 获取充值金额
	 */
	private double getSelectedMoney() {
		// The int amount widened to double; it is 0 while no amount is chosen.
		return selectedAmount;
	}

	protected void showDiscount(int money) {
		// Does nothing until the tier list has loaded, so early clicks leave the label as it was.
		if(rechargeList != null && rechargeList.info != null) {
			RechargeListModel.Info info = findMatchingInfo(money);
			// no rule matches amounts below the smallest tier
			if (info == null) {
				discountView.setVisibility(View.GONE);
				return;
			}
			
			// Rounded half up to two places; e.g. 10 with discount 0.75 gives 7.5, and 30 with 0.5
			// gives 15.0, which the whole-number check prints as "15".
			BigDecimal bigDecimal = new BigDecimal(money * info.discount);
			discountedPrice = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			
			String priceString;
			
			if ((discountedPrice % 1.0) == 0) {
				priceString = String.valueOf((int) discountedPrice);
				
			} else {
				priceString = String.valueOf(discountedPrice);
			}
			
			TextAppearanceSpan highlightTextSpan = new TextAppearanceSpan(this, R.style.yellowTextHiglight);
			TextAppearanceSpan discountTextSpan = new TextAppearanceSpan(this, R.style.discountTextHiglight);

			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("优惠价：" + priceString + "  (" + info.describe + ")");
			int length = priceString.length();
			
			// The prefix "优惠价：" is four characters, so the price span starts at 4; with price
			// "7.5" it covers 4 to 6, and the second span starts at 8, the second space, running
			// to the end over the description.
			spannableStringBuilder.setSpan(highlightTextSpan, 4, length + 4, 0);
			spannableStringBuilder.setSpan(discountTextSpan, length + 5, spannableStringBuilder.length(), 0);
			
			discountView.setText(spannableStringBuilder);
			discountView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the first tier, in list order, whose money is at most the amount; e.g. tiers in
	 * order 100, 50, 10 and amount 30 skip 100 and 50 and return 10. With no such tier it returns
	 * null.
	 */
	protected RechargeListModel.Info findMatchingInfo(int money) {
		if(rechargeList != null && rechargeList.info != null) {
			for(RechargeListModel.Info nextInfo : rechargeList.info) {
				if(money < nextInfo.money)
					continue;
				return nextInfo;
			}
		}

		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class AmountTextWatcher implements TextWatcher {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * @param s:输入改变后的字符串
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// Empty text counts as 0; text that does not parse, including numbers past the int
			// range, shows a toast, resets the amount to 0 and clears the field, which runs this
			// watcher again with empty text.
			String text = s.toString().trim();
			
			try {
				selectedAmount = Integer.parseInt(text.equals("")?"0":text);
				showDiscount(selectedAmount);
				
			} catch (NumberFormatException e) {
				Toast.makeText(mInstance, "无效的金额", Toast.LENGTH_SHORT).show();
				selectedAmount = 0;
				s.clear();
			}
			
            // A zero amount leaves the payment options as they were.
            if (selectedAmount != 0) {
            	boolean isFound = false;
            	
            	for (int moneyItem : allAmounts) {
            		if(selectedAmount == moneyItem) {
           				isFound = true;
            		}
            	}
            	
            	// For example 20 is not listed, so option 0 is selected unless 0 or 1 already is,
            	// and options 2 to 4 are disabled; 50 is listed and re-enables them.
            	if (!isFound) { //如果不在这四个数字里面，前面两种支付方式，使用默认值
            		int currentPayIndex = getPayType();
            		// 必须两种微信或支付宝支付方式，自动切换到支付宝支付
            		if(currentPayIndex != 0 && currentPayIndex != 1) {
            			highlightPayType(0); 
            		}
            		
            		for(int i = 2; i < 5; i++)
            			payOptionViews[i].setEnabled(false);            		
            		
            	} else {
            		for(int i = 2; i < 5; i++)
            			payOptionViews[i].setEnabled(true);
            	}
            }
            
		}
	}
}
