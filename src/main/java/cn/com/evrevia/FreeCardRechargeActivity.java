/*
 * Redeems a recharge card: the card code typed into the input is posted with the user key, and on
 * success the user info is queried again before the fare screens open. The confirm button is
 * enabled or disabled from the input's length on each text change, and an empty code is rejected
 * before any request is sent. Ads are shown only when the channel config allows them.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.CardRechargeReq;
import cn.com.evrevia.httpitf.ItfBaseMsg;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.service2.AdManager;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.http.client.HttpRequest;

public class FreeCardRechargeActivity extends ChildBaseActivity implements TextWatcher {
    private ContactAddActivity.ClearableEditField phoneInput;
	private EditText cardEditText;
	private Button confirmButton;
	@Override
	protected void setConView() {
		setContentView(R.layout.activity_freecard_recharge);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    showToolBar(1);
	    setHeaderTitle(R.string.card_recharge);
		// The clearable field and cardEditText wrap the same view id, so clearing, keyboard hiding
		// and card entry all act on one input.
		phoneInput = new ContactAddActivity.ClearableEditField((EditText)findViewById(R.id.egPopmenuEdit), findViewById(R.id.egPopmenuEditLine), (ImageView) findViewById(R.id.egPopmenuEditDelete));
		cardEditText = (EditText) findViewById(R.id.egPopmenuEdit);
		confirmButton = (Button) findViewById(R.id.activity_freecard_recharge_button);
		cardEditText.addTextChangedListener(this);
		// Clicks go to this activity's onClick, which calls super.onClick first and then checks
		// for the confirm button.
		confirmButton.setOnClickListener(this);
		if (ChannelConfig.isGdtAdRechargeShow(mInstance)) {
			AdManager.showAppwall(this);
			AdManager.showBanner(this);
		}
	}

    @Override
    public void finish() {
        if (phoneInput != null) {
            // Hides the soft keyboard for the input before the activity closes.
            AppUtils.hideKeyboard(this, phoneInput.editText);
        }
        super.finish();
    }

    @Override
	public void onClick(View v){
		super.onClick(v);
		if(v==confirmButton){
		    String camilo = cardEditText.getText().toString();
			// An empty code shows a toast and sends no request.
			if(EmptyUtils.isEmpty(camilo)){
				showToast("充值卡密不能为空");
			}else{

				CardRechargeReq req = new CardRechargeReq(mUserManager.getUserKey(), camilo);
				ItfBaseMsg msg = new ItfBaseMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.voicecall.example/client/Handle", req);
				msg.commitAsync(new ItfMsg.OnItfListener<BaseRsp>() {
					@Override
					public void onStart() {
						showProgressBar("正在充值");
					}	
					
					@Override
					public void onSuccess(BaseRsp respone, String rawString, boolean useCache) {
						// The progress bar from onStart stays up until one of
						// redirectToFareViews's callbacks dismisses it.
						showToast("充值成功");
						redirectToFareViews();
					}
					
					@Override
					public void onFailure(int error, String msg) {
						dismissProgressBar();
						showToast(msg);
					}
				});
			}
		}
	}

	private void redirectToFareViews(){
		// Both outcomes close this screen; only a successful info query opens the fare screens.
		UserSession.getInstance().queryUserInfo(true, new ItfMsg.OnItfListener<UserInfoRsp>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(UserInfoRsp respone, String rawString, boolean useCache) {
				dismissProgressBar();
				// Two activities are started in order, so the frozen-fare screen lands on top and
				// going back from it reaches the fare summary.
				startActivity(new Intent(FreeCardRechargeActivity.this, FreeTelephoneFareActivity.class));
				startActivity(new Intent(FreeCardRechargeActivity.this, FreezeTelephonefareActivity.class));
				finish();
			}

			@Override
			public void onFailure(int error, String msg) {
				dismissProgressBar();
				finish();
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Enables the confirm button only while the input holds at least one character.
		if(s.length()>0){
			confirmButton.setEnabled(true);
		}else{
			confirmButton.setEnabled(false);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
