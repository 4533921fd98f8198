/*
 * Shows one gold-shop item and lets the user redeem it for gold. The item arrives as a
 * Serializable extra, either as a full item or as an Integer id. For an id, the whole list is
 * fetched and the entry with that shopid is picked. showShopDetail fills the views from the shared
 * shopInfo field, and the redeem flow in viewOnClick and exchangeShop reads that same field.
 * Redeeming checks for a bound phone, then the gold balance, then asks for confirmation, sends the
 * exchange request and ends with a dialog that closes the screen.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.GoldExchangeMsg;
import cn.com.evrevia.httpitf.GoldExchangeReq;
import cn.com.evrevia.httpitf.GoldExchangeRsp;
import cn.com.evrevia.httpitf.GoldShopListMsg;
import cn.com.evrevia.httpitf.GoldShopListReq;
import cn.com.evrevia.httpitf.GoldShopListRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.service2.ImageLoaderHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.ToastUtil;

import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;

/**
 * 金币兑换商品详情页面
 */
public class TaskGoldShopDetailActivity extends ChildBaseActivity {

	private ImageView shopImage;

	private TextView changeNumberText;

	private TextView detailText;

	private TextView ruleText;

	private TextView goldText;

	private Button rechangeButton;

	/**
	 * Stays null until the extra or the id lookup sets it, and taps are ignored while it is null.
	 */
	private GoldShopListRsp.Info shopInfo;

