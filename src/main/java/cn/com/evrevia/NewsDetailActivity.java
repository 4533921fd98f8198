/*
 * Shows one news article. onCreate reads the article id and tag and builds the comment list with
 * its title row. It then shows the detail from NewsCache or requests it through loadDetail.
 * showDetail fills the text, images and hot news rows and keeps the bean in detail, which the
 * praise and original-link clicks read. With the list tag, the bottom bar's next and back buttons
 * step NewsCache's current key forward and back, opening either another detail or a web page.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evrevia.adapter.ClickableArrayAdapter;
import cn.com.evrevia.adapter.CommentAdapter;
import cn.com.evrevia.adapter.HotNewsAdapter;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.httpitf.ItfFactory;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.NewsDetailMsg;
import cn.com.evrevia.httpitf.NewsDetailReq;
import cn.com.evrevia.httpitf.NewsPraiseReq;
import cn.com.evrevia.model.NewsDetailModel;
import cn.com.evrevia.service2.ImageLoaderHelper;
import cn.com.evrevia.service2.NewsCache;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.viewholder.AdapterLayoutObserver;
import cn.com.evrevia.viewholder.BottomNewsHolder;
import cn.com.evrevia.viewholder.CommentEditHolder;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.entity.Passport;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻详情: article (title, source, time, images, summary), praise, hot news and comments.
 * Extras: intent_data0 = article id, intent_data1 = "HOME_NEWS_TAG" when opened from the news
 * list, which shows the back / home / next bar that walks NewsCache's keys.
 */
public class NewsDetailActivity extends ChildBaseActivity implements CommentEditHolder.CommentSubmitListener, ClickableArrayAdapter.OnChildClickListener {

	/**
	 * Article id from intent_data0; when it is empty, onCreate shows a toast and finishes.
	 */
	private String aid;
	private String intentTag;
	/**
	 * Null until showDetail runs; sendPraise returns early while it is null.
	 */
	private NewsDetailModel.NewsDetailBean detail;
	/**
	 * Set after a praise succeeds and never cleared, so each screen instance praises at most once.
	 */
	private boolean praised;

	private TextView titleText;
	private TextView sourceText;
	private LinearLayout imageLayout;
	private TextView descText;
	private TextView originalText;
	private TextView praiseText;
	private View hotTitleText;
	private LinearLayout hotNewsLayout;
	private LinearLayout commentLayout;

	/**
	 * Backing list of hotNewsAdapter; showDetail refills it and then builds the rows by hand.
	 */
	private List<NewsDetailModel.HotData> hotList = new ArrayList<NewsDetailModel.HotData>();
	private HotNewsAdapter hotNewsAdapter;
	private List<Comment> commentList = new ArrayList<Comment>();
	private CommentAdapter commentAdapter;
	private CommentEditHolder commentEditHolder;
	private BottomNewsHolder toolBarViews;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_news_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToolBar(1);
		setHeaderTitle(R.string.news_detail_title);

		aid = getIntent().getStringExtra("intent_data0");
		intentTag = getIntent().getStringExtra("intent_data1");

		titleText = (TextView) findViewById(R.id.mNewsTitleText);
		sourceText = (TextView) findViewById(R.id.mNewsSourceText);
		imageLayout = (LinearLayout) findViewById(R.id.mNewsImageLayout);
		descText = (TextView) findViewById(R.id.mNewsDescText);
		originalText = (TextView) findViewById(R.id.mNewsOriginalText);
		praiseText = (TextView) findViewById(R.id.mNewsPraiseText);
		hotTitleText = findViewById(R.id.mHotNewsTitleText);
		hotNewsLayout = (LinearLayout) findViewById(R.id.mHotNewsLayout);
		commentLayout = (LinearLayout) findViewById(R.id.mCommentListLayout);

		hotNewsAdapter = new HotNewsAdapter(this, R.layout.adapter_news_hot_list, hotList);

		// The edit bar at the bottom writes new comments; the rows' own bars answer a comment.
		commentEditHolder = new CommentEditHolder(this);
		commentEditHolder.setSubmitListener(this);
		commentAdapter = new CommentAdapter(this, R.layout.adapter_comment_list, commentList);
		new AdapterLayoutObserver(commentLayout, commentAdapter);
		commentAdapter.setFloorListener(this);
		commentAdapter.setOnChildClickListener(this);
		// comment_id -1 marks the title row of the comment section.
		Comment titleRow = new Comment();
		titleRow.comment_id = -1;
		titleRow.content = getString(R.string.news_detail_comment_title);
		commentList.add(titleRow);
		commentAdapter.notifyDataSetChanged();

		praiseText.setOnClickListener(this);
		originalText.setOnClickListener(this);

