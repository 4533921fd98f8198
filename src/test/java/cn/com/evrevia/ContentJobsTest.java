package cn.com.evrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.com.evrevia.adapter.VideoListAdapter;
import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.fragment.HomeTabNewsFragment;
import cn.com.evrevia.service2.AdResourceManager;
import cn.com.evrevia.service2.EventHub;
import cn.com.evrevia.service2.GameDownloader;
import cn.com.evrevia.service2.NewsCache;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.service2.VideoListManager;
import cn.com.evrevia.view.CustomVideoView;
import cn.com.evrevia.widget.MyWebView;

import com.xiaomi.mipush.sdk.MiPushMessage;

import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;

/**
 * The content jobs: discovery, game tab and download, news list and article, video
 * list, push inbox, web pages; one test each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentJobsTest {

	/** Process-wide singletons holding the previous test's application start empty, as in a new process. */
	@Before
	public void setUp() throws Exception {
		freshProcess();
	}

	static void freshProcess() throws Exception {
		AppRun.backend();
		for (Class<?> c : new Class<?>[] {UserSession.class, AdResourceManager.class, CommonDao.class, NewsCache.class,
				EventHub.class, VideoListManager.class, GameDownloader.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	static HomeTabActivity home(String phone) {
		AppRun.login(phone);
		return Robolectric.buildActivity(HomeTabActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/**
	 * Like AppRun.waitUntil, but the clock runs on in 20 ms steps and each step runs only the tasks due:
	 * pull-to-refresh animates by re-posting itself, which idle() would run for ever.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		while (!condition.call()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			for (int i = 0; i < 200 && !main.isIdle(); i++) main.runOneTask();
			Thread.sleep(5);
		}
	}

	static Intent next(Activity from, Class<?> expected) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The discovery tab shows the server's banner and tiles; each opens its target. */
	@Test
	public void discoveryTabShowsTilesAndOpensThem() {
		HomeTabActivity home = home("13800000021");
		home.findViewById(R.id.activity_home_tab_menu_discovery).performClick();
		final ViewPager banner = (ViewPager) home.findViewById(R.id.vp_discovery_banner);
		final GridView services = (GridView) home.findViewById(R.id.view_discovery_service).findViewById(R.id.gv_discovery);
		GridView games = (GridView) home.findViewById(R.id.view_discovery_game).findViewById(R.id.gv_discovery);
		AppRun.waitUntil(() -> banner.getAdapter().getCount() == 1 && services.getAdapter().getCount() == 5);
		assertEquals(1, games.getAdapter().getCount());
		assertTrue(AppRun.texts(home).contains("充值卡充值"));
		AppRun.screenshot(home, "content_discovery");

		banner.getChildAt(0).performClick();
		assertEquals("http://www.portal.example/event/1.html", next(home, CommonWebViewActivity.class).getStringExtra("url"));
		services.performItemClick(null, 4, 4); // no flag: its page
		assertEquals("http://www.portal.example/life.html", next(home, FindWebViewActivity.class).getStringExtra("url"));
		services.performItemClick(null, 1, 1); // flag 2: sign-in, logged in
		next(home, TaskSignInActivity.class);
		services.performItemClick(null, 3, 3); // flag 4: phone-fare top-up
		next(home, RechargeTelephoneFareActivity.class);
		games.getChildAt(0).findViewById(R.id.discory_game_item_btn).performClick();
		assertEquals("http://game.partner.example/h5/xxl.html", next(home, FindWebViewActivity.class).getStringExtra("url"));
		home.findViewById(R.id.view_discovery_game).findViewById(R.id.tv_discovery_right).performClick(); // more games
		assertEquals("http://game.partner.example/h5/index?hgpv=hhs", next(home, FindWebViewActivity.class).getStringExtra("url"));
	}

	/** The system's DownloadManager, finished: every enqueued download lies in /sdcard/Download. */
	@Implements(DownloadManager.class)
	public static class FinishedDownloads extends ShadowDownloadManager {
		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
					DownloadManager.COLUMN_LOCAL_FILENAME});
			for (long id = 0; id <= getRequestCount(); id++) {
				if (getRequest(id) == null) continue;
				ShadowRequest request = Shadow.extract(getRequest(id));
				cursor.addRow(new Object[] {id, DownloadManager.STATUS_SUCCESSFUL,
						"/sdcard/Download/" + request.getUri().getLastPathSegment()});
			}
			return cursor;
		}
	}

	/** The game tab opens its page; a download from it goes to DownloadManager and, done, is installed. */
	@Test
	@Config(shadows = FinishedDownloads.class)
	public void gameTabDownloadReachesBootReceiver() throws Exception {
		HomeTabActivity home = home("13800000022");
		home.findViewById(R.id.activity_home_tab_menu_task).performClick();
		WebView page = (WebView) home.findViewById(R.id.mwv);
		ShadowWebView shadow = Shadows.shadowOf(page);
		assertEquals("http://www.partner.example/#app", shadow.getLastLoadedUrl());
		shadow.getWebViewClient().shouldOverrideUrlLoading(page, "talker://cn.com.evrevia.TaskSignInActivity");
		next(home, TaskSignInActivity.class);

		// a data or blob link cannot go to DownloadManager: the web view leaves it
		Shadows.shadowOf(new MyWebView(home)).getDownloadListener().onDownloadStart("data:text/plain,fun", "", "", "text/plain", 3);

		String apk = "http://download.example/game/fun.apk";
		shadow.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1000);
		Cursor row = CommonDao.getInstance().query(null, "download_tb", "url=?", new String[] {apk}, new String[] {"enqueue_id"}, null);
		assertTrue(row.moveToFirst());
		long id = row.getLong(0);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		AppRun.waitUntil(() -> true);
		Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///sdcard/Download/fun.apk", install.getDataString());
	}

	/**
	 * The news list loads (refresh, topped up with older items), loads more, and a row opens its
	 * article. Nothing in the app hosts HomeTabNewsFragment (README): it is put where it expects to be,
	 * on HomeTabActivity, and shown by the tab-2 change the home pager posts.
	 */
	@Test
	public void newsListLoadsRefreshesAndLoadsMore() throws Exception {
		HomeTabActivity home = home("13800000023");
		home.getSupportFragmentManager().beginTransaction().add(R.id.activity_hometab_rootRl, new HomeTabNewsFragment()).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		home.findViewById(R.id.activity_home_tab_menu_task).performClick();
		final ListView list = (ListView) home.findViewById(R.id.mListView);
		// first load: a refresh brings the last hour's 2 items, topped up at once with the 6 older ones
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 8);
		assertTrue(AppRun.texts(home).contains("城市新地铁线路今日开通"));
		AppRun.screenshot(home, "content_news");
		list.setSelection(list.getAdapter().getCount() - 1); // at the end, a tap on "load more": nothing older is left
		waitFor(() -> list.getChildAt(list.getChildCount() - 1) instanceof LoadMoreDefaultFooterView);
		list.getChildAt(list.getChildCount() - 1).performClick();
		waitFor(() -> "没有更多话题了，请休息一下".equals(ShadowToast.getTextOfLatestToast()));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent article = next(home, NewsDetailActivity.class);
		assertEquals("1001", article.getStringExtra("intent_data0"));
		assertEquals("HOME_NEWS_TAG", article.getStringExtra("intent_data1"));
	}

	/** An article opens from its id, is praised once (the backend answers), and takes a comment. */
	@Test
	public void articleOpensPraisesAndComments() {
		AppRun.backend();
		NewsDetailActivity page = AppRun.launch(NewsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("intent_data0", "1002")).get();
		final TextView praise = (TextView) page.findViewById(R.id.mNewsPraiseText);
		AppRun.waitUntil(() -> "赞 30".equals(praise.getText().toString()));
		assertTrue(AppRun.texts(page).contains("新一代手机芯片发布"));
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.mHotNewsLayout)).getChildCount());

		praise.performClick();
		AppRun.waitUntil(() -> "赞 31".equals(praise.getText().toString()));
		praise.performClick(); // one praise per screen
		AppRun.waitUntil(() -> true);
		assertEquals("赞 31", praise.getText().toString());

		View bar = ((ViewGroup) page.findViewById(R.id.mNewsBottomLayout).getParent()).getChildAt(3); // the bottom edit bar
		((EditText) bar.findViewById(R.id.mCommentEdit)).setText("芯片不错");
		bar.findViewById(R.id.mCommentButton).performClick();
		assertTrue(AppRun.texts(page).contains("芯片不错"));
		AppRun.screenshot(page, "content_article");
	}

	/** A pass-through push lands in the inbox; its notification opens the inbox, and a tap reads it. */
	@Test
	public void pushMessageLandsInInboxAndOpens() {
		Context app = RuntimeEnvironment.getApplication();
		MiPushMessage message = new MiPushMessage();
		message.setMessageId("push-38");
		message.setContent("{\"title\":\"活动通知\",\"summary\":\"周末通话免费\",\"content\":\"本周末所有通话免费\"}");
		app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_message", message));
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.waitUntil(() -> Shadows.shadowOf(nm).size() == 1);
		Intent open = Shadows.shadowOf(Shadows.shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

		InnerMessageActivity inbox = AppRun.launch(InnerMessageActivity.class, open).get();
		assertEquals(0, Shadows.shadowOf(nm).size());
		ListView list = (ListView) inbox.findViewById(R.id.activity_innermessage_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(AppRun.texts(inbox).contains("本周末所有通话免费"));
		AppRun.screenshot(inbox, "content_inbox");
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(CommonDao.getInstance().rawQueryExists("SELECT _id FROM message_tb WHERE push_id=? AND read=1", new String[] {"push-38"}));
	}

	/** A web page opens its url, a talker:// link opens that screen, and its back link returns home. */
	@Test
	public void webPageTalkerLinkOpensScreenAndBackLinkReturnsHome() {
		HomeTabActivity home = home("13800000045");
		Intent intent = new Intent(home, FindWebViewActivity.class).putExtra("title", "发现").putExtra("url", "http://www.portal.example/life.html");
		FindWebViewActivity web = AppRun.launch(FindWebViewActivity.class, intent).get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		ShadowWebView shadow = Shadows.shadowOf(view);
		assertEquals("http://www.portal.example/life.html", shadow.getLastLoadedUrl());

		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "talker://cn.com.evrevia.TaskGoldActivity"));
		next(web, TaskGoldActivity.class);
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.portal.example/more.html");
		assertEquals("http://www.portal.example/more.html", shadow.getLastLoadedUrl());

		shadow.getWebViewClient().onPageStarted(view, "http://www.partner.example/action/back", null);
		assertTrue(web.isFinishing());
		assertFalse(home.isFinishing());
	}
	/**
	 * Video list: home's start loads the backend's videos (VideoListManager); the pre-dial page lists
	 * them, a tap plays one in a CustomVideoView, and leaving records it as watched. Nothing in the app
	 * starts DialingPrepareActivity (README): it is opened with the extras its callers would give.
	 */
	@Test
	public void videoListPlaysThroughCustomVideoView() throws Exception {
		home("13800000037");
		AppRun.waitUntil(() -> !VideoListManager.getInstance().isMediaListEmpty());
		assertEquals(3, VideoListManager.getInstance().getMediaList().size());
		DialingPrepareActivity page = AppRun.launch(DialingPrepareActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DialingPrepareActivity.class).putExtra("intent_data0", "13900000001")).get();
		ListView list = (ListView) page.findViewById(R.id.dialingMediaList);
		assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		VideoListAdapter.VideoViewHolder first = (VideoListAdapter.VideoViewHolder) list.getChildAt(1).getTag();
		first.clickView.performClick();
		VideoView video = (VideoView) first.videoFrame.getChildAt(0);
		assertTrue(video instanceof CustomVideoView);
		assertEquals("http://video.example/v1.mp4", Shadows.shadowOf(video).getVideoPath());
		AppRun.screenshot(page, "content_video");
		page.onBackPressed();
		AppRun.waitUntil(() -> AppRun.backend().user("13800000037").watchedVideos.contains("v1"));
	}
}
