/*
 * Shows the device's contacts in a list tab. It loads them from the phone contacts provider
 * through loader 1, or from the SIM card through loaders 3 and 4 when the phone has none, and it
 * searches a local contact table directly as mode 2. The field query_id records which source the
 * list shows, and the click, add and reload handlers branch on it. hideHeader enters search mode
 * and showHeader leaves it, with three flags keeping one transition from starting while the other
 * runs; searchData switches the list between the grouped main adapter and a header-plus-cursor
 * search adapter. Loading starts only once the stored CONTACT_REGISTER_STATE flag is set, and a
 * content observer then reloads on provider changes, while SIM rows are sorted off the main thread
 * by one replaceable background task.
 */
package cn.com.evrevia.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrevia.AuthorityConfirmActivity;
import cn.com.evrevia.CommonWebViewActivity;
import cn.com.evrevia.ContactAddActivity;
import cn.com.evrevia.ContactDetailActicity;
import cn.com.evrevia.ContactSimAddActivity;
import cn.com.evrevia.HomeTabActivity;
import cn.com.evrevia.R;
import cn.com.evrevia.adapter.ContactAdapter;
import cn.com.evrevia.adapter.ContactSearchAdapter2;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.callback.ActionCallback;
import cn.com.evrevia.callback.contacts.ContactsColumns;
import cn.com.evrevia.callback.contacts.PhoneColumns;
import cn.com.evrevia.contact.ContactInfo;
import cn.com.evrevia.dao.ComonHelper;
import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.model.SimContactInfo;
import cn.com.evrevia.task.BaseAsyncTask;
import cn.com.evrevia.service2.CallLogManager;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.sim.SimCardManager;
import cn.com.evrevia.toast.CharacterParser;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.CursorUtil;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.util.PrefsUtil;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.RomUtil;
import cn.com.evrevia.util.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host must be a HomeTabActivity (cast in onCreate) that also implements ActionCallback
 * (checked in onAttach).
 */
