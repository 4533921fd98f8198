package cn.com.evrevia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.evrevia.contact.ContactInfo;
import cn.com.evrevia.fragment.HomeTabContactFragment;
import cn.com.evrevia.view.SlideBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Contact jobs J13–J20 and the contact provider of J44. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactJobsTest {
	static int users = 10;

	@Before
	public void setUp() throws Exception {
		// app singletons outlive a test and hold the previous test's databases and context
		for (String type : new String[] { "service2.ContactManager", "account.HhsContactManager", "sim.SimCardManager", "dao.CommonDao",
				"callog.CallsDao", "service2.CallLogManager", "service2.UserSession", "service2.EventHub", "service2.SystemAppBindManager", "service2.AdResourceManager" }) {
			Class<?> c = Class.forName("cn.com.evrevia." + type);
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Robolectric.setupContentProvider(SystemContacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(SimCard.class, "icc");
	}

	/** A contact as the system contacts app saves it: a raw contact with a name row and a phone row. */
	static void systemContact(String name, String number, boolean starred) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("starred", starred ? 1 : 0).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/** Logs in, opens the launcher and taps the contacts tab. */
	static HomeTabActivity contactTab() {
		AppRun.login("139110000" + users++);
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN)).get();
		home.findViewById(R.id.activity_home_tab_menu_contact).performClick();
		idle(1);
		return home;
	}

	static void idle(int seconds) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Taps a view of the dialog on screen, once its show animation ran. */
	static void tapDialog(int id) {
		idle(1);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle(1);
	}

	/** The names the contacts tab shows, titles included. */
	static List<String> rows(HomeTabActivity home) {
		ListView list = (ListView) home.getContactFragment().getView().findViewById(R.id.activity_country_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			names.add(item instanceof ContactInfo ? ((ContactInfo) item).displayName : item == null ? null : ((Cursor) item).getString(2));
		}
		return names;
	}

	@Test
	public void j13_contactTabListsByPinyinWithAlphabetBarAndStarred() throws Exception {
		systemContact("张三", "13800000001", false);
		systemContact("李四", "13800000002", false);
		systemContact("Bob", "13800000003", false);
		systemContact("王五", "13800000004", true);
		for (int i = 10; i < 30; i++) systemContact("Amy " + i, "137000000" + i, false);
		HomeTabActivity home = contactTab();
		// the first visit also syncs the app's helper contact from the backend (J19)
		AppRun.waitUntil(() -> rows(home).contains("好好说客服"));
		assertEquals(Arrays.asList("收藏联系人", "王五", "其他联系人", "Amy 10"), rows(home).subList(0, 4));
		assertEquals(Arrays.asList("Amy 29", "Bob", "好好说客服", "李四", "张三"), rows(home).subList(22, 27));
		AppRun.screenshot(home, "contacts_list");
		ListView list = (ListView) home.getContactFragment().getView().findViewById(R.id.activity_country_listview);
		SlideBar bar = (SlideBar) home.getContactFragment().getView().findViewById(R.id.activity_country_slideBar);
		float slot = bar.getHeight() / (float) bar.letters.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, slot * Arrays.asList(bar.letters).indexOf("L") + slot / 2, 0));
		idle(1);
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= 25 && list.getLastVisiblePosition() >= 25);
		assertEquals("L", ((android.widget.TextView) home.getContactFragment().getView().findViewById(R.id.activity_country_dialog)).getText().toString());
	}

	@Test
	public void j13_searchByNamePinyinInitialsAndNumber() throws Exception {
		systemContact("张三", "13800000001", false);
		systemContact("李四", "13800000002", false);
		systemContact("王五", "13800000004", false);
		HomeTabActivity home = contactTab();
		home.findViewById(R.id.activity_home_tab_menu_search).performClick();
		idle(1);
		EditText search = (EditText) home.findViewById(R.id.searchEditText);
		String[][] cases = { { "李", "李四" }, { "zs", "张三" }, { "97", "张三" }, { "0004", "王五" } };
		for (String[] c : cases) {
			// the local search table is filled by the app's contact observer in the background
			AppRun.waitUntil(() -> {
				search.setText(c[0]);
				return rows(home).equals(Arrays.asList(null, c[1]));
			});
		}
		ListView list = (ListView) home.getContactFragment().getView().findViewById(R.id.activity_country_listview);
		list.performItemClick(list, 1, 0);
		ContactDetailActicity detail = AppRun.follow(home, ContactDetailActicity.class);
		assertEquals("王五", ((android.widget.TextView) detail.findViewById(R.id.nameText)).getText().toString());
	}

	@Test
	public void j13_simContactsShownWhenThePhoneHasNone() throws Exception {
		// a phone with MIUI's yellow pages gets no helper contact, so the phone book stays empty
		android.content.pm.PackageInfo yellowPage = new android.content.pm.PackageInfo();
		yellowPage.packageName = "com.miui.yellowpage";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(yellowPage);
		cn.com.evrevia.dao.SimContactDao.insertSimContact("赵六", "13600000006");
		cn.com.evrevia.dao.SimContactDao.insertSimContact("Carl", "13600000007");
		HomeTabActivity home = contactTab();
		AppRun.waitUntil(() -> rows(home).size() == 2);
		assertEquals(Arrays.asList("Carl", "赵六"), rows(home));
		// new contacts go to the SIM while it is the source
		home.findViewById(R.id.mBottomNormalLayout).performClick();
		ContactSimAddActivity add = AppRun.follow(home, ContactSimAddActivity.class);
		((EditText) add.findViewById(R.id.mNameEdit)).setText("钱七");
		((EditText) add.findViewById(R.id.mNumberEdit)).setText("13600000008");
		add.headerHolder.rightButton.performClick();
		AppRun.waitUntil(() -> rows(home).size() == 3);
		assertEquals(Arrays.asList("Carl", "钱七", "赵六"), rows(home));
		ListView list = (ListView) home.getContactFragment().getView().findViewById(R.id.activity_country_listview);
		list.performItemClick(list, 1, 0);
		ContactDetailActicity detail = AppRun.follow(home, ContactDetailActicity.class);
		AppRun.screenshot(detail, "sim_detail");
		assertTrue(AppRun.texts(detail), AppRun.texts(detail).contains("钱七\n"));
		// edit on the SIM: "编辑" → the SIM form
		detail.findViewById(R.id.actionMenu3).performClick();
		ContactSimAddActivity edit = AppRun.follow(detail, ContactSimAddActivity.class);
		((EditText) edit.findViewById(R.id.mNumberEdit)).setText("13600000009");
		edit.headerHolder.rightButton.performClick();
		ContactDetailActicity edited = AppRun.follow(edit, ContactDetailActicity.class);
		AppRun.waitUntil(() -> {
			Cursor c = home.getContentResolver().query(Uri.parse("content://icc/adn"), null, "number=?", new String[] { "13600000009" }, null);
			boolean found = c.getCount() == 1;
			c.close();
			return found;
		});
		// search on the SIM
		home.findViewById(R.id.activity_home_tab_menu_search).performClick();
		idle(1);
		((EditText) home.findViewById(R.id.searchEditText)).setText("钱");
		AppRun.waitUntil(() -> rows(home).equals(Arrays.asList(null, "钱七")));
	}

	@Test
	public void j14_detailWithCallLogStarAndCard() throws Exception {
		systemContact("张三", "13800000001", false);
		cn.com.evrevia.callog.CallsInfo call = new cn.com.evrevia.callog.CallsInfo();
		call.number = "13800000001";
		call.name = "张三";
		call.date = System.currentTimeMillis();
		call.duration = 65;
		call.type = cn.com.evrevia.callog.CallsDao.TYPE_HHS;
		cn.com.evrevia.callog.CallsDao.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdateHhsData(call);
		HomeTabActivity home = contactTab();
		AppRun.waitUntil(() -> rows(home).contains("张三"));
		ListView list = (ListView) home.getContactFragment().getView().findViewById(R.id.activity_country_listview);
		list.performItemClick(list, rows(home).indexOf("张三"), 0);
		ContactDetailActicity detail = AppRun.follow(home, ContactDetailActicity.class);
		idle(1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tabRootLayout).getVisibility());
		detail.findViewById(R.id.tabCallLogItemText).performClick();
		idle(1);
		AppRun.screenshot(detail, "contact_detail_calls");
		assertTrue(AppRun.texts(detail), AppRun.texts(detail).contains("13800000001"));
		// star ("收藏") and the system contact is starred
		detail.findViewById(R.id.tabDetailItemText).performClick();
		idle(1);
		detail.findViewById(R.id.actionMenu2).performClick();
		assertTrue(cn.com.evrevia.service2.ContactManager.getInstance().isStarredContact("张三"));
		// send the card: the chosen fields go to a share chooser
		detail.findViewById(R.id.actionMenu1).performClick();
		tapDialog(R.id.egPopmenuRightButton);
		Intent chooser = Shadows.shadowOf(detail).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[姓名]张三;\n[Mobile]13800000001;\n", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Numbers of a system contact by name, in the order stored ("" when there is no such contact). */
	static String numbers(String name) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				"display_name=? AND data1!=''", new String[] { name }, "_id");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
		c.close();
		return sb.toString();
	}

	static EditText phoneRow(Activity add, int index) {
		return (EditText) ((android.view.ViewGroup) add.findViewById(R.id.phoneLayout)).getChildAt(index).findViewById(R.id.itemName);
	}

	@Test
	public void j15_addEditAndDeleteAContact() throws Exception {
		HomeTabActivity home = contactTab();
		home.findViewById(R.id.mBottomNormalLayout).performClick();
		ContactAddActivity add = AppRun.follow(home, ContactAddActivity.class);
		((EditText) add.findViewById(R.id.displayName)).setText("孙八");
		phoneRow(add, 0).setText("13500000009");
		add.headerHolder.rightButton.performClick();
		ContactDetailActicity detail = AppRun.follow(add, ContactDetailActicity.class);
		AppRun.waitUntil(() -> numbers("孙八").equals("13500000009"));
		AppRun.waitUntil(() -> AppRun.texts(detail).contains("孙八\n"));
		// edit: "编辑" opens the form filled with the stored contact
		detail.findViewById(R.id.actionMenu3).performClick();
		ContactAddActivity edit = AppRun.follow(detail, ContactAddActivity.class);
		assertEquals("13500000009", phoneRow(edit, 0).getText().toString());
		((EditText) edit.findViewById(R.id.displayName)).setText("孙九");
		phoneRow(edit, 0).setText("13500000010");
		edit.headerHolder.rightButton.performClick();
		ContactDetailActicity edited = AppRun.follow(edit, ContactDetailActicity.class);
		AppRun.waitUntil(() -> numbers("孙九").equals("13500000010") && numbers("孙八").isEmpty());
		// delete: "更多" → "删除联系人" → confirm
		AppRun.waitUntil(() -> AppRun.texts(edited).contains("孙九\n"));
		edited.findViewById(R.id.actionMenu4).performClick();
		idle(1);
		ListView more = (ListView) edited.findViewById(R.id.actionMenuListView);
		more.performItemClick(more.getChildAt(0), 0, 0);
		tapDialog(R.id.egPopmenuRightButton);
		AppRun.waitUntil(() -> numbers("孙九").isEmpty());
		assertTrue(edited.isFinishing());
	}

	@Test
	public void j16_otherAppsInsertIntentSavesANewContact() throws Exception {
		AppRun.login("139110000" + users++);
		Intent insert = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.dir/contact").putExtra("name", "周十").putExtra("phone", "13300000011");
		SplashActivity splash = AppRun.launch(SplashActivity.class, insert).get();
		ContactAddActivity add = AppRun.follow(splash, ContactAddActivity.class);
		assertEquals("周十", ((EditText) add.findViewById(R.id.displayName)).getText().toString());
		add.headerHolder.rightButton.performClick();
		ContactDetailActicity detail = AppRun.follow(add, ContactDetailActicity.class);
		AppRun.waitUntil(() -> numbers("周十").equals("13300000011"));
		// EDIT takes the same way; back from the saved contact leads into the app
		Intent edit = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/contact").putExtra("name", "周十");
		AppRun.follow(AppRun.launch(SplashActivity.class, edit).get(), ContactAddActivity.class);
		detail.onBackPressed();
		assertEquals("call", Shadows.shadowOf(detail).getNextStartedActivity().getStringExtra("source"));
	}

	@Test
	public void j17_otherAppsPickAddsTheNumberToAChosenContact() throws Exception {
		systemContact("吴一", "13200000012", false);
		AppRun.login("139110000" + users++);
		Intent pick = new Intent(Intent.ACTION_INSERT_OR_EDIT).setType("vnd.android.cursor.item/contact").putExtra("phone", "13200000013");
		ContactSelectActivity select = AppRun.follow(AppRun.launch(SplashActivity.class, pick).get(), ContactSelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.activity_country_listview);
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("新建联系人", ((ContactInfo) list.getAdapter().getItem(0)).displayName);
		list.performItemClick(list, 1, 0);
		ContactAddActivity add = AppRun.follow(select, ContactAddActivity.class);
		add.headerHolder.rightButton.performClick();
		AppRun.waitUntil(() -> numbers("吴一").equals("13200000013,13200000012"));
	}

	@Test
	public void j18_callThroughTheAppFromTheContactsDataRow() throws Exception {
		systemContact("郑二", "13100000014", false);
		AppRun.login("139110000" + users++);
		// the app's own row in the system contact ("免费呼叫(13100000014)"), as J19 writes it
		cn.com.evrevia.account.HhsContactManager.getInstance().addOrUpdateHhsContactByNumber("郑二", "13100000014");
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "_id", "data2" },
				"mimetype=?", new String[] { "vnd.android.cursor.item/cn.com.evrevia.profile.call" }, null);
		assertTrue(row.moveToFirst());
		assertEquals("免费呼叫(13100000014)", row.getString(1));
		Intent tap = new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, row.getLong(0)),
				"vnd.android.cursor.item/cn.com.evrevia.profile.call");
		SplashActivity splash = AppRun.launch(SplashActivity.class, tap).get();
		tapDialog(R.id.egPopmenuRightButton); // first call on a mobile network: "我知道了"
		Intent dialing = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(DialingActivity.class.getName(), dialing.getComponent().getClassName());
		assertEquals("13100000014", dialing.getStringExtra("intent_data0"));
		// a DIAL from the system dialer takes the same way
		SplashActivity dial = AppRun.launch(SplashActivity.class, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:13100000015"))).get();
		idle(1);
		assertEquals("13100000015", Shadows.shadowOf(dial).getNextStartedActivity().getStringExtra("intent_data0"));
	}

	@Test
	public void j19_appAccountRowsAndIntegrationSwitches() throws Exception {
		systemContact("冯三", "13000000016", false);
		HomeTabActivity home = contactTab();
		android.accounts.Account[] accounts = android.accounts.AccountManager.get(home).getAccountsByType("cn.com.evrevia.account");
		assertEquals("好好说", accounts[0].name);
		// the contact observer queues every contact; 15 s later the app writes its rows into them
		idle(16);
		AppRun.waitUntil(() -> {
			Cursor c = home.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "account_type", "contact_id" },
					"mimetype=? AND data7=?", new String[] { "vnd.android.cursor.item/cn.com.evrevia.profile.call", "13000000016" }, null);
			boolean found = c.moveToFirst() && "cn.com.evrevia.account".equals(c.getString(0));
			c.close();
			return found;
		});
		// Me → "绑定系统通讯录": turning off "来电显示联系人详情" stops calls from the contacts' rows
		home.findViewById(R.id.activity_home_tab_menu_person).performClick();
		MeActivity me = AppRun.follow(home, MeActivity.class);
		me.findViewById(R.id.activity_hometab_me_bindsys_relative).performClick();
		BindSysContactActivity bind = AppRun.follow(me, BindSysContactActivity.class);
		AppRun.screenshot(bind, "bind_sys_contact");
		bind.findViewById(R.id.mRelevanceContactDetailLayout).performClick();
		assertTrue(!cn.com.evrevia.util.PrefsUtil2.getBoolean2("RELE_CONTACT_DETAIL", true));
		Intent tap = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://com.android.contacts/data/1"),
				"vnd.android.cursor.item/cn.com.evrevia.profile.call");
		SplashActivity splash = AppRun.launch(SplashActivity.class, tap).get();
		assertEquals(null, Shadows.shadowOf(splash).getNextStartedActivity());
		bind.findViewById(R.id.mBindSysContactRequestionLayout).performClick();
		BindContactQuestionActivity question = AppRun.follow(bind, BindContactQuestionActivity.class);
		question.findViewById(R.id.activity_contact_sync_return_btn).performClick();
		assertTrue(question.isFinishing());
	}

	@Test
	public void j20_homeScreenShortcutsOpenTheirTabs() throws Exception {
		AppRun.login("139110000" + users++);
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
		assertTrue(actions.toString(), actions.containsAll(Arrays.asList("拨号 cn.com.evrevia.shortcut.call", "联系人 cn.com.evrevia.shortcut.contact")));
		HomeTabActivity home = AppRun.launch(HomeTabActivity.class, contactShortcut).get();
		idle(1);
		assertEquals(1, home.getCurrentTabIndex());
	}

	@Test
	public void j44_contactTableReadThroughTheContentProvider() throws Exception {
		systemContact("张三", "13800000001", false);
		contactTab();
		Uri table = Uri.parse("content://cn.com.evrevia.provider.ContactContentProvider/contact_tb");
		AppRun.waitUntil(() -> {
			Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, new String[] { "display_name", "data1", "head_pingyin", "head_number" },
					"display_name=?", new String[] { "张三" }, null);
			boolean found = c.moveToFirst() && "13800000001 zs 97".equals(c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
			c.close();
			return found;
		});
	}

	/** Raw contacts of that name, deleted ones included. */
	static int rawContacts(String name) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
				"display_name=?", new String[] { name }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void rules_helperContactIsRewrittenOnlyWhenTheBackendChangesIt() throws Exception {
		HomeTabActivity home = contactTab();
		AppRun.waitUntil(() -> rows(home).contains("好好说客服"));
		// the next start syncs the helper contact again and gets the same answer
		AppRun.launch(HomeTabActivity.class, new Intent(Intent.ACTION_MAIN));
		long end = System.currentTimeMillis() + 3000;
		AppRun.waitUntil(() -> rawContacts("好好说客服") > 1 || System.currentTimeMillis() > end);
		assertEquals(1, rawContacts("好好说客服"));
	}

	/**
	 * Test-only stand-in for the system contacts provider (com.android.contacts): raw contacts, data rows,
	 * contacts as one aggregate per raw contact (joined by AggregationExceptions), in SQLite. Deletes without
	 * the sync-adapter flag only mark the raw contact deleted, as the real provider does. Sort keys follow a
	 * Chinese locale: pinyin, with the phonebook label as its first letter.
	 */
	public static class SystemContacts extends ContentProvider {
		static final String RAW_COLS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT,"
				+ " display_name TEXT, sort_key TEXT, phonebook_label TEXT, starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, version INTEGER DEFAULT 1";
		static final String HAS_PHONE = "(SELECT COUNT(*) FROM data d2 JOIN raw_contacts r2 ON d2.raw_contact_id=r2._id WHERE r2.contact_id=r.contact_id"
				+ " AND r2.deleted=0 AND d2.mimetype='" + Phone.CONTENT_ITEM_TYPE + "')>0";
		private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			String a = ContactsContract.AUTHORITY;
			matcher.addURI(a, "contacts", 1);
			matcher.addURI(a, "contacts/#", 2);
			matcher.addURI(a, "raw_contacts", 3);
			matcher.addURI(a, "raw_contacts/#", 4);
			matcher.addURI(a, "data", 5);
			matcher.addURI(a, "data/phones", 6);
			matcher.addURI(a, "data/#", 7);
			matcher.addURI(a, "aggregation_exceptions", 8);
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE raw_contacts (" + RAW_COLS + ")");
			StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT");
			for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
			db.execSQL(data.append(")").toString());
			db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, 'lk'||r.contact_id AS lookup, r.display_name AS display_name,"
					+ " NULL AS photo_thumb_uri, NULL AS photo_id, MAX(r.starred) AS starred, " + HAS_PHONE + " AS has_phone_number,"
					+ " r.sort_key AS sort_key, r.phonebook_label AS phonebook_label, MIN(r._id) AS name_raw_contact_id"
					+ " FROM raw_contacts r WHERE r.deleted=0 GROUP BY r.contact_id");
			db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name, r.account_type AS account_type,"
					+ " r.display_name AS display_name, r.sort_key AS sort_key, r.phonebook_label AS phonebook_label, r.starred AS starred,"
					+ " r.version AS version, 'lk'||r.contact_id AS lookup, NULL AS photo_thumb_uri, NULL AS photo_id, " + HAS_PHONE + " AS has_phone_number"
					+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id=r._id WHERE r.deleted=0");
			return true;
		}

		private static String and(String a, String b) {
			return a == null || a.isEmpty() ? b : b == null ? a : "(" + a + ") AND (" + b + ")";
		}

		/** The account named by the query parameters, as a selection on raw_contacts. */
		private static String account(Uri uri) {
			String name = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
			String type = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE);
			return name == null ? null : "account_name=" + android.database.DatabaseUtils.sqlEscapeString(name)
					+ " AND account_type=" + android.database.DatabaseUtils.sqlEscapeString(type);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			switch (matcher.match(uri)) {
			case 1: return db.query("view_contacts", projection, selection, args, null, null, sortOrder);
			case 2: return db.query("view_contacts", projection, and("_id=" + ContentUris.parseId(uri), selection), args, null, null, sortOrder);
			case 3: return db.query("raw_contacts", projection, and(account(uri), selection), args, null, null, sortOrder);
			case 4: return db.query("raw_contacts", projection, and("_id=" + ContentUris.parseId(uri), selection), args, null, null, sortOrder);
			case 5: return db.query("view_data", projection, selection, args, null, null, sortOrder);
			case 6: return db.query("view_data", projection, and("mimetype='" + Phone.CONTENT_ITEM_TYPE + "'", selection), args, null, null, sortOrder);
			case 7: return db.query("view_data", projection, and("_id=" + ContentUris.parseId(uri), selection), args, null, null, sortOrder);
			default: return null;
			}
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id;
			switch (matcher.match(uri)) {
			case 3:
				id = db.insert("raw_contacts", null, values);
				db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=?", new Object[] { id });
				break;
			case 5:
				id = db.insert("data", null, values);
				refresh(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
				break;
			default:
				throw new IllegalArgumentException("insert " + uri);
			}
			changed();
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			int count;
			switch (matcher.match(uri)) {
			case 1: // starred: written to every raw contact of the matching contacts
				count = db.update("raw_contacts", values, "contact_id IN (SELECT _id FROM view_contacts WHERE " + (selection == null ? "1" : selection) + ")", args);
				break;
			case 3:
				count = db.update("raw_contacts", values, and(account(uri), selection), args);
				db.execSQL("UPDATE raw_contacts SET version=version+1 WHERE " + (selection == null ? "1" : selection), args == null ? new Object[0] : args);
				break;
			case 8: // AggregationExceptions TYPE_KEEP_TOGETHER joins raw contact 2 to raw contact 1's contact
				db.execSQL("UPDATE raw_contacts SET contact_id=(SELECT contact_id FROM raw_contacts WHERE _id=?) WHERE _id=?",
						new Object[] { values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1),
								values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2) });
				count = 1;
				break;
			default:
				throw new IllegalArgumentException("update " + uri);
			}
			changed();
			return count;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count;
			switch (matcher.match(uri)) {
			case 3:
				String where = and(account(uri), selection);
				if ("true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER))) {
					db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + (where == null ? "1" : where) + ")", args);
					count = db.delete("raw_contacts", where, args);
				} else {
					ContentValues deleted = new ContentValues();
					deleted.put("deleted", 1);
					count = db.update("raw_contacts", deleted, where, args);
				}
				break;
			case 5:
				List<Long> raws = new ArrayList<Long>();
				Cursor c = db.query("data", new String[] { "raw_contact_id" }, selection, args, null, null, null);
				while (c.moveToNext()) raws.add(c.getLong(0));
				c.close();
				count = db.delete("data", selection, args);
				for (Long raw : raws) refresh(raw);
				break;
			default:
				throw new IllegalArgumentException("delete " + uri);
			}
			changed();
			return count;
		}

		/** Display name (from the name row, else the first number), sort keys and version of a raw contact. */
		private void refresh(Long rawId) {
			String name = null;
			Cursor c = db.query("data", new String[] { "mimetype", "data1" }, "raw_contact_id=?", new String[] { String.valueOf(rawId) }, null, null, "_id");
			while (c.moveToNext()) {
				if (StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(0))) name = c.getString(1);
				else if (name == null && Phone.CONTENT_ITEM_TYPE.equals(c.getString(0))) name = c.getString(1);
			}
			c.close();
			String sortKey = pinyin(name);
			char first = sortKey.isEmpty() ? '#' : Character.toUpperCase(sortKey.charAt(0));
			db.execSQL("UPDATE raw_contacts SET display_name=?, sort_key=?, phonebook_label=?, version=version+1 WHERE _id=?",
					new Object[] { name, sortKey, first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#", rawId });
		}

		static String pinyin(String name) {
			StringBuilder sb = new StringBuilder();
			if (name != null) {
				for (char ch : name.toCharArray()) {
					String[] p = PinyinHelper.toHanyuPinyinStringArray(ch);
					sb.append(p == null || p.length == 0 ? String.valueOf(ch) : p[0].replaceAll("[0-9]", "") + " ");
				}
			}
			return sb.toString().trim().toUpperCase();
		}

		private void changed() {
			for (Uri u : new Uri[] { ContactsContract.Contacts.CONTENT_URI, ContactsContract.RawContacts.CONTENT_URI, ContactsContract.Data.CONTENT_URI }) {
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
			db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, emails TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("adn", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues();
			row.put("name", values.getAsString("tag"));
			row.put("number", values.getAsString("number"));
			return ContentUris.withAppendedId(uri, db.insert("adn", null, row));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			ContentValues row = new ContentValues();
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
