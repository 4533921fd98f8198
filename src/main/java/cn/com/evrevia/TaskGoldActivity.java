/*
 * Shows the user's gold balance and a grid of items that can be bought with gold. onCreate binds
 * the views and an empty adapter. onResume re-reads the balance and re-requests the item list, so
 * both are refreshed each time the screen returns to the foreground, including after a visit to an
 * item's detail page. The list request toggles the footer loading view and the no-data label, then
 * fills the adapter. Tapping a cell opens the detail screen with that item, and the header menu
 * opens the gold bill screen.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.evrevia.adapter.GoldShopGridViewAdapter;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.GoldShopListMsg;
import cn.com.evrevia.httpitf.GoldShopListReq;
import cn.com.evrevia.httpitf.GoldShopListRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.service2.AdManager;
import cn.com.evrevia.service2.ChannelConfig;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;

public class TaskGoldActivity extends ChildBaseActivity implements AdapterView.OnItemClickListener {

	private GridView gridView;

	private GoldShopGridViewAdapter adapter;

	private TextView nodataText;

	private TextView moneyText;

	private ScrollView scrollView;

	private View footerView;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_taskgold);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.my_gold);
		setHeaderButtonMenu(0, R.string.income_expend_record);
		showToolBar(3);
		nodataText = (TextView) findViewById(R.id.activity_taskgold_loading_nodata);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		gridView = (GridView) findViewById(R.id.activity_taskgold_gridview);
		moneyText = (TextView) findViewById(R.id.activity_taskgold_money);
		footerView = findViewById(R.id.listview_footer_root);
		// The adapter exists before any request runs, so onItemClick can always read its data
		// list, which may still be empty.
		adapter = new GoldShopGridViewAdapter(TaskGoldActivity.this.mInstance);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		// The banner ad appears only when the channel configuration enables it for this screen.
		if (ChannelConfig.isGdtAdGoldShow(mInstance)) {
			AdManager.showBanner(this);
		}
	}

	private void loadShopList() {
		GoldShopListReq req = new GoldShopListReq(mUserManager.getUserId());
		// Only the user id is sent, and the whole item list comes back in one response.
		GoldShopListMsg msg = new GoldShopListMsg(mInstance, HttpRequest.HttpMethod.POST, "http://api.callapp.example/client/Handle", req);
		msg.commitAsync(new ItfMsg.OnItfListener() {

			@Override
			public void onSuccess(BaseRsp basersp, String arg1, boolean arg2) {
				handleShopList((GoldShopListRsp) basersp, arg1, arg2);
			}

			@Override
			public void onStart() {
				// The footer acts as the loading indicator while a request is in flight.
				footerView.setVisibility(View.VISIBLE);
				nodataText.setVisibility(View.GONE);
			}

			public void handleShopList(GoldShopListRsp respone, String rawString, boolean useCache) {
				footerView.setVisibility(View.GONE);
				// On an empty list the no-data label is shown, but the adapter is not cleared, so
				// items from an earlier load stay in the grid.
				if (EmptyUtils.isEmpty(respone.info)) {
					nodataText.setVisibility(View.VISIBLE);
				} else {
					adapter.setData(respone.info);
					// scroll back to the top once the grid has been laid out
					scrollView.postDelayed(new Runnable() {

						@Override
						public void run() {
							scrollView.scrollTo(0, 0);
						}
					}, 10);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// A failure hides the loading footer, shows the no-data label and toasts the
				// server's message.
				footerView.setVisibility(View.GONE);
				nodataText.setVisibility(View.VISIBLE);
				showToast(strMsg);
			}
		});
	}

	public void refreshGoldCount() {
		// Any exception while reading the user info is only printed, and the label keeps its
		// previous text.
		try {
			// Appending an empty string turns the count into text before it is set on the label.
			moneyText.setText(mUserManager.getInfo().gold + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void menuOnClick(View v) {
		// The tag string tells the bill screen which kind of records to show.
		AppUtils.startActivityWithData(TaskGoldActivity.this, UserBillActivity.class, "GET_USERBILL_GOLD");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This bounds check ignores taps on positions past the end of the loaded data.
		if (adapter == null || adapter.getData().size() <= position) {
			return;
		}

		GoldShopListRsp.Info mInfo = (GoldShopListRsp.Info) adapter.getData().get(position);
		if (mInfo != null) {
			// The whole item is passed along, so the detail screen can show it without another
			// request.
			AppUtils.startActivityWithData(mInstance, TaskGoldShopDetailActivity.class, mInfo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is refreshed first, then the list request starts on every resume.
		refreshGoldCount();
		loadShopList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