	private ScrollView scrollView;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_taskgold_shopdetail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.shopdetail);
		showToolBar(1);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		shopImage = (ImageView) findViewById(R.id.activity_taskgold_shopdetail_img);
		changeNumberText = (TextView) findViewById(R.id.activity_taskgold_shopdetail_changenumber_tv);
		goldText = (TextView) findViewById(R.id.activity_taskgold_shopdetail_gold);
		detailText = (TextView) findViewById(R.id.activity_taskgold_shopdetail_detail);
		ruleText = (TextView) findViewById(R.id.activity_taskgold_shopdetail_rule);
		rechangeButton = (Button) findViewById(R.id.activity_taskgold_shopdetail_rechange);

		// either a full shop item or only its id is passed in
		Serializable mSerializable = getIntent().getSerializableExtra("intent_data0");
		// A missing extra only shows a toast. An extra of any other type is ignored without a
		// message, and in both cases the content view is never made visible.
		if (mSerializable == null) {
			showToast("缺少参数");
		} else if (mSerializable instanceof GoldShopListRsp.Info) {
			shopInfo = (GoldShopListRsp.Info) mSerializable;
			showShopDetail();
		} else if (mSerializable instanceof Integer) {
			Integer shopId = (Integer) mSerializable;
			loadShopById(shopId);
		}
	}

	private void loadShopById(final Integer shopId) {
		// Looking up an item by id reuses the list request and filters on the client.
		GoldShopListReq req = new GoldShopListReq(mUserManager.getUserId());
		GoldShopListMsg msg = new GoldShopListMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.callapp.example/client/Handle", req);
		msg.commitAsync(new ItfMsg.OnItfListener() {

			@Override
			public void onSuccess(BaseRsp basersp, String arg1, boolean arg2) {
				handleShopList((GoldShopListRsp) basersp, arg1, arg2);
			}

			@Override
			public void onStart() {
				showProgressBar("正在获取商品信息...");
			}

			public void handleShopList(GoldShopListRsp respone, String rawString, boolean useCache) {
				dismissProgressBar();
				if (EmptyUtils.isEmpty(respone.info)) {
					ToastUtil.show(mInstance, "商品列表为空");
				} else {
					// A linear scan keeps the first entry whose shopid equals the requested id.
					// For example, asking for id 7 from a list with shopids 3 and 7 picks the
					// second entry and stops there.
					for (GoldShopListRsp.Info mInfo : respone.info) {
						if (mInfo.shopid == shopId.intValue()) {
							shopInfo = mInfo;
							showShopDetail();
							break;
						}
					}
					// If the scan finds no match, shopInfo is still null here, so the not-found
					// toast is shown.
					if (shopInfo == null) {
						ToastUtil.show(mInstance, "未找到该商品");
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				dismissProgressBar();
				ToastUtil.show(mInstance, strMsg);
			}
		});
	}

	private void showShopDetail() {
		if (shopInfo != null) {
			try {
				ImageLoaderHelper.display(shopInfo.shopimages, shopImage);
				changeNumberText.setText("已兑：" + shopInfo.change_number);
				goldText.setText(shopInfo.exchange_gold + getString(R.string.gold));
				detailText.setText(shopInfo.prizedetail);
				ruleText.setText(shopInfo.prizerules);
				// An item counts as sold out once the redeemed count reaches the stock. For
				// example, 50 redeemed of 50 disables the button and changes its label. Otherwise
				// the button keeps its layout state.
				if (shopInfo.change_number >= shopInfo.number) {
					rechangeButton.setEnabled(false);
					rechangeButton.setText("已兑完");
				}
				// The content becomes visible only after every field has been filled.
				scrollView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				// If any exception occurs while filling, its message is toasted and the content
				// may stay hidden.
				if (e != null) {
					showToast(e.getMessage());
				}
			}
		}
	}

	public void viewOnClick(View v) {
		if (shopInfo != null) {
			// Only the redeem button is handled, and only once an item is loaded.
			if (v == rechangeButton) {
				if (TextUtils.isEmpty(mUserManager.getInfo().phone)) {
					new EGConfirmPopMenu(mInstance).setTitle("温馨提示").setContent("商品兑换后客服会联系您寄送事宜，请先绑定手机号码！").setLeftButtonText("取消").setRightButtonText("去绑定").setRightListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							AppUtils.startActivityWithData(mInstance, ChangePhoneActivity.class);
						}
					}).show();
				} else if (shopInfo.exchange_gold > mUserManager.getInfo().gold) {
					showToast("您的金币不足，再去赚点再来吧...");
				} else {
					new EGConfirmPopMenu(mInstance).setTitle("商品兑换").setContent("是否确认兑换此商品？").setRightButtonText("兑换").setRightListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							exchangeShop();
						}
					}).show();
				}
			}
		}
	}

	private void exchangeShop() {
		// The item id is sent as a string.
		GoldExchangeReq req = new GoldExchangeReq(mUserManager.getUserId(), shopInfo.shopid + "");
		GoldExchangeMsg msg = new GoldExchangeMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.callapp.example/client/Handle", req);
		msg.commitAsync(new ItfMsg.OnItfListener() {

			@Override
			public void onSuccess(BaseRsp basersp, String arg1, boolean arg2) {
				handleExchange((GoldExchangeRsp) basersp, arg1, arg2);
			}

			@Override
			public void onStart() {
				showProgressBar("正在请求");
			}

			public void handleExchange(GoldExchangeRsp respone, String rawString, boolean useCache) {
				dismissProgressBar();
				// User info is re-queried so the stored gold balance reflects the spend.
				mUserManager.queryUserInfo(true, null);
				showResultDialog("兑换成功",true);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				dismissProgressBar();
				// A failure shows both a toast and the result dialog.
				showToast(strMsg);
				showResultDialog("兑换失败",true);
			}
		});
	}

	/**
	 * When isFinish is true, dismissing the dialog with its button closes this screen. Both
	 * callers in exchangeShop pass true.
	 */
	protected void showResultDialog(String msg,final boolean isFinish){
		new EGConfirmPopMenu(mInstance).setTitle("提示").setContent(msg).setSingleButton().setLeftButtonText("确定").setLeftListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isFinish){
					TaskGoldShopDetailActivity.this.finish();
				}
            }
        }).show();
	}


}
