/*
 * Drives the content screens through their refusals and side branches under Robolectric: the
 * article detail page, the generic web page, the push-message receiver, the download-complete
 * receiver and the discovery grid's sign-in tile. Before each test, ContentJobsTest.freshProcess
 * runs, so these tests share that helper's starting state. Each test launches a screen or sends a
 * broadcast through AppRun. It then judges the outcome from the latest toast, the shadows' record
 * of started activities and notifications, or the message table.
 */
package cn.com.evrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.service2.UserSession;

import com.xiaomi.mipush.sdk.MiPushMessage;

/** Rules, branches and error paths the content jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

	@Before
	public void setUp() throws Exception {
		ContentJobsTest.freshProcess();
	}

	/**
	 * Builds an explicit intent for the article page. With a null id the "intent_data0" extra is
	 * left out entirely rather than put as null, which is the case the id-less check relies on.
	 */
	private static NewsDetailActivity article(String aid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		return AppRun.launch(NewsDetailActivity.class, aid == null ? intent : intent.putExtra("intent_data0", aid)).get();
	}

	/** An empty comment is refused; an article without id closes; one the backend doesn't know says so. */
	@Test
	public void articleRefusesEmptyCommentAndUnknownArticles() {
		NewsDetailActivity page = article("1003");
		// The article's title appears only once its content has loaded, so the comment bar is used
		// after that point.
		AppRun.waitUntil(() -> AppRun.texts(page).contains("社区志愿者服务周启动"));
		// The comment bar is found by position, as child 3 of the bottom layout's parent.
		// Reordering that layout's children would make this pick a different view.
		View bar = ((ViewGroup) page.findViewById(R.id.mNewsBottomLayout).getParent()).getChildAt(3);
		((EditText) bar.findViewById(R.id.mCommentEdit)).setText("   ");
		// The text is three spaces, so whitespace-only input must count as empty for the refusal
		// toast to show.
		bar.findViewById(R.id.mCommentButton).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// One child means no comment row was added below the title row.
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.mCommentListLayout)).getChildCount()); // the title row only
		assertFalse("the bottom bar stays hidden when not opened from the news list",
				page.findViewById(R.id.mNewsBottomLayout).isShown());

		// With no id the page finishes during launch itself, before any backend call.
		assertTrue(article(null).isFinishing());
		assertEquals("无效的新闻", ShadowToast.getTextOfLatestToast());
		// An unknown id opens normally; the refusal comes back later from the backend, hence the
		// wait on the toast rather than a direct check.
		article("9999");
		AppRun.waitUntil(() -> "新闻不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** No url and no data: the page closes; data is shown as HTML; mailto, tel links go to the system. */
	@Test
	public void webPageNeedsUrlOrDataAndHandsSystemLinksOn() {
		// An intent with neither a url nor a data extra.
		Intent none = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class);
		assertTrue(AppRun.launch(CommonWebViewActivity.class, none).get().isFinishing());
		assertEquals("无效的URL", ShadowToast.getTextOfLatestToast());

		// The intent is copied from the one above, so the component is kept and only title and
		// data are added.
		CommonWebViewActivity page = AppRun.launch(CommonWebViewActivity.class,
				new Intent(none).putExtra("title", "说明").putExtra("data", "<p>你好</p>")).get();
		WebView view = (WebView) page.findViewById(R.id.webview);
		ShadowWebView shadow = Shadows.shadowOf(view);
		assertEquals("<p>你好</p>", shadow.getLastLoadDataWithBaseURL().data);
		// Calls the client's hook directly as a link tap would; its return value is not checked,
		// and the outcome is judged by the activity it starts.
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086");
		Intent dial = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertEquals("<p>你好</p>", shadow.getLastLoadDataWithBaseURL().data); // not loaded in the page
	}

	/** Only pass-through messages with a content reach the inbox; shown ones and empty ones don't. */
	@Test
	public void onlyPassThroughMessagesWithContentAreStored() {
		// Three messages cover the cases: one already shown by the system (notified), one with a
		// title but no content, and one with content only.
		Context app = RuntimeEnvironment.getApplication();
		MiPushMessage shown = new MiPushMessage();
		shown.setMessageId("shown");
		shown.setNotified(true);
		shown.setContent("{\"title\":\"t\",\"content\":\"已由通知栏显示\"}");
		MiPushMessage empty = new MiPushMessage();
		empty.setMessageId("empty");
		empty.setContent("{\"title\":\"只有标题\"}");
		MiPushMessage kept = new MiPushMessage();
		kept.setMessageId("kept");
		kept.setContent("{\"content\":\"保留\"}");
		for (MiPushMessage m : new MiPushMessage[] {shown, empty, kept}) {
			app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_message", m));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected, which comes from the single stored message.
		AppRun.waitUntil(() -> Shadows.shadowOf(nm).size() == 1);
		assertTrue(CommonDao.getInstance().rawQueryExists("SELECT _id FROM message_tb WHERE push_id=?", new String[] {"kept"}));
		// No row with any other push id, so neither the shown nor the empty message was stored.
		assertFalse(CommonDao.getInstance().rawQueryExists("SELECT _id FROM message_tb WHERE push_id<>?", new String[] {"kept"}));
		// The kept message has no title, so the notification title is fixed by the app rather than
		// taken from the message.
		assertEquals("消息中心", Shadows.shadowOf(Shadows.shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
	}

	/** A finished download the app did not start is left alone. */
	@Test
	public void downloadNotStartedByTheAppIsNotInstalled() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The id 424242 was never handed out by a download the app enqueued.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 424242L));
		// The condition is already true, so this is only one pass through AppRun's waiting step
		// before the check.
		AppRun.waitUntil(() -> true);
		// No installer or other activity is started for the foreign download.
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}

	/** The sign-in tile asks a logged-out user to log in first. */
	@Test
	public void discoverySignInTileAsksToLogInFirst() {
		HomeTabActivity home = ContentJobsTest.home("13800000121");
		home.findViewById(R.id.activity_home_tab_menu_discovery).performClick();
		GridView services = (GridView) home.findViewById(R.id.view_discovery_service).findViewById(R.id.gv_discovery);
		// The grid holds five tiles once loaded while logged in.
		AppRun.waitUntil(() -> services.getAdapter().getCount() == 5);
		// Logging out after the grid has loaded keeps the tiles in place, so only the click itself
		// sees the logged-out session.
		UserSession.getInstance().logout();
		services.performItemClick(null, 1, 1);
		assertEquals(home.getString(R.string.discovery_no_login), ShadowToast.getTextOfLatestToast());
		// The login screen is started with the tag "USER_SIGNIN_KEY" under the key
		// "INTENT_TAG_KEY".
		assertEquals("USER_SIGNIN_KEY", ContentJobsTest.next(home, ThirdLoginActivity.class).getStringExtra("INTENT_TAG_KEY"));
	}
}
