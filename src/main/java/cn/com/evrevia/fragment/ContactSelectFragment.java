/*
 * Lets the user pick a contact, or a new-contact row, and forwards a name together with the number
 * and tag this screen received to ContactAddActivity. The full list comes from a CursorLoader over
 * the contacts provider; it is converted to ContactInfo objects and ordered as the new-contact
 * row, then an optional starred section with headers, then the unstarred contacts. Typing in the
 * search field switches the list to ContactSearchAdapter2. That adapter is fed by a direct query
 * on contact_tb, whose cursor is passed to onLoadFinished as though a loader had produced it.
 * query_id is set by both the loader and the search code, and it decides which branch a click
 * takes.
 */
package cn.com.evrevia.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.com.evrevia.ContactAddActivity;
import cn.com.evrevia.R;
import cn.com.evrevia.adapter.ContactAdapter;
import cn.com.evrevia.adapter.ContactSearchAdapter2;
import cn.com.evrevia.callback.contacts.ContactsColumns;
import cn.com.evrevia.callback.contacts.PhoneColumns;
import cn.com.evrevia.contact.ContactInfo;
import cn.com.evrevia.dao.ComonHelper;
import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.task.BaseAsyncTask;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.toast.CharacterParser;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.CursorUtil;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.viewholder.SearchEditHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectFragment extends
		CursorBaseFragment<ContactAdapter> implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Loader and query ids. onCreateLoader builds a loader only for PHONE_CONTACT; queryContact
	 * sets PHONE_SEARCH_CONTACT; the SIM ids are only compared in isSimContact.
	 */
	private final static int PHONE_CONTACT = 1;
	private final static int PHONE_SEARCH_CONTACT = 2;
	private final static int SIM_CONTACT = 3;
	private final static int SIM_SEARCH = 4;

	private boolean contactNotEmpty;
	private boolean choose;
	private String data;

	private SearchEditHolder mEditViewHolder;

	private ContactManager mContactManager;

	private BaseAsyncTask<Cursor, Integer, Cursor> mMockTask;
	private View dataNotLayout;
	private List<ContactInfo> mContactInfoList;

	private CharacterParser mCharacterParser;
	private Cursor mSearchContactCursor;
	private ContactSearchAdapter2 mSearchContactCursorAdapter;
	private LinearLayout searchEmptyLinear;

	private String mName;
	private String mNumber;
	private String mIntentTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 数据处理
		mIntentTag = getActivity().getIntent().getStringExtra(
				"INTENT_TAG_KEY");
		mName = getActivity().getIntent().getStringExtra(
				"NAME_KEY");
		mNumber = getActivity().getIntent().getStringExtra(
				"NUMBER_KEY");
		
		mContactManager = ContactManager.getInstance();

		mContactInfoList = new ArrayList<ContactInfo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_select, null);

		mEditViewHolder = new SearchEditHolder(view);
		// The search field starts non-focusable with no background; onClick makes it editable on
		// the first tap.
		mEditViewHolder.searchEditText.setFocusable(false);
		mEditViewHolder.searchEditLayout.setBackgroundResource(0);
		mEditViewHolder.searchEditText.setOnClickListener(this);
		// The base class's editText is pointed at this field; searchData handles its text changes.
		editText = mEditViewHolder.searchEditText;

		init(view);

		dataNotLayout = view.findViewById(R.id.dataNotLayout);

		adapter = new ContactAdapter(getActivity(),
				R.layout.contactex_item_content, mContactInfoList);
		listView.setAdapter(adapter);

		mCharacterParser = new CharacterParser();
		// Starts with no cursor; onLoadFinished swaps one in.
		mSearchContactCursorAdapter = new ContactSearchAdapter2(this, null);
		searchEmptyLinear = (LinearLayout) view
				.findViewById(R.id.activity_country_search_empty_linear);

		listView.setOnItemClickListener(this);
		searchEmptyLinear.setOnClickListener(this);

		return view;
	}

	/**
	 * Example: 2 starred and 5 unstarred contacts give a new-contact row, header, 2, header and 5,
	 * which is 10 entries; the hint count is 10 - 3 = 7. With no starred contacts the list is 1 +
	 * 5 entries and the count is 6 - 1 = 5.
	 */
	private void updateContactAdapter(Cursor cursor) {
		if (cursor != null) {
			mContactInfoList.clear();
			List<ContactInfo> contactInfos = mContactManager
					.readContacts(cursor);

			List<ContactInfo> starredInfos = mContactManager
					.filterStarred(contactInfos);


			// This row is always at position 0, and onItemClick passes mName for it.
			mContactInfoList.add(new ContactInfo("新建联系人",
					false));
			if (!EmptyUtils.isEmpty(starredInfos)) {
				mContactInfoList.add(new ContactInfo("收藏联系人",
						true));
				mContactInfoList.addAll(starredInfos);
				mContactInfoList.add(new ContactInfo("其他联系人",
						true));
			}

			mContactInfoList.addAll(mContactManager
					.filterUnstarred(contactInfos));

			int contactsCount = EmptyUtils.isEmpty(starredInfos) ? mContactInfoList
					.size() - 1 : mContactInfoList.size() - 3;
			mEditViewHolder.searchEditText.setHint(getString(
					R.string.search_contact_number_format, contactsCount));

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		choose = getArguments() == null ? false : getArguments().getBoolean(
				"choose");
		if (choose) {
			data = getArguments().getString("data");
		}

		// Starts the full contact load; onCreateLoader records PHONE_CONTACT in query_id.
		getLoaderManager().initLoader(PHONE_CONTACT, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter == null) {
			return;
		}

		Intent intent;
		// Position 0 forwards the intent's name; other positions forward the tapped entry's
		// displayName.
		if (query_id == PHONE_CONTACT) {
			//查询全部通讯录
			intent = new Intent(getActivity(),
					ContactAddActivity.class);
			intent.putExtra("NAME_KEY",
					position == 0 ? mName : ((ContactInfo) adapter.getItem(position)).displayName);
			intent.putExtra("NUMBER_KEY", mNumber);
			intent.putExtra("INTENT_TAG_KEY", mIntentTag);
			startActivity(intent);
			// Finishing here removes this screen from the back stack after ContactAddActivity
			// starts.
			getActivity().finish();

		} else if(query_id == PHONE_SEARCH_CONTACT) {
			//查询关键字搜索
			intent = new Intent(getActivity(),
					ContactAddActivity.class);
			intent.putExtra("NAME_KEY",
					mSearchContactCursorAdapter.getDisplayName(position));
			intent.putExtra("NUMBER_KEY", mNumber);
			intent.putExtra("INTENT_TAG_KEY", mIntentTag);
			startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		this.query_id = id;
		CursorLoader cursorLoader = null;

		if (id == PHONE_CONTACT) {
			Uri uri = ContactsColumns.contentUri;
			String[] projection = ContactsColumns.projection;
			// Keeps contacts that have a phone number or a non-empty display name.
			String selection = "has_phone_number=1 OR display_name !=''";
			cursorLoader = new CursorLoader(getActivity(), uri, projection,
					selection, null, ContactsColumns.sortColumn);
		}

		// Any id other than PHONE_CONTACT yields null.
		return cursorLoader;
	}

	private void showDataNotLayout(boolean isShow) {
		if (dataNotLayout != null) {
			dataNotLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
			Logger2.getInstance().debug("showDataNotLayout: isShow:" + isShow);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		int loader_id = arg0.getId();

		// Sets an initial visibility that the branches below override.
		showDataNotLayout(EmptyUtils.isEmpty(cursor));

		if (loader_id == PHONE_CONTACT) {

			if (cursor != null && cursor.getCount() > 0) {
				showDataNotLayout(false);
				updateContactAdapter(cursor);
				contactNotEmpty = true;
			} else {
				showDataNotLayout(true);
			}
		} else if (loader_id == PHONE_SEARCH_CONTACT) {

			// moveToFirst is false for an empty cursor. The search adapter then takes the empty
			// cursor while the empty layout is shown.
			if (cursor != null && cursor.moveToFirst()) {
				showDataNotLayout(false);
				mSearchContactCursorAdapter.swapCursor(cursor);
			} else {
				mSearchContactCursorAdapter.swapCursor(cursor);
				showDataNotLayout(true);
			}
		} else {
			showDataNotLayout(EmptyUtils.isEmpty(cursor));
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	public boolean isSimContact() {
		return query_id == SIM_CONTACT || query_id == SIM_SEARCH;
	}

	/**
	 * Cases: no term before or now restores the full-list adapter; an unchanged term does nothing;
	 * a term cleared after a search resets; anything else runs a new search. Example: going from
	 * "l" to "li" reaches the last branch and queries again. Always returns true.
	 */
	@Override
	protected boolean searchData(String search) {
		// 这儿是对, EditText 内容变化的监听处理

		String newFilter = !TextUtils.isEmpty(search) ? search : null;

		// listView 初始化未搜索
		if ((newFilter == null && mSearchTerm == null)) {
			if (listView.getAdapter() != adapter) {
				listView.setAdapter(adapter);
			}
			showDataNotLayout(false);

		} else if (mSearchTerm != null && mSearchTerm.equals(newFilter)) {
			// 搜索关键字未改变
		} else if (TextUtils.isEmpty(search)) {
			// 如果搜索关键字为empty 则也不去搜索
			if (listView.getAdapter() != adapter) {
				// Reached when the field is cleared after a search: newFilter is null while
				// mSearchTerm still holds the old term. query_id returns to PHONE_CONTACT so
				// clicks use the full-list branch.
				listView.setAdapter(adapter);
			}
			mSearchTerm = null;
			query_id = PHONE_CONTACT;
			showDataNotLayout(false);
		}
		// 在输入内容不为空时对联系人进行筛选

		else {

			mSearchTerm = newFilter;

			if (adapter != null) {
				List<String> searchArrayList = new ArrayList<String>();
				// The search adapter receives the single current term.
				searchArrayList.add(mSearchTerm);
				mSearchContactCursorAdapter
						.setSearchTerms(searchArrayList);
			}

			// The adapter is swapped only when it changes, so each keystroke keeps the search
			// adapter already in place.
			if (listView.getAdapter() != mSearchContactCursorAdapter) {
				listView.setAdapter(mSearchContactCursorAdapter);
			}
			queryContact();
		}
		return true;
	}

	// 按关键字查询联系人
	private void queryContact() {
		Logger2.getInstance().debug("queryContact start.");
		// Copies projectionWithType and appends head_number as the last column.
		String[] projection = new String[PhoneColumns.projectionWithType.length + 1];
		for (int i = 0; i < PhoneColumns.projectionWithType.length; i++) {
			projection[i] = PhoneColumns.projectionWithType[i];
		}
		projection[PhoneColumns.projectionWithType.length] = "head_number";

		// 转义单引号, 防止破坏查询语句
		String escapedTerm = mSearchTerm.replace("'", "''");

		// Matches the term anywhere in the name, phone number, head_number or head_pingyin.
		// Example: o'b becomes o''b, giving name like '%o''b%'. The group by is appended to the
		// selection text, so the query returns one row per contact name.
		StringBuffer whereClauseSb = new StringBuffer();
		// 添加名字查询条件
		whereClauseSb.append(ComonHelper.COLUMN_CONTACT_NAME).append(" like '%")
				.append(escapedTerm).append("%'").append(" or ")
				.append(ComonHelper.COLUMN_CONTACT_PHONE_NUMBER)
				.append(" like '%").append(escapedTerm).append("%'")
				.append(" or ")
				.append("head_number")
				.append(" like '%").append(escapedTerm).append("%'")
				.append(" or ")
				.append("head_pingyin")
				.append(" like '%").append(escapedTerm).append("%'");
		whereClauseSb.append(" group by ").append(
				ComonHelper.COLUMN_CONTACT_NAME);

		try {
			// The previous search cursor is closed before it is replaced.
			CursorUtil.closeQuietly(mSearchContactCursor);
			mSearchContactCursor = CommonDao
					.getInstance()
					.query(null, "contact_tb",
							whereClauseSb.toString(), null, projection,
							PhoneColumns.sortColumn);
			// registerListener stores 2 as the bare Loader's id, so onLoadFinished reads getId()
			// == PHONE_SEARCH_CONTACT and takes the search branch.
			query_id = 2;
			Loader<Cursor> cursor = new Loader<Cursor>(getActivity());
			cursor.registerListener(2, null);
			onLoadFinished(cursor, mSearchContactCursor);

		} catch (Exception e) {
			// On failure the stack trace is printed and the list keeps its current content.
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false leaves key-up events unconsumed.
		return false;
	}

	@Override
	public void onDestroy() {
		// Closes whichever cursor the search adapter holds when the fragment is destroyed.
		if (mSearchContactCursorAdapter != null
				&& mSearchContactCursorAdapter.getCursor() != null) {
			mSearchContactCursorAdapter.getCursor().close();
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The first tap removes this listener so later taps just edit the text. It then enables
		// focus, shows the keyboard and restores the field's background.
		if (v == mEditViewHolder.searchEditText) {
			mEditViewHolder.searchEditText.setOnClickListener(null);
			mEditViewHolder.searchEditText.setFocusable(true);
			mEditViewHolder.searchEditText.setFocusableInTouchMode(true);
			mEditViewHolder.searchEditText.requestFocus();
			AppUtils.showKeyboard(getActivity(),
					mEditViewHolder.searchEditText);

			mEditViewHolder.searchEditLayout
					.setBackgroundResource(R.drawable.contact_search_edit_bg);
		}
	}

}
