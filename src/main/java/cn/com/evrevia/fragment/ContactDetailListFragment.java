/*
 * Builds a contact's detail rows from the base fragment's contact detail info: phone numbers,
 * company, office location and email addresses, each as a SimpleListItem shown through
 * SimpleListAdapter. Tapping a row whose value equals one of the contact's numbers dials it
 * through CallLogManager and rebuilds the list with that number selected. Each row's button opens
 * an SMS compose screen for the row's value. The list is rebuilt from scratch on activity
 * creation, after a dial, and after a successful result for request code 10003 while this page is
 * current.
 */
package cn.com.evrevia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.evrevia.R;
import cn.com.evrevia.ThirdLoginActivity;
import cn.com.evrevia.adapter.ClickableArrayAdapter;
import cn.com.evrevia.adapter.SimpleListAdapter;
import cn.com.evrevia.contact.EmailInfo;
import cn.com.evrevia.contact.PhoneInfo2;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.model.SimpleListItem;
import cn.com.evrevia.popmenu.EGListPopMenu;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.EmptyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactDetailListFragment extends ContactBaseListFragment {

	private SimpleListAdapter mAdapter;
	private List<SimpleListItem> mList;
	private final static String HHS_NAME = "好好说电话";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.getInstance().debug("onCreate");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger2.getInstance().debug("onActivityCreated");
		// 初始化和更新适配器
		initOrUpdateAdapter(getNumber());
    }

	/**
	 * Creates a new mList and a new adapter on every call. Only the phone row equal to
	 * selectNumber gets hasMoreNumber as its last argument, and every other row gets false.
	 * Example: with numbers [A, B] and selectNumber B, A gets false and B gets true; with only
	 * [A], A gets false.
	 */
	private void initOrUpdateAdapter(String selectNumber) {
		mList = new ArrayList<>();
		// When the contact has no stored numbers but the fragment holds a number, that number
		// becomes the first row, labelled as a phone.
		if (!hasNumber() && !EmptyUtils.isEmpty(getNumber())) {
			// 后台没号码, 则添加呼叫来电号码
			mList.add(0, new SimpleListItem(R.drawable.send_sms_btn, getNumber(),
					"电话", false));
		}
		boolean hasMoreNumber = hasMoreNumber();

		if (getContactDetailInfo() != null) {
			if (!EmptyUtils.isEmpty(getContactDetailInfo().phoneList)) {
				Logger2.getInstance().debug("getContactDetailInfo().phoneList:" + getContactDetailInfo().phoneList + "  selectNumber:" + selectNumber);
				for (PhoneInfo2 p : getContactDetailInfo().phoneList) {
					// Null or empty numbers are skipped so no blank row appears.
					if (!EmptyUtils.isEmpty(p.number)) {
						if (p.number.equals(selectNumber)) {
							mList.add(new SimpleListItem(R.drawable.send_sms_btn,
									p.number, p.label, hasMoreNumber));
						} else {
							mList.add(new SimpleListItem(R.drawable.send_sms_btn,
									p.number, p.label, false));
						}
					}
				}
			}

			// Company and office location rows use icon 0; only phone rows get the SMS drawable.
			if (getContactDetailInfo().organization != null) {
				if (!EmptyUtils.isEmpty(getContactDetailInfo().organization.company)) {
					mList.add(new SimpleListItem(0, getContactDetailInfo().organization.company,
							"公司", false));
				}

				if (!EmptyUtils.isEmpty(getContactDetailInfo().organization.officeLocation)) {
					mList.add(new SimpleListItem(0, getContactDetailInfo().organization.officeLocation,
							"职位", false));
				}

			}

			if (!EmptyUtils.isEmpty(getContactDetailInfo().emailList)) {
				for (EmailInfo e : getContactDetailInfo().emailList) {
					if (!EmptyUtils.isEmpty(e.address)) {
						mList.add(new SimpleListItem(0, e.address,
								EmailInfo.labelForType(e.type), false));
					}
				}
			}
		}

		mAdapter = new SimpleListAdapter(getActivity(),
				R.layout.adapter_simple_list_item1, mList);

		setListAdapter(mAdapter);

		// The listener reads from mAdapter, which each rebuild replaces, and is attached to the
		// adapter just created.
		mAdapter.setOnChildClickListener(new ClickableArrayAdapter.OnChildClickListener() {

			@Override
			public void onClick(View view, int i, int position) {
				// The row's value becomes the recipient of an ACTION_SENDTO intent.
				String smsto = "smsto:" + mAdapter.getItem(position).largeVaule;
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsto));
				startActivity(intent);
			}



		});

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SimpleListItem item = mAdapter.getItem(position);
		// The fallback row added when the contact has no stored numbers fails this check, because
		// phoneList is empty.
		if (isPhoneNumberItem(item)) {
			// 如果是电话项,则直接拨号
			CallLogManager.getInstance().showSimPickerWithCountDown(0, mActicity,
			item.largeVaule, -1);
			// 修改上次拨打号码显示拨打按钮显示
			initOrUpdateAdapter(item.largeVaule);
		}
	}

	/**
	 * Lists every stored number in a popup. A logged-out user is sent to ThirdLoginActivity with
	 * the call tag; a logged-in user's call goes through AppUtils.makeCall and the list is
	 * rebuilt.
	 */
	private void showNumberSelectDialog() {
		if (getContactDetailInfo() == null || EmptyUtils.isEmpty(getContactDetailInfo().phoneList)) {
			return;
		}
		final List<EGListPopMenu.SimpleItem> itemList = new ArrayList<>();
		for (PhoneInfo2 info : getContactDetailInfo().phoneList) {
			itemList.add(new EGListPopMenu.SimpleItem(0,
					info.number, false));
		}
		new EGListPopMenu(mActicity).setTitle("选择要拨打的号码").setItems(itemList)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						EGListPopMenu.SimpleItem item = (EGListPopMenu.SimpleItem) parent.getItemAtPosition(position);
						// Kept in a field so onEventMainThread can rebuild the list with this
						// number after the result event.
						mHhsCallNumber = item.text;
						// 如果用户未登入, 则跳往第三方登入界面
						if (!mUserManager.isLoggedIn()) {
							Intent intent = new Intent(mActicity, ThirdLoginActivity.class);
							intent.putExtra("INTENT_TAG_KEY", "CONTACT_DETAIL_CALL_KEY");
							startActivity(intent);
						} else {
							AppUtils.makeCall(mActicity, new Serializable[] {
									mHhsCallNumber,
									"CONTACT_DETAIL_CALL_KEY",
									getName() });
							initOrUpdateAdapter(mHhsCallNumber);
						}
					}
				}).show();
	}

	@Override
	protected boolean isCurrentItem() {
		// True only when the host activity reports item 1 as current.
		return mActicity.getCurrentItem() == 1;
	}

	private boolean isHhsItem(SimpleListItem item) {
		if (item != null && getContactDetailInfo() != null && !EmptyUtils.isEmpty(getContactDetailInfo().phoneList)) {
			if (item.largeVaule.equals(HHS_NAME)) {
				return true;
			}
		}
		return false;
	}

	private boolean isPhoneNumberItem(SimpleListItem item) {
		if (item != null && getContactDetailInfo() != null && !EmptyUtils.isEmpty(getContactDetailInfo().phoneList)) {
			for (PhoneInfo2 info : getContactDetailInfo().phoneList) {
				// An exact string match, so "138 0000" and "1380000" count as different numbers.
				if (item.largeVaule.equals(info.number)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Needs at least two numbers: size 2 gives true, size 1 gives false.
	 */
	private boolean hasMoreNumber() {
		return getContactDetailInfo() != null &&
				!EmptyUtils.isEmpty(getContactDetailInfo().phoneList) &&
				getContactDetailInfo().phoneList.size() > 1;
	}

	private boolean hasNumber() {
		return getContactDetailInfo() != null &&
				!EmptyUtils.isEmpty(getContactDetailInfo().phoneList);
	}

	@Override
	public void onEventMainThread(EventHub.IntentResultEvent result) {
		super.onEventMainThread(result);
		// A rebuild needs request code 10003 with RESULT_OK, this page current, and a chosen
		// number.
		if (result.requestCode == 10003 &&
				result.resultCode == Activity.RESULT_OK) {
			if (isCurrentItem() && !EmptyUtils.isEmpty(mHhsCallNumber)) {
				initOrUpdateAdapter(mHhsCallNumber);
			}
		}
	}
}
