/*
 * Robolectric tests that drive the app's contact screens and background contact jobs against two
 * in-memory SQLite content providers, one registered for the contacts authority and one for "icc".
 * setUp nulls the static self-typed fields of the app's manager classes and then registers fresh
 * providers, so every test starts with empty tables and new singletons. The static helpers seed
 * system contacts through batched provider operations, read numbers back by display name, log in
 * with a new number each time, and reach views of the contacts tab or of dialogs after letting the
 * main looper run. SystemContacts recomputes a raw contact's display name, pinyin sort key, label
 * and version on every data write and notifies observers after each change. SimCard maps the SIM's
 * column names onto a single adn table.
 */
package cn.com.evrevia;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.callog.CallsDao;
import cn.com.evrevia.callog.CallsInfo;
import cn.com.evrevia.contact.ContactInfo;
import cn.com.evrevia.contact.LabelPair;
import cn.com.evrevia.dao.SimContactDao;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.StoppableThread;
import cn.com.evrevia.view.SlideBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Contact jobs and the contact provider, with the app's contacts in the stand-in providers below. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactJobsTest {
	/**
	 * Mime type of the app's own row inside a system contact; tests find those rows by it and
	 * build VIEW intents with it, as the contacts app would on a tap.
	 */
	static final String CALL_ROW = "vnd.android.cursor.item/cn.com.evrevia.profile.call";
	/**
	 * Served by SimCard, registered for the "icc" authority in setUp.
	 */
	static final Uri ADN = Uri.parse("content://icc/adn");
	/**
	 * Raised on each login so no two logins in a run share a number: the first gives
	 * "13911000010", the next "13911000011". Static, so it keeps counting across tests in the same
	 * JVM.
	 */
	static int users = 10;

	/**
	 * Runs before each test, so each test gets new provider databases and no singleton built
	 * against an older test's context.
	 */
	@Before
	public void setUp() throws Exception {
		// app singletons outlive a test and hold the previous test's databases and context
		for (String type : new String[] { "service2.ContactManager", "account.HhsContactManager", "sim.SimCardManager", "dao.CommonDao",
				"callog.CallsDao", "service2.CallLogManager", "service2.UserSession", "service2.EventHub", "service2.SystemAppBindManager",
				"service2.AdResourceManager" }) {
			// A missing class throws here and fails the whole setup instead of leaving a stale
			// singleton behind.
			Class<?> c = Class.forName("cn.com.evrevia." + type);
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				// Only static fields typed exactly as their own class are cleared, which catches
				// the usual singleton instance field; a static field of a supertype or interface
				// type is kept.
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					// Needed because singleton fields are normally private.
					f.setAccessible(true);
					// Null target since the field is static; the next getInstance then builds a
					// new object against the current application.
					f.set(null, null);
				}
			}
		}
		// animations left running by an earlier test would keep new ones from ever getting a frame
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		// Each registration creates a new provider, and its onCreate opens a new in-memory
		// database, so contacts from an earlier test are gone.
		Robolectric.setupContentProvider(SystemContacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(SimCard.class, "icc");
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Always sorts by _id, so rows come back in insertion order, which numbers() and the ordered
	 * assertions rely on.
	 */
	static Cursor query(Uri uri, String[] columns, String selection, String... args) {
		return app().getContentResolver().query(uri, columns, selection, args, "_id");
	}

	/**
	 * Uses the same ordering; a URI the provider does not match yields a null cursor and fails
	 * here.
	 */
	static int count(Uri uri, String selection, String... args) {
		Cursor c = query(uri, null, selection, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A contact as the system contacts app saves it: a raw contact with a name row and a phone row. */
	static void systemContact(String name, String number, boolean starred) throws Exception {
		// Three inserts applied as one batch: raw contact first, then a name row and a phone row.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// starred is stored on the raw contact; view_contacts shows the contact starred when any
		// of its raw contacts is.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue("starred", starred ? 1 : 0).build());
		// Back reference 0 fills raw_contact_id with the id from the first operation's result URI,
		// linking the row to the new raw contact.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		// Each data insert runs SystemContacts.refresh, so after the name row the raw contact
		// already has its display name and sort key; the version ends at 3 (default 1, plus one
		// per data row).
		app().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/** Numbers of a system contact, in the order stored ("" when there is no such contact). */
	static String numbers(String name) {
		// Phone.CONTENT_URI matches "data/phones", which adds the phone mime filter; the blank
		// check skips phone rows that have no number.
		Cursor c = query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, "display_name=? AND data1!=''", name);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
		c.close();
		return sb.toString();
	}

	/** A phone with MIUI's yellow pages: the app then adds no helper contact of its own. */
	static void yellowPages() {
		// Only the package name is set; installing it with the shadow package manager makes the
		// app see it as present.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.miui.yellowpage";
		Shadows.shadowOf(app().getPackageManager()).installPackage(info);
	}

	static void login() {
		// Logs in with a number not used before in this run; see users.
		AppRun.login("139110000" + users++);
	}

	/** Logs in, opens the launcher and taps the contacts tab. */
	static HomeTabActivity contactTab() {
		login();
		// Launched with a plain MAIN intent, as the home screen launcher would.
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		home.findViewById(R.id.activity_home_tab_menu_contact).performClick();
		// One second of main-looper time lets the tab switch and the fragment's first load post
		// its results.
		idle(1);
		return home;
	}

	static void idle(int seconds) {
		// Advances the main looper's clock and runs every task that falls due, including delayed
		// posts and animation frames.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Taps a view of the dialog on screen, once its show animation ran. */
	static void tapDialog(int id) {
		// The idle before the click lets the show animation finish; the idle after lets the click
		// handler's posted work run.
		idle(1);
		// Fails with a null pointer if no dialog was shown or the view id is not in it.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle(1);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static View tab(HomeTabActivity home, int id) {
		// Looks only inside the contacts fragment's view, so ids shared with other tabs resolve to
		// the contacts tab's views.
		return home.getContactFragment().getView().findViewById(id);
	}

	/** The names the contacts tab shows, titles included (null for the search header). */
	static List<String> rows(HomeTabActivity home) {
		// The adapter holds ContactInfo items for the normal list and cursor rows for search
		// results.
		ListView list = (ListView) tab(home, R.id.activity_country_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Takes column index 2 of a cursor item as its name; a null item is the search header
			// and is kept as null so assertions can match its position.
			names.add(item instanceof ContactInfo ? ((ContactInfo) item).displayName : item == null ? null : ((Cursor) item).getString(2));
		}
		return names;
	}

	static void clickRow(HomeTabActivity home, int position) {
		ListView list = (ListView) tab(home, R.id.activity_country_listview);
		// The id argument is 0; the list's item click listener receives the position and reads the
		// row from its adapter.
		list.performItemClick(list, position, 0);
	}

	static EditText phoneRow(Activity add, int index) {
		// The index-th child of the phone rows layout; an index past the last row gives a null
		// child and fails here.
		return (EditText) ((ViewGroup) add.findViewById(R.id.phoneLayout)).getChildAt(index).findViewById(R.id.itemName);
	}

	@Test
	public void contactTabListsByPinyinWithAlphabetBarAndStarred() throws Exception {
		// 24 contacts: three with Chinese names, Bob, one starred contact and twenty named Amy 10
		// to Amy 29.
		systemContact("张三", "13800000001", false);
		systemContact("李四", "13800000002", false);
		systemContact("Bob", "13800000003", false);
		systemContact("王五", "13800000004", true);
		for (int i = 10; i < 30; i++) systemContact("Amy " + i, "137000000" + i, false);
		HomeTabActivity home = contactTab();
		// the first visit also syncs the app's helper contact from the backend
		AppRun.waitUntil(() -> rows(home).contains("好好说客服"));
		// Title, starred contact, second title, then the others: Amy 10 is at index 3, so Amy 29
		// lands at 22.
		assertEquals(Arrays.asList("收藏联系人", "王五", "其他联系人", "Amy 10"), rows(home).subList(0, 4));
		// After Amy 29 come Bob (23), the helper (24), 李四 (25) and 张三 (26); pinyin HAO sorts
		// before LI and ZHANG.
		assertEquals(Arrays.asList("Amy 29", "Bob", "好好说客服", "李四", "张三"), rows(home).subList(22, 27));
		AppRun.screenshot(home, "contacts_list");
		// touching "L" on the alphabet bar scrolls to 李四
		ListView list = (ListView) tab(home, R.id.activity_country_listview);
		SlideBar bar = (SlideBar) tab(home, R.id.activity_country_slideBar);
		// Height of one letter's slot on the bar.
		float slot = bar.getHeight() / (float) bar.letters.length;
		// Touches the middle of the "L" slot: with a 540-pixel bar of 27 letters, slot is 20 and a
		// letter at index 11 gets y = 20 * 11 + 10 = 230.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, slot * Arrays.asList(bar.letters).indexOf("L") + slot / 2, 0));
		idle(1);
		// 李四 is row 25; first visible above 0 proves the list scrolled, and the visible range must
		// contain 25.
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= 25 && list.getLastVisiblePosition() >= 25);
		// The overlay text view shows the letter under the finger.
		assertEquals("L", ((TextView) tab(home, R.id.activity_country_dialog)).getText().toString());
	}

	@Test
	public void searchByNamePinyinInitialsAndNumber() throws Exception {
		systemContact("张三", "13800000001", false);
		systemContact("李四", "13800000002", false);
		systemContact("王五", "13800000004", false);
		HomeTabActivity home = contactTab();
		home.findViewById(R.id.activity_home_tab_menu_search).performClick();
		idle(1);
		// With no match the empty-state layout shows; waiting for it proves the search screen is
		// live before the real queries start.
		type(home, R.id.searchEditText, "zzz"); // no match: "还没有联系人" shows
		AppRun.waitUntil(() -> tab(home, R.id.dataNotLayout).isShown());
		// Each pair is a query and the only name it should find: a name character, pinyin
		// initials, the initials' dial-pad digits (z is on 9, s on 7) and the end of a number.
		for (String[] c : new String[][] { { "李", "李四" }, { "zs", "张三" }, { "97", "张三" }, { "0004", "王五" } }) {
			// the local search table is filled by the app's contact observer in the background
			AppRun.waitUntil(() -> {
				// Typing again on each poll reruns the search once the observer has filled more of
				// the table.
				type(home, R.id.searchEditText, c[0]);
				// Null first for the search header, then exactly one match.
				return rows(home).equals(Arrays.asList(null, c[1]));
			});
		}
		assertEquals(View.GONE, tab(home, R.id.dataNotLayout).getVisibility()); // the found row is not covered
		// Row 1 is the match for "0004", so the detail must show 王五.
		clickRow(home, 1);
		ContactDetailActicity detail = AppRun.follow(home, ContactDetailActicity.class);
		assertEquals("王五", ((TextView) detail.findViewById(R.id.nameText)).getText().toString());
	}

	@Test
	public void simContactsShownWhenThePhoneHasNone() throws Exception {
		// With that package present the app writes no helper contact, so the phone has no contacts
		// and the SIM list is used.
		yellowPages();
		SimContactDao.insertSimContact("赵六", "13600000006");
		SimContactDao.insertSimContact("Carl", "13600000007");
		HomeTabActivity home = contactTab();
		// Sorted by pinyin: Carl (C) before 赵六 (ZHAO).
		AppRun.waitUntil(() -> rows(home).equals(Arrays.asList("Carl", "赵六")));
		// new contacts go to the SIM while it is the source
		home.findViewById(R.id.mBottomNormalLayout).performClick();
		ContactSimAddActivity add = AppRun.follow(home, ContactSimAddActivity.class);
		type(add, R.id.mNameEdit, "钱七");
		type(add, R.id.mNumberEdit, "13600000008");
		add.headerHolder.rightButton.performClick();
		// 钱七 (QIAN) sorts between Carl and ZHAO, at row 1.
		AppRun.waitUntil(() -> rows(home).equals(Arrays.asList("Carl", "钱七", "赵六")));
		clickRow(home, 1);
		ContactDetailActicity detail = AppRun.follow(home, ContactDetailActicity.class);
		AppRun.screenshot(detail, "sim_detail");
		assertTrue(AppRun.texts(detail), AppRun.texts(detail).contains("钱七\n"));
		// "编辑" edits it on the SIM
		detail.findViewById(R.id.actionMenu3).performClick();
		ContactSimAddActivity edit = AppRun.follow(detail, ContactSimAddActivity.class);
		type(edit, R.id.mNumberEdit, "13600000009");
		edit.headerHolder.rightButton.performClick();
		// SimCard.update finds the row by its old name and number and writes the new number, so
		// exactly one row has both.
		AppRun.waitUntil(() -> count(ADN, "name=? AND number=?", "钱七", "13600000009") == 1);
		// search on the SIM
		home.findViewById(R.id.activity_home_tab_menu_search).performClick();
		idle(1);
		type(home, R.id.searchEditText, "钱");
		// The search runs over the SIM rows too.
		AppRun.waitUntil(() -> rows(home).equals(Arrays.asList(null, "钱七")));
	}

	@Test
	public void detailWithCallLogStarAndCard() throws Exception {
		systemContact("张三", "13800000001", false);
		CallsInfo call = new CallsInfo();
		call.number = "13800000001";
		call.name = "张三";
		call.date = System.currentTimeMillis();
		// 65 seconds, shown below as one minute and five seconds.
		call.duration = 65;
		call.type = CallsDao.TYPE_HHS;
		// Written before the tab opens, so the detail screen finds this call for the number.
		CallsDao.getInstance(app()).saveOrUpdateHhsData(call);
		HomeTabActivity home = contactTab();
		AppRun.waitUntil(() -> rows(home).contains("张三"));
		clickRow(home, rows(home).indexOf("张三"));
		ContactDetailActicity detail = AppRun.follow(home, ContactDetailActicity.class);
		idle(1);
		detail.findViewById(R.id.tabCallLogItemText).performClick();
		idle(1);
		AppRun.screenshot(detail, "contact_detail_calls");
		assertTrue(AppRun.texts(detail), AppRun.texts(detail).contains("13800000001\n呼出1分5秒"));
		// "收藏" stars the system contact
		detail.findViewById(R.id.tabDetailItemText).performClick();
		idle(1);
		detail.findViewById(R.id.actionMenu2).performClick();
		// Checked through the app's own manager rather than the provider.
		assertTrue(ContactManager.getInstance().isStarredContact("张三"));
		// "发送" shares the card's chosen fields
		detail.findViewById(R.id.actionMenu1).performClick();
		tapDialog(R.id.egPopmenuRightButton);
		// The started activity is a chooser; the send intent with the card text is its
		// EXTRA_INTENT.
		Intent send = Shadows.shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Only the name and the mobile number are on the card, each line ending with ";\n".
		assertEquals("[姓名]张三;\n[Mobile]13800000001;\n", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void addEditAndDeleteAContact() throws Exception {
		systemContact("张三", "13800000001", false);
		HomeTabActivity home = contactTab();
		AppRun.waitUntil(() -> rows(home).contains("张三"));
		home.findViewById(R.id.mBottomNormalLayout).performClick();
		ContactAddActivity add = AppRun.follow(home, ContactAddActivity.class);
		type(add, R.id.displayName, "孙八");
		phoneRow(add, 0).setText("13500000009");
		add.headerHolder.rightButton.performClick();
		ContactDetailActicity detail = AppRun.follow(add, ContactDetailActicity.class);
		// Waits for both the provider row and the detail text, since the save runs in the
		// background.
		AppRun.waitUntil(() -> numbers("孙八").equals("13500000009") && AppRun.texts(detail).contains("孙八\n"));
		// "编辑" opens the form filled with the stored contact
		detail.findViewById(R.id.actionMenu3).performClick();
		ContactAddActivity edit = AppRun.follow(detail, ContactAddActivity.class);
		assertEquals("13500000009", phoneRow(edit, 0).getText().toString());
		type(edit, R.id.displayName, "孙九");
		phoneRow(edit, 0).setText("13500000010");
		edit.headerHolder.rightButton.performClick();
		ContactDetailActicity edited = AppRun.follow(edit, ContactDetailActicity.class);
		// The old name finds nothing: the name row was updated in place and refresh rewrote the
		// raw contact's display name.
		AppRun.waitUntil(() -> numbers("孙九").equals("13500000010") && numbers("孙八").isEmpty() && AppRun.texts(edited).contains("孙九\n"));
		// "更多" → "删除联系人" → confirm
		edited.findViewById(R.id.actionMenu4).performClick();
		idle(1);
		ListView more = (ListView) edited.findViewById(R.id.actionMenuListView);
		more.performItemClick(more.getChildAt(0), 0, 0);
		tapDialog(R.id.egPopmenuRightButton);
		// A delete without the sync-adapter flag only marks the raw contact deleted; view_data
		// hides it, so no numbers remain.
		AppRun.waitUntil(() -> numbers("孙九").isEmpty());
		assertTrue(edited.isFinishing());
	}

	@Test
	public void otherAppsInsertAndEditIntents() throws Exception {
		login();
		// The "name" and "phone" extras fill the add form.
		Intent insert = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.dir/contact").putExtra("name", "周十").putExtra("phone", "13300000011");
		ContactAddActivity add = AppRun.follow(AppRun.launch(SplashActivity.class, insert).get(), ContactAddActivity.class);
		assertEquals("周十", ((EditText) add.findViewById(R.id.displayName)).getText().toString());
		add.headerHolder.rightButton.performClick();
		ContactDetailActicity detail = AppRun.follow(add, ContactDetailActicity.class);
		AppRun.waitUntil(() -> numbers("周十").equals("13300000011"));
		// EDIT takes the same way; back from the saved contact leads into the app
		Intent edit = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/contact").putExtra("name", "周十");
		// Launched only to show EDIT reaches the same form; that form is then left alone.
		AppRun.follow(AppRun.launch(SplashActivity.class, edit).get(), ContactAddActivity.class);
		detail.onBackPressed();
		// Back from the detail opened by another app starts an app screen with source "call".
		assertEquals("call", Shadows.shadowOf(detail).getNextStartedActivity().getStringExtra("source"));
	}

	@Test
	public void otherAppsPickAddsTheNumberToAChosenContact() throws Exception {
		systemContact("吴一", "13200000012", false);
		login();
		Intent pick = new Intent(Intent.ACTION_INSERT_OR_EDIT).setType("vnd.android.cursor.item/contact").putExtra("phone", "13200000013");
		ContactSelectActivity select = AppRun.follow(AppRun.launch(SplashActivity.class, pick).get(), ContactSelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.activity_country_listview);
		// Two rows: the new-contact entry at 0 and 吴一 at 1.
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("新建联系人", ((ContactInfo) list.getAdapter().getItem(0)).displayName);
		list.performItemClick(list, 1, 0);
		ContactAddActivity add = AppRun.follow(select, ContactAddActivity.class);
		add.headerHolder.rightButton.performClick();
		// Saving adds the picked number to 吴一, who ends with two phone rows.
		AppRun.waitUntil(() -> numbers("吴一").equals("13200000013,13200000012"));
	}

	@Test
	public void callThroughTheAppFromTheContactsDataRow() throws Exception {
		systemContact("郑二", "13100000014", false);
		// the app's own row in the system contact, as appAccountRowsAndIntegrationSwitches writes it
		HhsContactManager.getInstance().addOrUpdateHhsContactByNumber("郑二", "13100000014");
		Cursor row = query(ContactsContract.Data.CONTENT_URI, new String[] { "_id", "data2" }, "mimetype=?", CALL_ROW);
		assertTrue(row.moveToFirst());
		// data2 holds the label of the app's call row, with the number inside the parentheses.
		assertEquals("免费呼叫(13100000014)", row.getString(1));
		// The VIEW intent points at that data row's URI with the app's mime type.
		Intent tap = new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row.getLong(0)), CALL_ROW);
		// logged out, the tap opens the login; once logged in there by SMS code, the call goes on
		AppRun.backend();
		ThirdLoginActivity login = AppRun.follow(AppRun.launch(SplashActivity.class, tap).get(), ThirdLoginActivity.class);
		login.findViewById(R.id.activity_thirdlogin_phonereg).performClick();
		RegisterActivity form = AppRun.follow(login, RegisterActivity.class);
		String phone = "139110000" + users++;
		type(form, R.id.mNumberEdit, phone);
		form.findViewById(R.id.mRegisterButton).performClick();
		tapDialog(R.id.egPopmenuRightButton); // the number is right: "发送"
		FillIdentifyCodeActivity fill = AppRun.follow(form, FillIdentifyCodeActivity.class);
		type(fill, R.id.mNumberEdit, AppRun.backend().lastSmsCode(phone));
		fill.findViewById(R.id.activity_identifycode_submit).performClick();
		// Waits for a dialog with a right button, since a progress dialog is shown first and has
		// none.
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.egPopmenuRightButton) != null); // not the wait menu
		tapDialog(R.id.egPopmenuRightButton); // first call on a mobile network: "我知道了"
		Intent dialing = Shadows.shadowOf(fill).getNextStartedActivity();
		assertEquals(DialingActivity.class.getName(), dialing.getComponent().getClassName());
		// The dialing screen gets the number from the contact row in "intent_data0".
		assertEquals("13100000014", dialing.getStringExtra("intent_data0"));
		// logged in, the tap calls at once
		SplashActivity splash = AppRun.launch(SplashActivity.class, tap).get();
		assertEquals("13100000014", Shadows.shadowOf(splash).getNextStartedActivity().getStringExtra("intent_data0"));
		// a DIAL from the system dialer takes the same way
		SplashActivity dial = AppRun.launch(SplashActivity.class, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:13100000015"))).get();
		idle(1);
		assertEquals("13100000015", Shadows.shadowOf(dial).getNextStartedActivity().getStringExtra("intent_data0"));
	}

	@Test
	public void appAccountRowsAndIntegrationSwitches() throws Exception {
		systemContact("冯三", "13000000016", false);
		HomeTabActivity home = contactTab();
		// The app's account type is "cn.com.evrevia.account"; its first account is named "好好说".
		assertEquals("好好说", AccountManager.get(home).getAccountsByType("cn.com.evrevia.account")[0].name);
		// Exactly one authenticator service in the app's own package.
		assertEquals(1, home.getPackageManager().queryIntentServices(
				new Intent("android.accounts.AccountAuthenticator").setPackage(home.getPackageName()), 0).size());
		// the contact observer queues every contact; 15 s later the app writes its rows into them
		idle(16);
		// data7 of the app's row holds the contact's number, and the row belongs to the app's
		// account.
		AppRun.waitUntil(() -> count(ContactsContract.Data.CONTENT_URI, "mimetype=? AND data7=? AND account_type=?",
				CALL_ROW, "13000000016", "cn.com.evrevia.account") == 1);
		// Me → "绑定系统通讯录": turning off "来电显示联系人详情" stops calls from those rows
		home.findViewById(R.id.activity_home_tab_menu_person).performClick();
		MeActivity me = AppRun.follow(home, MeActivity.class);
		me.findViewById(R.id.activity_hometab_me_bindsys_relative).performClick();
		BindSysContactActivity bind = AppRun.follow(me, BindSysContactActivity.class);
		AppRun.screenshot(bind, "bind_sys_contact");
		bind.findViewById(R.id.mRelevanceContactDetailLayout).performClick();
		// The switch writes false to this preference; its default is true.
		assertTrue(!PrefsUtil2.getBoolean2("RELE_CONTACT_DETAIL", true));
		Intent tap = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://com.android.contacts/data/1"), CALL_ROW);
		// With the switch off, tapping an app row starts nothing.
		assertNull(Shadows.shadowOf(AppRun.launch(SplashActivity.class, tap).get()).getNextStartedActivity());
		bind.findViewById(R.id.mBindSysContactRequestionLayout).performClick();
		BindContactQuestionActivity question = AppRun.follow(bind, BindContactQuestionActivity.class);
		question.findViewById(R.id.activity_contact_sync_return_btn).performClick();
		assertTrue(question.isFinishing());
	}

	@Test
	public void homeScreenShortcutsOpenTheirTabs() throws Exception {
		login();
		BindSysContactActivity bind = AppRun.launch(BindSysContactActivity.class, new Intent()).get();
		bind.findViewById(R.id.mCreateShortcutLayout).performClick();
		tapDialog(R.id.egPopmenuRightButton);
		List<String> actions = new ArrayList<String>();
		Intent contactShortcut = null;
		for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				Intent launch = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				actions.add(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " " + launch.getAction());
				if (launch.getAction().endsWith("contact")) contactShortcut = launch;
			}
		}
		// Each entry is "name action"; both shortcuts must be among the install broadcasts.
		assertTrue(actions.toString(), actions.containsAll(Arrays.asList("拨号 cn.com.evrevia.shortcut.call", "联系人 cn.com.evrevia.shortcut.contact")));
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class, contactShortcut).get();
		idle(1);
		// Tab index 1 is the contacts tab, chosen by the shortcut's action.
		assertEquals(1, home.getCurrentTabIndex());
	}

	@Test
	public void contactTableReadThroughTheContentProvider() throws Exception {
		systemContact("张三", "13800000001", false);
		contactTab();
		Uri table = Uri.parse("content://cn.com.evrevia.provider.ContactContentProvider/contact_tb");
		// the search keys: pinyin initials and their dial-pad digits
		AppRun.waitUntil(() -> count(table, "display_name=? AND data1=? AND head_pingyin=? AND head_number=?", "张三", "13800000001", "zs", "97") == 1);
	}

	@Test
	public void rules_helperContactIsRewrittenOnlyWhenTheBackendChangesIt() throws Exception {
		HomeTabActivity home = contactTab();
		AppRun.waitUntil(() -> rows(home).contains("好好说客服"));
		// each later start syncs the helper contact again (HomeTabActivity's init) and gets the same answer
		ContactManager.getInstance().syncTalkerContact();
		// A three-second limit: the wait ends as soon as a duplicate appears or when time is up.
		long end = System.currentTimeMillis() + 3000;
		AppRun.waitUntil(() -> count(RawContacts.CONTENT_URI, "display_name=?", "好好说客服") > 1 || System.currentTimeMillis() > end);
		// Exactly one raw contact with the helper's name, so the second sync wrote nothing.
		assertEquals(1, count(RawContacts.CONTENT_URI, "display_name=?", "好好说客服"));
	}

	@Test
	public void rules_formsWithoutANumberAreNotSaved() throws Exception {
		login();
		// SIM form with a name but no number: the screen just closes
		ContactSimAddActivity sim = AppRun.launch(ContactSimAddActivity.class, new Intent().putExtra("INTENT_TAG_KEY", "NEW_PERSON_TAG")).get();
		type(sim, R.id.mNameEdit, "陈四");
		sim.headerHolder.rightButton.performClick();
		assertTrue(sim.isFinishing());
		assertNull(Shadows.shadowOf(sim).getNextStartedActivity());
		// Nothing reached the SIM table.
		assertEquals(0, count(ADN, null));
		// phone form left empty: closes without saving
		ContactAddActivity empty = AppRun.launch(ContactAddActivity.class, new Intent().putExtra("INTENT_TAG_KEY", "NEW_PERSON_TAG")).get();
		empty.headerHolder.rightButton.performClick();
		assertTrue(empty.isFinishing());
		assertNull(Shadows.shadowOf(empty).getNextStartedActivity());
		// a name without a number: ContactManager.addContact refuses it, the detail shows an unknown contact
		ContactAddActivity nameOnly = AppRun.launch(ContactAddActivity.class, new Intent().putExtra("INTENT_TAG_KEY", "NEW_PERSON_TAG")).get();
		type(nameOnly, R.id.displayName, "陈四");
		nameOnly.headerHolder.rightButton.performClick();
		ContactDetailActicity detail = AppRun.follow(nameOnly, ContactDetailActicity.class);
		// Waits one second of wall time for the background save to finish or fail, then runs the
		// main looper.
		long end = System.currentTimeMillis() + 1000;
		AppRun.waitUntil(() -> System.currentTimeMillis() > end);
		idle(1);
		// No raw contact with that name was written.
		assertEquals(0, count(RawContacts.CONTENT_URI, "display_name=?", "陈四"));
		assertTrue(AppRun.texts(detail).contains("陌生联系人"));
	}

	/** Erasing a phone row removes only the blank row after it, never a row that holds a number. */
	@Test
	public void rules_erasingAPhoneRowKeepsTheNumberBelowIt() throws Exception {
		login();
		ContactAddActivity add = AppRun.launch(ContactAddActivity.class, new Intent().putExtra("INTENT_TAG_KEY", "NEW_PERSON_TAG")).get();
		// The number in row 0 comes first; row 1 is then filled as well.
		phoneRow(add, 0).setText("13500000001");
		phoneRow(add, 1).setText("13500000002");
		// Clearing row 0 must not drop the number held in row 1.
		phoneRow(add, 0).setText("");
		assertEquals("13500000002", phoneRow(add, 1).getText().toString());
		phoneRow(add, 1).setText("");
		// Clearing row 1 too leaves two rows in the layout.
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.phoneLayout)).getChildCount());
	}

	@Test
	public void rules_splashRefusesIntentsItCannotServe() throws Exception {
		// No data row with id 99 exists in the provider.
		Intent tap = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://com.android.contacts/data/99"), CALL_ROW);
		// not logged in: the call from the contacts app goes through login first
		AppRun.follow(AppRun.launch(SplashActivity.class, tap).get(), ThirdLoginActivity.class);
		login();
		// the row is gone from the contacts
		assertNull(Shadows.shadowOf(AppRun.launch(SplashActivity.class, tap).get()).getNextStartedActivity());
		// Once logged in, the missing row gives a toast and starts nothing.
		assertEquals("无法获取联系人信息", ShadowToast.getTextOfLatestToast());
		// an intent the app has no use for
		AppRun.launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW));
		assertEquals("无法获取参数", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rules_noContactsAndNoSimShowsThePermissionHelp() throws Exception {
		// No helper contact and no SIM: the phone has no contacts to list at all.
		yellowPages();
		Shadows.shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		HomeTabActivity home = contactTab();
		assertEquals(View.VISIBLE, tab(home, R.id.dataNotLayout).getVisibility());
		// The text on the empty screen opens a web page with help.
		tab(home, R.id.mContactNotDataText).performClick();
		assertEquals(CommonWebViewActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rules_searchTableFollowsEveryEditOfAContact() throws Exception {
		systemContact("张三", "13800000001", false);
		contactTab();
		Uri table = Uri.parse("content://cn.com.evrevia.provider.ContactContentProvider/contact_tb");
		// renamed in the system contacts app again and again: each edit raises the contact's version (4, 5, … 9, 10, …)
		for (int i = 0; i <= 8; i++) {
			String name = "张三" + (i == 0 ? "" : i);
			// a change that comes while a pass runs is dropped, so the test asks for passes until one is seen
			AppRun.waitUntil(() -> {
				// Asks for a new pass on each poll, since a change that lands during a pass is
				// lost.
				ContactManager.getInstance().forceRefresh();
				return count(table, "display_name=?", name) == 1;
			});
			ContentValues rename = new ContentValues();
			rename.put(StructuredName.DISPLAY_NAME, "张三" + (i + 1));
			// Matches the name row by its old text; SystemContacts.update collects the raw contact
			// ids before the update, as afterwards "data1=?" with the old name matches nothing.
			app().getContentResolver().update(ContactsContract.Data.CONTENT_URI, rename, "data1=?", new String[] { name });
		}
	}

	@Test
	public void rules_aRunStoppedByATouchLeavesItsContactsForTheRetry() throws Exception {
		systemContact("褚六", "13000000018", false);
		login();
		HhsContactManager contacts = HhsContactManager.getInstance();
		// Queues one contact for the background run to write.
		contacts.addContactToQueue(new LabelPair(0, "褚六", "13000000018"));
		// the user touches the screen as the run starts: it stops before its first row, and the touch sets the retry
		java.lang.reflect.Constructor<?> run = Class.forName(HhsContactManager.class.getName() + "$ContactAddThread")
				.getDeclaredConstructor(HhsContactManager.class);
		run.setAccessible(true);
		StoppableThread stopped = (StoppableThread) run.newInstance(contacts);
		// Stopped before run starts, so the run returns before it writes any row.
		stopped.requestStop();
		stopped.run();
		// Sets up the retry the way a touch would.
		contacts.postponeAdding();
		// Sixteen seconds lets the retry fire.
		idle(16);
		// The retry writes the app row the stopped run left out.
		AppRun.waitUntil(() -> count(ContactsContract.Data.CONTENT_URI, "mimetype=? AND data7=? AND account_type=?",
				CALL_ROW, "13000000018", "cn.com.evrevia.account") == 1);
	}

	@Test
	public void rules_onlineSwitchOffRemovesTheAppRows() throws Exception {
		java.io.File config = java.io.File.createTempFile("online", ".properties");
		// Online configuration with this setting turned off.
		java.nio.file.Files.write(config.toPath(), "sys_setting_v128=off\n".getBytes("UTF-8"));
		// The app reads its online configuration from the file named by this property.
		System.setProperty("evrevia.onlineconfig", config.getPath());
		try {
			systemContact("卫五", "13000000017", false);
			login();
			HhsContactManager.getInstance().addOrUpdateHhsContactByNumber("卫五", "13000000017");
			// Stored as true, which the start below reads.
			PrefsUtil2.putBoolean("CONTACT_EDIT_STATE", true);
			AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN));
			// Start with the switch off removes every row of the app's account.
			AppRun.waitUntil(() -> count(ContactsContract.Data.CONTENT_URI, "account_type=?", "cn.com.evrevia.account") == 0);
			// The contact's own phone row is kept.
			assertEquals("13000000017", numbers("卫五"));
		} finally {
			// Cleared even when the test fails, so later tests do not read this configuration.
			System.clearProperty("evrevia.onlineconfig");
		}
	}

	/**
	 * Test-only stand-in for the system contacts provider (com.android.contacts) in SQLite: raw contacts, data rows,
	 * one contact per raw contact unless AggregationExceptions joins them. A delete without the sync-adapter flag only
	 * marks the raw contact deleted, as the real provider does. Sort keys as in a Chinese locale: pinyin, and its first
	 * letter as the phonebook label.
	 */
	public static class SystemContacts extends ContentProvider {
		/**
		 * Counts phone rows over all non-deleted raw contacts of the same contact, so it needs a
		 * query that calls raw_contacts r; both views do. Also adds null photo columns.
		 */
		static final String HAS_PHONE = "(SELECT COUNT(*) FROM data d2 JOIN raw_contacts r2 ON d2.raw_contact_id=r2._id WHERE r2.contact_id=r.contact_id"
				+ " AND r2.deleted=0 AND d2.mimetype='" + Phone.CONTENT_ITEM_TYPE + "')>0 AS has_phone_number, NULL AS photo_thumb_uri, NULL AS photo_id";
		/**
		 * Indexed by the matcher's code: slot 0 is unused as codes start at 1, and code 8 has no
		 * table, so query returns null for it.
		 */
		static final String[] TABLES = { null, "view_contacts", "view_contacts", "raw_contacts", "raw_contacts", "view_data", "view_data", "view_data" };
		/**
		 * Codes 1–8 follow the order of the paths array in onCreate.
		 */
		private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			String[] paths = { "contacts", "contacts/#", "raw_contacts", "raw_contacts/#", "data", "data/phones", "data/#", "aggregation_exceptions" };
			for (int i = 0; i < paths.length; i++) matcher.addURI(ContactsContract.AUTHORITY, paths[i], i + 1);
			// A null path opens an in-memory database that lives as long as this provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT,"
					+ " display_name TEXT, sort_key TEXT, phonebook_label TEXT, starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, version INTEGER DEFAULT 1)");
			StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT");
			// data1 to data15 carry no type, so any value is stored as given.
			for (int i = 1; i <= 15; i++) data.append(", data").append(i);
			db.execSQL(data.append(")").toString());
			// One row per contact; starred is the highest over its raw contacts, so one starred
			// raw contact stars the whole contact.
			db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, 'lk'||r.contact_id AS lookup, display_name, MAX(starred) AS starred,"
					+ " sort_key, phonebook_label, " + HAS_PHONE + " FROM raw_contacts r WHERE deleted=0 GROUP BY r.contact_id");
			// Data rows with their raw contact's columns, skipping raw contacts marked deleted.
			db.execSQL("CREATE VIEW view_data AS SELECT d.*, contact_id, account_name, account_type, display_name, sort_key, phonebook_label, starred,"
					+ " version, 'lk'||contact_id AS lookup, " + HAS_PHONE + " FROM data d JOIN raw_contacts r ON d.raw_contact_id=r._id WHERE r.deleted=0");
			return true;
		}

		private static String and(String a, String b) {
			// Joins two where clauses: and(null, null) is "1" (true for all rows), and("x", null)
			// is "x", and("x", "y") is "(x) AND (y)". An empty first clause counts as null; an
			// empty second one does not.
			return a == null || a.isEmpty() ? (b == null ? "1" : b) : b == null ? a : "(" + a + ") AND (" + b + ")";
		}

		/** The raw contacts of one account (query parameters), or of the item in the URI, or of the mime type. */
		private String where(Uri uri, int match) {
			String name = uri.getQueryParameter(RawContacts.ACCOUNT_NAME);
			// Item URIs (contacts/#, raw_contacts/#, data/#) select by the id at the end of the
			// path.
			if (match == 2 || match == 4 || match == 7) return "_id=" + ContentUris.parseId(uri);
			// data/phones limits to phone rows.
			if (match == 6) return "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'";
			// Otherwise an account name in the query parameters limits to that account; without it
			// there is no extra clause.
			return name == null ? null : "account_name=" + DatabaseUtils.sqlEscapeString(name) + " AND account_type="
					+ DatabaseUtils.sqlEscapeString(uri.getQueryParameter(RawContacts.ACCOUNT_TYPE));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			int match = matcher.match(uri);
			// Codes 1–7 read their table or view; code 8 and unmatched URIs return null.
			return match < 1 || match > 7 ? null : db.query(TABLES[match], projection, and(where(uri, match), selection), args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id;
			// Code 3 is raw_contacts; everything else inserts a data row.
			if (matcher.match(uri) == 3) {
				id = db.insert("raw_contacts", null, values);
				// Sets contact_id to the row's own id, so each raw contact is its own contact
				// until an aggregation update joins them.
				db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=?", new Object[] { id });
			} else {
				id = db.insert("data", null, values);
				// Recomputes the name, sort keys and version of the raw contact the row belongs
				// to.
				refresh(values.getAsLong("raw_contact_id"));
			}
			// Observers hear about every write, whatever table it touched.
			changed();
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			int match = matcher.match(uri), count = 1;
			if (match == 1) { // starred: written to every raw contact of the matching contacts
				// A null selection turns into "1" here, so all contacts are updated.
				count = db.update("raw_contacts", values, "contact_id IN (SELECT _id FROM view_contacts WHERE " + and(selection, null) + ")", args);
			} else if (match == 3) {
				count = db.update("raw_contacts", values, and(where(uri, match), selection), args);
				// Raises the version of the updated raw contacts; execSQL does not accept null
				// bind arguments, hence the empty array.
				db.execSQL("UPDATE raw_contacts SET version=version+1 WHERE " + and(where(uri, match), selection), args == null ? new String[0] : args);
			} else if (match == 5) {
				// Collected before the update, as the update can change the columns the selection
				// tests.
				List<Long> raws = raws(selection, args);
				count = db.update("data", values, selection, args);
				for (Long raw : raws) refresh(raw);
			} else { // AggregationExceptions TYPE_KEEP_TOGETHER: raw contact 2 joins raw contact 1's contact
				// Puts raw contact 2 into raw contact 1's contact, so view_contacts groups both
				// into one row; count stays at 1.
				db.execSQL("UPDATE raw_contacts SET contact_id=(SELECT contact_id FROM raw_contacts WHERE _id=?) WHERE _id=?",
						new Object[] { values.getAsLong("raw_contact_id1"), values.getAsLong("raw_contact_id2") });
			}
			changed();
			return count;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count;
			String where = and(where(uri, matcher.match(uri)), selection);
			// For data rows the raw contact ids are taken first so refresh can recompute each name
			// after its rows are gone.
			if (matcher.match(uri) == 5) {
				List<Long> raws = raws(where, args);
				count = db.delete("data", where, args);
				for (Long raw : raws) refresh(raw);
			} else if ("true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER))) {
				// With the sync-adapter flag the data rows go first, while their raw contacts
				// still exist for the subquery.
				db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")", args);
				count = db.delete("raw_contacts", where, args);
			} else {
				ContentValues deleted = new ContentValues();
				deleted.put("deleted", 1);
				// Without the flag the raw contact is only marked deleted; both views hide it, but
				// its rows stay in the tables.
				count = db.update("raw_contacts", deleted, where, args);
			}
			changed();
			return count;
		}

		private List<Long> raws(String dataWhere, String[] args) {
			List<Long> raws = new ArrayList<Long>();
			Cursor c = db.query("data", new String[] { "raw_contact_id" }, dataWhere, args, null, null, null);
			while (c.moveToNext()) raws.add(c.getLong(0));
			c.close();
			return raws;
		}

		/** Display name (the name row, else the first number), sort keys and version of a raw contact. */
		private void refresh(Long rawId) {
			// A name row wins; the first phone number by _id is used only when the raw contact has
			// none.
			String name = null;
			Cursor c = db.query("data", new String[] { "mimetype", "data1" }, "raw_contact_id=" + rawId, null, null, null, "_id");
			while (c.moveToNext()) {
				if (StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(0))) name = c.getString(1);
				else if (name == null && Phone.CONTENT_ITEM_TYPE.equals(c.getString(0))) name = c.getString(1);
			}
			c.close();
			StringBuilder key = new StringBuilder();
			// Each character becomes its first pinyin reading, tone digits removed and padded with
			// spaces; other characters stay as they are.
			for (char ch : (name == null ? "" : name).toCharArray()) {
				String[] p = PinyinHelper.toHanyuPinyinStringArray(ch);
				key.append(p == null || p.length == 0 ? String.valueOf(ch) : " " + p[0].replaceAll("[0-9]", "") + " ");
			}
			// 李四 gives "li  si", trimmed and uppercased to "LI  SI"; "Amy 10" gives "AMY 10".
			String sortKey = key.toString().trim().toUpperCase();
			// Label is the first letter when the key starts with A–Z, so "LI  SI" gets "L" and a
			// name starting with a digit gets "#".
			String label = sortKey.matches("^[A-Z].*") ? sortKey.substring(0, 1) : "#";
			// Each refresh raises the version by one; systemContact leaves a new raw contact at
			// version 3.
			db.execSQL("UPDATE raw_contacts SET display_name=?, sort_key=?, phonebook_label=?, version=version+1 WHERE _id=?",
					new Object[] { name, sortKey, label, rawId });
		}

		private void changed() {
			// All three URIs are notified on every change, so an observer of any of them sees
			// every write.
			for (Uri u : new Uri[] { ContactsContract.Contacts.CONTENT_URI, RawContacts.CONTENT_URI, ContactsContract.Data.CONTENT_URI }) {
				getContext().getContentResolver().notifyChange(u, null);
			}
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Test-only stand-in for the SIM card's phone book (content://icc/adn): name and number rows. */
	public static class SimCard extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Flat table with no account or contact grouping; emails is never written.
			db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, emails TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The URI is ignored; every query reads the adn table.
			return db.query("adn", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues();
			// The SIM's "tag" field is the name.
			row.put("name", values.getAsString("tag"));
			row.put("number", values.getAsString("number"));
			return ContentUris.withAppendedId(uri, db.insert("adn", null, row));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			ContentValues row = new ContentValues();
			// The new values arrive as "newTag" and "newNumber"; the row is found by the old "tag"
			// and "number", and the selection argument is not used.
			row.put("name", values.getAsString("newTag"));
			row.put("number", values.getAsString("newNumber"));
			return db.update("adn", row, "name=? AND number=?", new String[] { values.getAsString("tag"), values.getAsString("number") });
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// the where clause names the SIM's own fields: tag='..' AND number='..'
			return db.delete("adn", selection.replace("tag=", "name="), args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