public class HomeTabContactFragment extends CursorBaseFragment<ContactAdapter> implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "HomeTabContactFragment";

	/**
	 * Cursor from the direct contact_tb search; closed before each new search and in onDestroy.
	 */
	private Cursor mSearchContactCursor;

	private ContentObserver mCallLogContentObserver;

	/**
	 * True while the normal header and slide bar are up. showHeader sets it at the start of its
	 * transition, but hideHeader clears it only when its fade ends, so searchData ignores input
	 * until search mode is fully entered.
	 */
	private boolean mIsShowed = true;

	/**
	 * True only while showHeader fades the overlay out; it blocks hideHeader meanwhile.
	 */
	private boolean mIsShowing = false;

	/**
	 * True only while hideHeader fades the overlay in; it blocks showHeader and a second
	 * hideHeader.
	 */
	private boolean mIsHiding = false;

	/**
	 * Makes initContentResolver run at most once per fragment instance, so the observer is
	 * registered and the first loader started only once.
	 */
	private boolean mIsInitRegister = false;

	/**
	 * Last value given to showDataNotLayout, kept so initView can apply it to a layout that did
	 * not exist yet.
	 */
	private boolean mIsDataNot = false;

	private HomeTabActivity mActivity;

	/**
	 * Set when the empty-state text opens a permission screen; onResume consumes it once on
	 * return.
	 */
	private boolean mIsGotoPermissonSetting = false;

	/**
	 * Only the newest SIM sorting task is kept; starting another cancels this one first.
	 */
	private BaseAsyncTask<Cursor, Integer, Cursor> mMockTask;

	/**
	 * Touching the content root or the dim overlay leaves search mode and consumes the touch;
	 * other views pass it on.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == rootView || v == searchEmptyLinear) {
				showHeader();
				return true;
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers for pager events and SIM contact change broadcasts, both undone in onDestroy.
		// mContactInfoList is created here, before initView hands it to ContactAdapter, so the
		// adapter and updateContactAdapter share one list.
		super.onCreate(savedInstanceState);
		Logger2.getInstance().debug("onCreate");
		EventHub.getInstance().getEventBus().register(this);
		mActivity = (HomeTabActivity) getActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.evrevia_sim_contact_change");
		getActivity().registerReceiver(simContactBroadCast, filter);
		mContactInfoList = new ArrayList<ContactInfo>();
	}

	private void initContentResolver() {
		Logger2.getInstance().debug("mIsInitRegister:" + mIsInitRegister);
		if (!mIsInitRegister) {
			mIsInitRegister = true;
			// On each provider change, re-runs an active search, then reloads the main list from
			// the phone if it has contacts, else from the SIM when ready. Changes while detached
			// are ignored and exceptions are only printed.
			mCallLogContentObserver = new ContentObserver(new Handler()) {
				public void onChange(boolean selfChange) {
					Logger2.getInstance().debug("onChange selfChange:" + selfChange);
					try {
						if (isAdded()) {
							if (!EmptyUtils.isEmpty(mSearchTerm)) {
								queryContact();
							}
							if (ContactManager.getInstance().hasContactsSafely()) {
								getLoaderManager().restartLoader(1, null, HomeTabContactFragment.this);
							} else {
								if (SimCardManager.getInstance().isSimReady()) {
									getLoaderManager().restartLoader(3, null, HomeTabContactFragment.this);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			ContentResolver resolver = this.getActivity().getContentResolver();
			// Passing true also reports changes to descendant URIs, so edits to single contacts
			// fire the observer.
			resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mCallLogContentObserver);

			// First load: phone contacts through loader 1, else the SIM through loader 3; with
			// neither, the empty layout appears at once.
			if (ContactManager.getInstance().hasContactsSafely()) {
				getLoaderManager().initLoader(1, null, this);
			} else {
				if (SimCardManager.getInstance().isSimReady()) {
					getLoaderManager().initLoader(3, null, this);
				} else {
					showDataNotLayout(true);
				}
			}
		}
	}

	/**
	 * Runs the observer's reload by hand; does nothing until initContentResolver has created it.
	 */
	public void notifyContactChange() {
		if (mCallLogContentObserver != null) {
			mCallLogContentObserver.onChange(true);
		}
	}

	/**
	 * Start time in ms of the current contact-tab visit; 0 means no visit is being timed.
	 */
	private long mMainGroupStart = 0;

	@Override
	public void onPause() {
		super.onPause();
		reportMainGroupEvent();
	}

	/**
	 * Reports the visit length in whole seconds and resets the start to 0, so a visit is reported
	 * once even when onPause and a pager change both call this. Example: start 10000, now 75500
	 * gives 65500 / 1000 = 65 seconds, the remainder dropped.
	 */
	private void reportMainGroupEvent() {
		if (mMainGroupStart > 0) {
			int duration = (int) ((DateUtil.currentTimeMillis() - mMainGroupStart) / 1000);
			EventTracker.trackMainGroup(getActivity(), "MainContactPage", duration);
			EventTracker.trackMainPage(getActivity(), "MainContactPage", duration);
			mMainGroupStart = 0;
			MobclickAgent.onPageEnd("HomeTabContactFragment");
		}
	}

	private ActionCallback mIHideHeader;

	@Override
	public void onAttach(Activity activity) {
		// A host that does not implement ActionCallback fails here with a ClassCastException
		// naming the activity.
		super.onAttach(activity);
		try {
			mIHideHeader = (ActionCallback) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " not found scrollview");
		}
	}

	private View mContactRootView;

	/**
	 * Views are bound only when the contact tab is current; otherwise the inflated root is kept
	 * and onEventMainThread binds it on the first visit, using a null adapter as the sign that
	 * binding has not happened.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_hometab_contact, null);
		mContactRootView = view;
		if (mActivity.getCurrentTabIndex() == 1) {
			initView(view);
		}
		return view;
	}

	/**
	 * The search box and back button are looked up in the activity's layout, not in this view;
	 * only the back button is null-checked.
	 */
	private void initView(View view) {
		editText = (EditText) getActivity().findViewById(R.id.searchEditText);
		init(view);
		dataNotLayout = view.findViewById(R.id.dataNotLayout);
		mContactNotDataText = view.findViewById(R.id.mContactNotDataText);
		mContactNotDataText.setOnClickListener(this);
		mSearchContactHeadHolder = new SearchContactHeadHolder(getActivity());
		// The adapter is built on mContactInfoList itself, so updateContactAdapter refills that
		// list in place.
		adapter = new ContactAdapter(getActivity(), R.layout.contactex_item_content, mContactInfoList);
		listView.setAdapter(adapter);
		mCharacterParser = new CharacterParser();
		// The search adapter starts without a cursor; each search swaps one in.
		mSearchContactCursorAdapter = new ContactSearchAdapter2(this, null);
		searchEmptyLinear = (LinearLayout) view.findViewById(R.id.activity_country_search_empty_linear);
		listView.setOnItemClickListener(this);

		rootView = view.findViewById(R.id.activity_search_rootLayout);
		rootView.setOnTouchListener(mTouchListener);
		searchEmptyLinear.setOnTouchListener(mTouchListener);

		backButton = (ImageButton) getActivity().findViewById(R.id.activity_country_backbtn);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHeader();
				}
			});
		}

		searchLayout = view.findViewById(R.id.activity_search_layout);
		searchText = (TextView) view.findViewById(R.id.activity_country_filter_text);
		// Any touch on the search bar enters search mode; returning false lets the touch reach the
		// view too.
		searchLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideHeader();
				return false;
			}
		});
		// Reapplies an empty state that a load may have recorded before this view existed.
		showDataNotLayout(mIsDataNot);
		// Without the stored flag nothing loads here; onEventMainThread starts loading later.
		if (PrefsUtil2.getBoolean3("CONTACT_REGISTER_STATE")) {
			initContentResolver();
		}

	}

	public void hideSliderSelect() {
		if (mSlideBar != null) {
			mSlideBar.reset();
		}
	}

	private View mContactNotDataText;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger2.getInstance().debug("onActivityCreated");
	}

	/**
	 * Enters search mode only from the fully shown state, with no transition running and a slide
	 * bar present. It hides the slide bar and fades the overlay from transparent to translucent
	 * black over 200 ms, marking the header hidden only when the fade ends. Pager swiping is
	 * turned off and the host callback receives false.
	 */
	public void hideHeader() {
		Logger2.getInstance().debug("hideHeader mIsHiding:" + mIsHiding + "  mIsShowing:" + mIsShowing + "  mIsShowed:" + mIsShowed + "  mSlideBar:" + mSlideBar);
		if (!mIsHiding && !mIsShowing && mIsShowed && mSlideBar != null) {
			mIsHiding = true;
			Logger2.getInstance().debug("hideHeader");
			mSlideBar.setVisibility(View.GONE);
			searchEmptyLinear.setVisibility(View.VISIBLE);
			AnimationHelper.animateBackgroundColor(searchEmptyLinear, 200, 0, 0x30000000, new AnimationHelper.AnimatorEndListener() {
				@Override
				public void onAnimEnd(com.nineoldandroids.animation.Animator animation) {
					mIsHiding = false;
					mIsShowed = false;
				}
			});
			if (getActivity() instanceof HomeTabActivity)
				((HomeTabActivity) getActivity()).setPagerTouchEnabled(false);

			mIHideHeader.execute(false, true, null);
		}
	}

	/**
	 * Leaves search mode. mIsShowed is set before the search box is cleared, so searchData returns
	 * early for that clearing. With no term the overlay is still visible and fades out over 200 ms
	 * before the slide bar returns; during a search searchData had already hidden it, so the swap
	 * is immediate. The main adapter then replaces the search header and adapter, and the empty
	 * layout follows its row count.
	 */
	public void showHeader() {
		if (!mIsShowing && !mIsHiding && !mIsShowed) {
			mIsShowing = true;
			mIsShowed = true;
			AppUtils.hideKeyboard(getActivity(), frameLayout);
			if (EmptyUtils.isEmpty(mSearchTerm)) {
				AnimationHelper.animateBackgroundColor(searchEmptyLinear, 200, 0x30000000, 0, new AnimationHelper.AnimatorEndListener() {
					@Override
					public void onAnimEnd(com.nineoldandroids.animation.Animator animation) {
						searchEmptyLinear.setVisibility(View.GONE);
						mSlideBar.setVisibility(View.VISIBLE);
						mIsShowing = false;
					}
				});
			} else {
				searchEmptyLinear.setVisibility(View.GONE);
				mSlideBar.setVisibility(View.VISIBLE);
				mIsShowing = false;
			}
			editText.setText("");
			mSearchTerm = null;
			// query_id goes back to 1 if phone contacts were found. In SIM mode it goes back to 3,
			// so clicks and adds keep using the SIM screens.
			if (contactNotEmpty) {
				query_id = 1;
			} else if (SimCardManager.getInstance().isSimReady()) {
				query_id = 3;
			}
			listView.removeHeaderView(mSearchContactHeadHolder.getRootView());
			listView.setAdapter(adapter);
			showDataNotLayout(adapter.getCount() <= 0);
			mIHideHeader.execute(true, true, null);
			if (getActivity() instanceof HomeTabActivity)
				((HomeTabActivity) getActivity()).setPagerTouchEnabled(true);
		}
	}

	/**
	 * Opens the SIM add screen while the list shows SIM contacts (mode 3), the phone add screen
	 * otherwise; does nothing if the host was never captured.
	 */
	public void addContact() {
		if (null != mActivity) {
			if (query_id == 3) {
				Intent intent = new Intent(getActivity(), ContactSimAddActivity.class);
				intent.putExtra("INTENT_TAG_KEY", "NEW_PERSON_TAG");
				mActivity.startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), ContactAddActivity.class);
				intent.putExtra("INTENT_TAG_KEY", "NEW_PERSON_TAG");
				mActivity.startActivity(intent);
			}
		}
	}

	/**
	 * Main lists index the adapter directly. Search results sit below the header view at position
	 * 0, so position 3 maps to cursor row 2, and opening a result also leaves search mode. SIM
	 * mode sends the contact's lookupKey as NUMBER_KEY, while mode 1 sends an empty number.
	 */
	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
		if (query_id == 1) {
			Intent intent = new Intent(getActivity(), ContactDetailActicity.class);
			intent.putExtra("NAME_KEY", ((ContactInfo) adapter.getItem(paramInt)).displayName);
			intent.putExtra("NUMBER_KEY", "");
			startActivity(intent);
		} else if (query_id == 2 || query_id == 4) {
			Intent intent = new Intent(getActivity(), ContactDetailActicity.class);
			intent.putExtra("NAME_KEY", mSearchContactCursorAdapter.getDisplayName(paramInt - 1));
			intent.putExtra("NUMBER_KEY", mSearchContactCursorAdapter.getPhone(paramInt - 1));
			startActivity(intent);
			showHeader();
		} else if (query_id == 3) {
			Intent intent = new Intent(getActivity(), ContactDetailActicity.class);
			intent.putExtra("NAME_KEY", ((ContactInfo) adapter.getItem(paramInt)).displayName);
			intent.putExtra("NUMBER_KEY", ((ContactInfo) adapter.getItem(paramInt)).lookupKey);
			startActivity(intent);
		}
	}

	/**
	 * Loader 1 asks the contacts provider for rows with a phone number or a non-null display name,
	 * sorted by ContactsColumns.sortColumn. Loaders 3 and 4 read the SIM through the same loader
	 * and differ only in how onLoadFinished treats them; any other id yields null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		Logger2.getInstance().debug("onCreateLoader id:" + id);
		CursorLoader loader = null;
		// Recorded here so query_id reflects the loader most recently created, before any data
		// arrives. A main list reload during a search keeps the search mode.
		if (id == 4 || EmptyUtils.isEmpty(mSearchTerm)) {
			query_id = id;
		}

		if (id == 1) {
			Uri uri = ContactsColumns.contentUri;
			String[] projection = ContactsColumns.projection;
			String selection = "has_phone_number=1 or display_name is not null";
			loader = new CursorLoader(getActivity(), uri, projection, selection, null, ContactsColumns.sortColumn);
		} else if (id == 3 || id == 4) {
			loader = SimCardManager.getInstance().createAdnCursorLoader();
		}
		Logger2.getInstance().debug("onCreateLoader end id:" + id);
		return loader;
	}

	/**
	 * Reloads the SIM list on a SIM contact change, but only while the list is in SIM mode.
	 */
	private BroadcastReceiver simContactBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (query_id == 3) {
				getLoaderManager().restartLoader(3, null, HomeTabContactFragment.this);
			}
		}

	};
	private View dataNotLayout, rootView, searchLayout;
	private boolean contactNotEmpty;

	private ImageButton backButton;
	private LinearLayout searchEmptyLinear;

	private SearchContactHeadHolder mSearchContactHeadHolder;
	private ContactSearchAdapter2 mSearchContactCursorAdapter;
	private TextView searchText;
	private CharacterParser mCharacterParser;

	/**
	 * The flag is stored even when the layout is absent, so initView can apply it later.
	 */
	private void showDataNotLayout(boolean isShow) {
		mIsDataNot = isShow;
		if (dataNotLayout != null) {
			dataNotLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
			Logger2.getInstance().debug("showDataNotLayout: isShow:" + isShow);
		}
	}

	/**
	 * Routes results by loader id, including id 2, which queryContact feeds in directly rather
	 * than through the LoaderManager.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor contactCursor) {
		int loader_id = arg0.getId();
		Logger2.getInstance().debug("onLoadFinished loader_id:" + loader_id);
		if (loader_id == 1) {
			if (!EmptyUtils.isCursorEmpty(contactCursor)) {
				showDataNotLayout(false);
				contactNotEmpty = true;
			} else {
				// An empty phone list with a ready SIM switches to loader 3 and leaves the adapter
				// untouched; the SIM result fills it through accessSimContact.
				if (SimCardManager.getInstance().isSimReady()) {
					getLoaderManager().initLoader(3, null, this);
					return;
				}
				showDataNotLayout(true);
			}
			updateContactAdapter(contactCursor);

		} else if (loader_id == 2) {
			if (!EmptyUtils.isCursorEmpty(contactCursor)) {
				showDataNotLayout(false);
				mSearchContactHeadHolder.setRightText(getString(R.string.search_contact_header_number, contactCursor.getCount()));
				mSearchContactCursorAdapter.swapCursor(contactCursor);
			} else if (!ContactManager.getInstance().hasContactsSafely() && SimCardManager.getInstance().isSimReady()) {
				getLoaderManager().restartLoader(4, null, this);
			} else {
				showDataNotLayout(true);
				mSearchContactCursorAdapter.swapCursor(contactCursor);
			}

		} else if (loader_id == 3) {
			/* sim卡联系人无搜索功能 */
			if (EmptyUtils.isCursorEmpty(contactCursor)) {
				showDataNotLayout(true);
			} else {
				accessSimContact(contactCursor);
			}

		} else if (loader_id == 4) {
			/* sim卡联系人搜索结果 */
			if (EmptyUtils.isCursorEmpty(contactCursor)) {
				showDataNotLayout(true);
			} else {
				accessSimSearchContact(contactCursor);
			}
		}
	}

	/**
	 * sim卡联系人搜索分类结果
	 */
	private void accessSimSearchContact(Cursor contactCursor) {
		if (mMockTask != null && !mMockTask.isCancelled()) {
			mMockTask.cancel(true);
		}
		// Captured now so the background filter and the check in onPostExecute both use the term
		// this task started with.
		final String searchTerm = mSearchTerm;
		mMockTask = new BaseAsyncTask<Cursor, Integer, Cursor>() {

			@Override
			protected Cursor doInBackground(Cursor... paramArrayOfParams) {
				MatrixCursor mMatrixCursor = new MatrixCursor(PhoneColumns.projection);
				ArrayList<SimContactInfo> arrayList = new ArrayList<SimContactInfo>();
				String name;
				String number;
				char sort_key;

				Cursor contactCursor = paramArrayOfParams[0];
				if (contactCursor != null && contactCursor.moveToFirst()) {
					int name_index = contactCursor.getColumnIndex("name");
					int number_index = contactCursor.getColumnIndex("number");
					int id_index = contactCursor.getColumnIndex("_id");
					do {
						name = contactCursor.getString(name_index);
						number = contactCursor.getString(number_index);
						int contact_id = contactCursor.getInt(id_index);
						// The key is the first character of the name's upper-cased spelling, or a
						// space for an empty name; a spelling of "li ming" would give 'L'.
						sort_key = TextUtils.isEmpty(name) ? ' ' : mCharacterParser.getSpelling(name).toUpperCase().charAt(0);
						// Plain case-sensitive substring match on the name or the number against
						// the search term taken when the task started.
						if ((!EmptyUtils.isEmpty(name) && name.indexOf(searchTerm) != -1) || (!EmptyUtils.isEmpty(number) && number.indexOf(searchTerm) != -1)) {
							arrayList.add(new SimContactInfo(name, number, contact_id, sort_key));
						}
					} while (contactCursor.moveToNext());
					// Rows are ordered by SimContactInfo's own comparison before being copied out.
					Collections.sort(arrayList);
					for (SimContactInfo mSimContactInfo : arrayList) {
						// Eight positional values matching PhoneColumns.projection; MatrixCursor
						// rejects a row whose length differs from its column count.
						mMatrixCursor.addRow(new Object[] { mSimContactInfo.contact_id, "0", mSimContactInfo.name, mSimContactInfo.number, "0",
								mSimContactInfo.sort_key, mSimContactInfo.contact_id, "mimetype" });
					}
				}

				// A null or empty input gives an empty cursor, which onPostExecute shows as no
				// results.
				return mMatrixCursor;
			}

			protected void onPostExecute(Cursor cursor) {
				// A search that has ended or changed meanwhile shows nothing.
				if (mSearchTerm == null || !mSearchTerm.equals(searchTerm)) {
					return;
				}
				if (!EmptyUtils.isCursorEmpty(cursor)) {
					showDataNotLayout(false);
					Logger2.getInstance().debug("update sim contact:" + cursor.getCount());
					mSearchContactHeadHolder.setRightText(getString(R.string.search_contact_header_number, cursor.getCount()));
					mSearchContactCursorAdapter.swapCursor(cursor);
				} else {
					showDataNotLayout(true);
					mSearchContactCursorAdapter.swapCursor(cursor);
				}
			}
		}.execute(contactCursor);
	}

	/**
	 * sim卡联系人分类结果
	 */
	private void accessSimContact(Cursor contactCursor) {
		if (mMockTask != null && !mMockTask.isCancelled()) {
			mMockTask.cancel(true);
		}
		mMockTask = new BaseAsyncTask<Cursor, Integer, Cursor>() {

			@Override
			protected Cursor doInBackground(Cursor... paramArrayOfParams) {
				// Uses the same projection as loader 1, so updateContactAdapter reads SIM rows the
				// way it reads phone rows.
				MatrixCursor mMatrixCursor = new MatrixCursor(ContactsColumns.projection);
				ArrayList<SimContactInfo> arrayList = new ArrayList<SimContactInfo>();
				String name;
				String number;
				char sort_key;
				Cursor contactCursor = paramArrayOfParams[0];
				if (contactCursor != null && contactCursor.moveToFirst()) {
					int name_index = contactCursor.getColumnIndex("name");
					int number_index = contactCursor.getColumnIndex("number");
					int id_index = contactCursor.getColumnIndex("_id");
					do {
						name = contactCursor.getString(name_index);
						number = contactCursor.getString(number_index);
						int contact_id = contactCursor.getInt(id_index);
						sort_key = TextUtils.isEmpty(name) ? ' ' : mCharacterParser.getSpelling(name).toUpperCase().charAt(0);
						arrayList.add(new SimContactInfo(name, number, contact_id, sort_key));
					} while (contactCursor.moveToNext());
					Collections.sort(arrayList);
					for (SimContactInfo mSimContactInfo : arrayList) {
						// Seven positional values; the fifth is 1 when the number is non-empty and
						// 0 otherwise.
						mMatrixCursor.addRow(new Object[] { mSimContactInfo.contact_id, mSimContactInfo.number, mSimContactInfo.name, "0", (EmptyUtils.isEmpty(mSimContactInfo.number) ? 0 : 1), 0,
								mSimContactInfo.sort_key });
					}
				}
				return mMatrixCursor;
			}

			@Override
			protected void onPostExecute(Cursor cursor) {
				// An empty result shows the empty layout but is still passed on, so the list is
				// emptied as well.
				if (EmptyUtils.isCursorEmpty(cursor)) {
					showDataNotLayout(true);
				}
				updateContactAdapter(cursor);
			}
		}.execute(contactCursor);

	}

	private List<ContactInfo> mContactInfoList;

	/**
	 * Rebuilds the shared list in place: starred contacts under a title row, a second title row
	 * only if both groups are non-empty, then the unstarred contacts. Example: 2 starred and 5
	 * unstarred give 1+2+1+5 = 9 rows, while 0 starred gives just the 5 rows with no title. The
	 * count label shows 7 in the first case, the contacts and not the rows. A null cursor changes
	 * nothing.
	 */
	private void updateContactAdapter(Cursor contactCursor) {
		if (contactCursor != null) {
			mContactInfoList.clear();
			List<ContactInfo> infoList = ContactManager.getInstance().readContacts(contactCursor);
			searchText.setText(mActivity.getString(R.string.search_contact_number_format, infoList.size()));
			List<ContactInfo> collectInfos = ContactManager.getInstance().filterStarred(infoList);
			List<ContactInfo> unCollectInfos = ContactManager.getInstance().filterUnstarred(infoList);

			if (!EmptyUtils.isListEmpty(collectInfos)) {
				mContactInfoList.add(new ContactInfo("收藏联系人", true));
				mContactInfoList.addAll(collectInfos);
				if (!EmptyUtils.isListEmpty(unCollectInfos)) {
					mContactInfoList.add(new ContactInfo("其他联系人", true));
				}
			}
			mContactInfoList.addAll(unCollectInfos);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Ignored, still returning true, while the header is shown or being shown. With neither an old
	 * nor a new term it restores the main adapter and overlay. A changed term that is empty does
	 * the same and clears mSearchTerm; a non-empty one is stored, given to the search adapter as
	 * its term list, and the list switches to header plus search adapter before querying.
	 * Repeating the current term does nothing.
	 */
	@Override
	protected boolean searchData(String paramString) {
		if (mIsShowing || mIsShowed)
			return true;
		String str = null;
		if (!TextUtils.isEmpty(paramString))
			str = paramString;
		if (str == null && mSearchTerm == null) {
			if (listView.getAdapter() != adapter) {
				listView.removeHeaderView(mSearchContactHeadHolder.getRootView());
				listView.setAdapter(adapter);
			}
			showDataNotLayout(false);
			searchEmptyLinear.setVisibility(View.VISIBLE);
		} else if (mSearchTerm == null || (!mSearchTerm.equals(str))) {
			if (TextUtils.isEmpty(paramString)) {
				if (listView.getAdapter() instanceof HeaderViewListAdapter) {
					listView.removeHeaderView(mSearchContactHeadHolder.getRootView());
					listView.setAdapter(adapter);
				}
				showDataNotLayout(false);
				searchEmptyLinear.setVisibility(View.VISIBLE);
				mSearchTerm = null;
			} else {
				mSearchTerm = str;
				if (mSearchContactCursorAdapter != null) {
					List<String> arrayList = new ArrayList<String>();
					arrayList.add(mSearchTerm);
					mSearchContactCursorAdapter.setSearchTerms(arrayList);
				}

				// The adapter is cleared first because older platform versions accept header views
				// only while no adapter is set.
				if (!(listView.getAdapter() instanceof HeaderViewListAdapter)) {
					listView.setAdapter(null);
					listView.addHeaderView(mSearchContactHeadHolder.getRootView(), null, false);
					listView.setAdapter(mSearchContactCursorAdapter);
				}
				searchEmptyLinear.setVisibility(View.GONE);
				queryContact();
			}
		}
		return true;
	}

	/**
	 * Searches the local contact_tb table synchronously for the term as a substring of the name,
	 * number, head_number or head_pingyin columns. The projection is PhoneColumns.searchProjection
	 * with head_number added at the end.
	 */
	private void queryContact() {
		Logger2.getInstance().debug("queryContact start. mSearchTerm:" + mSearchTerm);
		String[] arrayOfString = new String[PhoneColumns.searchProjection.length + 1];
		for (int i = 0; i < PhoneColumns.searchProjection.length; i++) {
			arrayOfString[i] = PhoneColumns.searchProjection[i];
		}
		arrayOfString[arrayOfString.length - 1] = "head_number";
		// single quotes are doubled so the search term stays inside the SQL literal
		String escapedTerm = mSearchTerm == null ? null : mSearchTerm.replace("'", "''");
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(ComonHelper.NAME_COLUMN);
		stringBuilder.append(" like '%");
		stringBuilder.append(escapedTerm);
		stringBuilder.append("%' or ");
		stringBuilder.append(ComonHelper.NUMBER_COLUMN);
		stringBuilder.append(" like '%");
		stringBuilder.append(escapedTerm);
		stringBuilder.append("%' or ");
		stringBuilder.append("head_number");
		stringBuilder.append(" like '%");
		stringBuilder.append(escapedTerm);
		stringBuilder.append("%' or ");
		stringBuilder.append("head_pingyin");
		stringBuilder.append(" like '%");
		stringBuilder.append(escapedTerm);
		stringBuilder.append("%'");
		// The GROUP BY clause rides at the end of the selection text given to the DAO.
		stringBuilder.append(" group by ");
		stringBuilder.append(ComonHelper.NAME_COLUMN);
		try {
			CursorUtil.closeCursor(mSearchContactCursor);
			mSearchContactCursor = CommonDao.getInstance().query(null, "contact_tb", stringBuilder.toString(), null, arrayOfString, PhoneColumns.sortColumn);
			// Mode 2 is set before the result is shown so clicks treat rows as search results.
			query_id = 2;
			// A plain Loader registered under id 2 makes getId() return 2, so the result takes
			// onLoadFinished's search branch without the LoaderManager.
			Loader<Cursor> loader = new Loader<Cursor>(getActivity());
			loader.registerListener(2, null);
			onLoadFinished(loader, mSearchContactCursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back leaves search mode and is consumed only when the host callback reports it is not
	 * enabled; other keys are never consumed here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIHideHeader != null && !mIHideHeader.isEnabled()) {
				showHeader();
				processed = true;
			}
		}
		return processed;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		Logger2.getInstance().debug("onLoaderReset loader:" + arg0);
	}

	/**
	 * Undoes the registrations from onCreate and initContentResolver, cancels the SIM task and
	 * closes the search cursor before the base class finishes.
	 */
	public void onDestroy() {
		EventHub.getInstance().getEventBus().unregister(this);
		getActivity().unregisterReceiver(simContactBroadCast);
		CursorUtil.closeCursor(mSearchContactCursor);
		if (mMockTask != null) {
			mMockTask.cancel(true);
		}
		if (mCallLogContentObserver != null) {
			ContentResolver resolver = getActivity().getContentResolver();
			resolver.unregisterContentObserver(mCallLogContentObserver);
		}
		super.onDestroy();
	}

	/**
	 * Header view placed above search results; its right text shows the match count.
	 */
	private class SearchContactHeadHolder {
		public TextView mLeftView;

		public View mRootView;

		private TextView mRightView;

		public SearchContactHeadHolder(Context c) {
			mRootView = View.inflate(c, R.layout.search_contact_header, null);
			mLeftView = (TextView) mRootView.findViewById(R.id.searchContactHeaderLeftText);
			mRightView = (TextView) mRootView.findViewById(R.id.searchContactHeaderRightText);
		}

		public View getRootView() {
			return mRootView;
		}

		public void setRightText(String text) {
			mRightView.setText(text);
		}
	}

	/**
	 * Pager changes delivered by the event bus registered in onCreate; position 1 is the contact
	 * tab. The first visit binds views deferred by onCreateView and, if the register flag is
	 * unset, shows a hint and after 200 ms stores the flag and starts loading and contact sync.
	 * Every change also starts or ends the visit timing.
	 */
	public void onEventMainThread(EventHub.ViewPagerChangeEvent change) {
		Logger2.getInstance().debug("onEventMainThread :" + change);
		if (change.position == 1) {
			if (adapter == null && mContactRootView != null) {
				initView(mContactRootView);
			}
			if (!PrefsUtil2.getBoolean3("CONTACT_REGISTER_STATE")) {
				ToastUtil.show(MyApplication.getInstance(), "选择“允许”后，点联系人就能打免费电话", Toast.LENGTH_LONG);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						PrefsUtil2.putBoolean("CONTACT_REGISTER_STATE", true);
						initContentResolver();
						ContactManager.getInstance().registerObserver();
						ContactManager.getInstance().syncTalkerContact();

						if (PrefsUtil2.getBoolean3("CALL_REGISTER_STATE")) {
							CallLogManager.getInstance().stop();
						}
						// The contact edit check runs once, guarded by its own stored flag; a
						// failed refresh is tracked as a refusal, and CONTACT_EDIT_STATE is set
						// either way.
						if (!PrefsUtil.getBoolean(mActivity, "PERMISSION_REFUSE_CONTACT_EDIT_KEY")) {
							PrefsUtil.putBoolean(mActivity, "PERMISSION_REFUSE_CONTACT_EDIT_KEY", true);
							// 通讯录失败
							if (!ContactManager.getInstance().refreshLastRawContact()) {
								EventTracker.trackPermissionRefuse(mActivity, "RefuseContactEdit");
								Logger2.getInstance().debug("canContactEdit failed");
							}
							PrefsUtil2.putBoolean("CONTACT_EDIT_STATE", true);
						}
					}
				}, 200);
			} else {
				// With the flag already stored, loading starts here only if this instance has not
				// started it yet.
				if (!mIsInitRegister) {
					initContentResolver();
					ContactManager.getInstance().registerObserver();
					ContactManager.getInstance().syncTalkerContact();
				}
			}
		}
		// Entering the tab restarts the timer; leaving it reports the visit.
		if (change.position == 1) {
			mMainGroupStart = DateUtil.currentTimeMillis();
			MobclickAgent.onPageStart("HomeTabContactFragment");
		} else {
			reportMainGroupEvent();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a trip to a permission screen with the list still empty, the one-shot flag
		// triggers a call-log sync and, when loading is enabled, a forced contact refresh and a
		// reload of the activity's contact fragment.
		if (mIsGotoPermissonSetting && adapter != null && adapter.getCount() <= 0) {
			mIsGotoPermissonSetting = false;
			CallLogManager.getInstance().triggerSync();
			if (PrefsUtil2.getBoolean3("CONTACT_REGISTER_STATE")) {
				ContactManager.getInstance().forceRefresh();
				mActivity.getContactFragment().notifyContactChange();
			}
		}
		// Resuming on the contact tab starts a new timed visit.
		if (mActivity.getCurrentTabIndex() == 1) {
			mMainGroupStart = DateUtil.currentTimeMillis();
			MobclickAgent.onPageStart("HomeTabContactFragment");
		}
	}

	@Override
	public void onClick(View v) {
		// The empty-state text tries a device-vendor permission screen; when that launch succeeds,
		// AuthorityConfirmActivity opens on top, after 500 ms in one vendor's case. An
		// unrecognised device or a failed launch falls back to the web page activity.
		if (v == mContactNotDataText) {
			mIsGotoPermissonSetting = true;
			if (RomUtil.isMiui()) {
				if (PermissionSettingsUtil.startPermissionEditor(getActivity())) {
					openPermissonTopActivity();
					return;
				}
			} else if (RomUtil.isOppo()) {
				if (PermissionSettingsUtil.startOppoPermissionSettings(getActivity())) {
					openPermissonTopActivity();
					return;
				}
			} else if (RomUtil.isCoolpad()) {
				if (PermissionSettingsUtil.startYulongPermissionSettings(getActivity())) {
					openPermissonTopActivity();
					return;
				}
			} else if (RomUtil.isVivo()) {
				if (PermissionSettingsUtil.startIqooGuide(getActivity())) {
					getView().postDelayed(new Runnable() {

						@Override
						public void run() {
							openPermissonTopActivity();
						}
					}, 500);
					return;
				}
			}

			openPermissionDefaultActivity();
		}

	}

	private void openPermissonTopActivity() {
		Intent intent = new Intent(getActivity(), AuthorityConfirmActivity.class);
		intent.putExtra("INTENT_TAG_KEY", "TAG_SETTING_CALLOG");
		startActivity(intent);
	}

	/**
	 * Opens the common web view on a fixed page, titled from a string resource.
	 */
	private void openPermissionDefaultActivity() {
		Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
		intent.putExtra("title", getString(R.string.common_wanzhuan));
		intent.putExtra("url", "http://api.app.example/interface/wzhhs/wzhhs.html");
		startActivity(intent);
	}
}