		toolBarViews = new BottomNewsHolder(this);
		// Only screens opened from the news list show the bar; next is disabled when NewsCache's
		// current key is the last one, checked once here.
		if ("HOME_NEWS_TAG".equals(intentTag)) {
			toolBarViews.newsBackView.setOnClickListener(this);
			toolBarViews.newsHomeView.setOnClickListener(this);
			toolBarViews.newsNextView.setOnClickListener(this);
			toolBarViews.newsNextView.setEnabled(!NewsCache.getInstance().isLastKey());
		} else {
			findViewById(R.id.mNewsBottomLayout).setVisibility(View.GONE);
		}

		// Checked after the views are set up; finish plus return stops before markNewsRead and any
		// request.
		if (EmptyUtils.isEmpty(aid)) {
			showToast("无效的新闻");
			finish();
			return;
		}
		// Marked read before the detail is shown or fetched, so it counts even when the request
		// fails.
		NewsCache.getInstance().markNewsRead(aid);
		NewsDetailModel cached = NewsCache.getInstance().getDetail(aid);
		// A cached detail is shown without a request; loadDetail stores fresh ones with putDetail
		// for the next open.
		if (cached != null) {
			showDetail(cached.data);
		} else {
			loadDetail();
		}
	}

	private void loadDetail() {
		NewsDetailMsg msg = new NewsDetailMsg(this, HttpRequest.HttpMethod.POST, "http://api.news.example/Handle", new NewsDetailReq(aid));
		msg.commitAsync(new ItfMsg.OnItfListener<NewsDetailModel>() {
			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onSuccess(NewsDetailModel respone, String result, boolean isCache) {
				dismissProgressBar();
				// A response without data is treated as a missing article and is not cached, so
				// the next open asks the server again.
				if (respone.data != null) {
					NewsCache.getInstance().putDetail(aid, respone);
					showDetail(respone.data);
				} else {
					showToast("新闻不存在");
				}
			}

			@Override
			public void onFailure(int errorCode, String errMsg) {
				dismissProgressBar();
				showToast(errMsg);
			}
		});
	}

	private void showDetail(NewsDetailModel.NewsDetailBean bean) {
		detail = bean;
		titleText.setText(bean.title);
		// Source and time share one line, with the time converted by toMillis and formatted as
		// month-day hour:minute.
		sourceText.setText(bean.source + "  " + DateUtil.formatTimeWithPattern(toMillis(bean.publish_time), "MM-dd HH:mm"));
		descText.setText(bean.desc);
		// The original-link row only shows when the article has a source URL.
		originalText.setVisibility(EmptyUtils.isEmpty(bean.source_url) ? View.GONE : View.VISIBLE);
		praiseText.setText(getString(R.string.news_detail_praise_format, bean.praisesum));

		imageLayout.removeAllViews();
		if (bean.image_list != null) {
			for (String url : bean.image_list) {
				// One full-width ImageView per URL; adjustViewBounds lets the height follow the
				// loaded image.
				ImageView imageView = new ImageView(this);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				ImageLoaderHelper.display(url, imageView);
			}
		}

		hotList.clear();
		if (bean.hot_data != null) {
			hotList.addAll(bean.hot_data);
		}
		// Rows are taken from the adapter one by one and added to a LinearLayout, so nothing is
		// recycled and getView gets null each time.
		hotNewsLayout.removeAllViews();
		for (int i = 0; i < hotNewsAdapter.getCount(); i++) {
			View row = hotNewsAdapter.getView(i, null, hotNewsLayout);
			final NewsDetailModel.HotData hot = hotNewsAdapter.getItem(i);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewsCache.getInstance().markRead(hot.aid);
					// A hot article opens without HOME_NEWS_TAG, so its bottom bar is hidden and
					// it does not move NewsCache's key.
					AppUtils.startActivityWithData(NewsDetailActivity.this, NewsDetailActivity.class, hot.aid);
				}
			});
			hotNewsLayout.addView(row);
		}
		// The heading hides when the list is empty, which includes a null hot_data.
		hotTitleText.setVisibility(hotList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * publish_time may come in seconds or in milliseconds.
	 */
	private long toMillis(long time) {
		// Values below 10^12 are taken as seconds: 1,600,000,000 becomes 1,600,000,000,000, while
		// 1,600,000,000,000 is already milliseconds and is kept as it is.
		return time < 1000000000000L ? time * 1000L : time;
	}

	/**
	 * One praise per screen: the count goes up when the server took it.
	 */
	private void sendPraise() {
		if (detail == null || praised) {
			return;
		}
		// Disabled for the request so that repeated taps send one praise; a failure enables it
		// again, and a success leaves it disabled.
		praiseText.setEnabled(false);
		NewsPraiseReq req = new NewsPraiseReq(detail.cid, detail.aid);
		// the fields of NewsPraiseReq.toRequestParams, sent through the app's own xUtils HttpUtils
		RequestParams params = new RequestParams();
		params.addBodyParameter("pf", req.pf);
		params.addBodyParameter("lan", req.lan);
		params.addBodyParameter("ident", req.ident);
		params.addBodyParameter("cid", req.cid);
		params.addBodyParameter("newsid", req.newsid);
		ItfFactory.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.news.example/praise", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Logger2.getInstance().debug("praise onSuccess:" + responseInfo.result);
				praised = true;
				// The shown count is raised locally from detail.praisesum and is not read back
				// from the server.
				detail.praisesum++;
				praiseText.setText(getString(R.string.news_detail_praise_format, detail.praisesum));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				praiseText.setEnabled(true);
				showToast("点赞失败");
			}
		});
	}

	/**
	 * The bottom bar writes a new comment (holder.comment is null); a row or floor bar answers
	 * holder.comment, which is quoted above the answer with the floors it quoted itself.
	 */
	@Override
	public void onCommentSubmit(CommentEditHolder holder) {
		String content = holder.editText.getText().toString().trim();
		// The text is trimmed first, so input of only spaces counts as empty.
		if (TextUtils.isEmpty(content)) {
			showToast("请输入评论内容");
			return;
		}
		Comment comment = new Comment();
		// The current time serves as a local comment_id and create time; this method only adds the
		// comment to the list on screen.
		comment.comment_id = DateUtil.currentTimeMillis();
		comment.content = content;
		comment.create_time = DateUtil.currentTimeMillis();
		comment.passport = new Passport();
		comment.passport.nickname = "我";
		// A logged-in user gets their nickname, when it is not empty, and their portrait;
		// otherwise the author shows as "我".
		if (mUserManager.isLoggedIn()) {
			if (!EmptyUtils.isEmpty(mUserManager.getInfo().nickname)) {
				comment.passport.nickname = mUserManager.getInfo().nickname;
			}
			comment.passport.img_url = mUserManager.getInfo().portraiturl;
		}
		comment.comments = new ArrayList<Comment>();
		// An answer quotes the answered comment, followed by the comments that one quoted, so the
		// chain grows by one each time; the row's edit bar then closes.
		if (holder.comment != null) {
			comment.comments.add(holder.comment);
			if (holder.comment.comments != null) {
				comment.comments.addAll(holder.comment.comments);
			}
			holder.setEditVisible(false);
		}
		holder.editText.setText("");
		AppUtils.hideKeyboard(this, holder.editText);
		// Newest first, under the title row.
		commentList.add(1, comment);
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * Child 0 of a comment row is its praise count: one praise per comment, kept in NewsCache.
	 */
	@Override
	public void onClick(View v, int index, int position) {
		Comment item = commentAdapter.getItem(position);
		// Acts only on index 0, and only while NewsCache has no count for this comment_id. The
		// stored count is support_count + 1, so 4 becomes 5, and later taps leave it unchanged.
		if (index == 0 && !NewsCache.getInstance().hasCommentCount(item.comment_id)) {
			NewsCache.getInstance().putCommentCount(item.comment_id, item.support_count + 1);
			commentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == praiseText) {
			sendPraise();
		} else if (v == originalText) {
			Intent intent = new Intent(this, NewsWebViewActivity.class);
			// Both values come from the loaded bean; the link row is visible only when source_url
			// is not empty.
			intent.putExtra("title", detail.title);
			intent.putExtra("url", detail.source_url);
			startActivity(intent);
		} else if (v == toolBarViews.newsBackView) {
			onBackPressed();
		} else if (v == toolBarViews.newsHomeView) {
			Intent intent = new Intent(this, HomeTabActivity.class);
			intent.putExtra("source", "news");
			startActivity(intent);
			// After the home tab starts, every open detail and news web screen is finished, so
			// back from home does not return into the chain.
			MyApplication.getInstance().finishActivitiesOf(NewsDetailActivity.class);
			MyApplication.getInstance().finishActivitiesOf(NewsWebViewActivity.class);
		} else if (v == toolBarViews.newsNextView) {
			// The key advances before it is read, and an empty key opens nothing. Keys starting
			// with http are web pages and open in NewsWebViewActivity, with the key as both title
			// and URL; other keys are article ids and open again with HOME_NEWS_TAG.
			NewsCache.getInstance().nextKey();
			String key = NewsCache.getInstance().currentKey();
			if (!EmptyUtils.isEmpty(key)) {
				if (!key.startsWith("http")) {
					AppUtils.startActivityWithData(this, NewsDetailActivity.class, key, "HOME_NEWS_TAG");
				} else {
					Intent intent = new Intent(this, NewsWebViewActivity.class);
					intent.putExtra("title", key);
					intent.putExtra("url", key);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void backOnClick() {
		// The title bar's back also goes through onBackPressed, so the key step there is not
		// skipped.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Walking back through the news keys, like NewsWebViewActivity.
		if ("HOME_NEWS_TAG".equals(intentTag)) {
			// Only list-tagged screens step the key back, the same screens whose next button steps
			// it forward.
			NewsCache.getInstance().previousKey();
		}
		finish();
	}
}
