/*
 * Shows a scrollable list of videos while a call is held back, then dials by starting
 * DialingActivity with the same intent. The callee comes from the intent and is shown in the
 * title. Videos come from VideoListManager and are loaded here only if its list is empty. The row
 * closest to fully visible autoplays when network settings allow, and its playback progress,
 * passed in through onProgressUpdate, drives a title countdown that runs by itself once the video
 * nears its end. All timers share one Handler: message 0 ticks the countdown and message 1 starts
 * the first video.
 */
package cn.com.evrevia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evrevia.adapter.VideoListAdapter;
import cn.com.evrevia.dao.ContactHelper;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.VideoUrlListRsp;
import cn.com.evrevia.httpitf.VideoUrlListRsp.MediaInfo;
import cn.com.evrevia.service2.EventTracker;
import cn.com.evrevia.service2.VideoListManager;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.util.WifiAdmin;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class DialingPrepareActivity extends ChildBaseActivity implements VideoListAdapter.ProgressListener {

	@ViewInject(R.id.dialingMediaList)
	private ListView mediaList;

	@ViewInject(R.id.dialingButton)
	private Button dialingButton;

	@ViewInject(R.id.loadingLayout)
	private ViewGroup loadingLayout;

	@ViewInject(R.id.loading2Layout)
	private ViewGroup loading2Layout;

	@ViewInject(R.id.loadingProgress)
	private ProgressBar loadingProgress;

	@ViewInject(R.id.loadingText)
	private TextView loadingText;

	private VideoListAdapter mediaAdapter;
	private String phoneNumber;
	private String phoneName;
	/**
	 * Last values seen by onScroll, reused when scrolling goes idle to force the autoplay pick.
	 */
	private int visibleItemCount;
	private int totalItemCount;
	private List<MediaInfo> mediaInfos;
	private FooterHolder footer;
	private long startTime;

	/**
	 * countDown is the number shown in the title. At or below addCount it counts down by itself
	 * once a second and dials after showing 0; above it, it follows the video's remaining
	 * progress.
	 */
	private int addCount = 5;
	private int countDown = 15;
	private boolean paused;
	/**
	 * Starts at -1 so an idle scroll state that arrives before any onScroll event does not force a
	 * pick.
	 */
	private int firstVisibleItem = -1;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_dialing_prepare);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_fade_in, R.anim.none_animation);
		ViewUtils.inject(this);
		parseDialNumber();
		initList();
		loadVideoList();
		startTime = DateUtil.currentTimeMillis(); 
	}

	/**
	 * Loads only when the shared list is empty; otherwise initList has already shown that list and
	 * scheduled autoplay. The request itself runs 100 ms later.
	 */
	private void loadVideoList() {
		if (VideoListManager.getInstance().isMediaListEmpty()) {
			mediaList.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					VideoListManager.getInstance().loadMediaList(mInstance, new ItfMsg.OnItfListener() {

						@Override
						public void onSuccess(BaseRsp baseRsp, String jsonString, boolean isFormCache) {
							handleVideoList((VideoUrlListRsp) baseRsp, jsonString, isFormCache);
						}

						public void handleVideoList(VideoUrlListRsp baseRsp, String jsonString, boolean isFormCache) {
							VideoUrlListRsp rsp = (VideoUrlListRsp) baseRsp;
							// An empty response keeps the loading layout up but swaps the spinner
							// for a no-video message.
							if (EmptyUtils.isEmpty(rsp.info)) {
								loadingProgress.setVisibility(View.GONE);
								loadingText.setText("暂无可播放视频");
							} else {
								setLoading(false);
								showMediaList(rsp.info);
							}
						}

						@Override
						public void onStart() {
							setLoading(true);
						}

						@Override
						public void onFailure(int errorNo, String errorMsg) {
							ToastUtil.showToast(mInstance, errorMsg);
						}
					});
				}
			},100);
		} 
	}
	
	private void setLoading(boolean isLoading) {
		if (isLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			loading2Layout.setVisibility(View.VISIBLE);
		} else {
			// The footer is shown only after the loading layout has faded out over 200 ms.
			AnimationHelper.fadeOutView(loadingLayout, 200, 0, new AnimationHelper.AnimationEndListener() {

				@Override
				public void onAnimEnd(Animation animation) {
					loadingLayout.setVisibility(View.GONE);
					footer.getView().setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Clears pending progress messages, stops playback and drops queued countdown and autoplay
	 * messages before reporting. Time on screen is sent in whole seconds: 12 s gives the bucket
	 * More10 and the value 12, while exactly 10 s still counts as Less10.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none_animation, R.anim.activity_fade_out);
		if (mediaAdapter != null) {
			mediaAdapter.removeProgressMessages();
		}
		if (mediaAdapter != null) {
			mediaAdapter.stopPlayback();
		}
		handler.removeMessages(0);
		handler.removeMessages(1);
		reportPlayedMedia();
		long usingTime = (DateUtil.currentTimeMillis() - startTime) / 1000;
		EventTracker.trackPrepareDialing(mInstance, usingTime <= 10 ? "Less10" : "More10", (int) usingTime);
	}

	/**
	 * Records every item from the top down to the furthest one played, so a max played position of
	 * 2 saves the first three entries. A position of -1, or one past the end of the list, saves
	 * nothing.
	 */
	private void reportPlayedMedia() {
		if (mediaAdapter != null && mediaAdapter.getMaxPlayedPosition() >= 0
				&& !EmptyUtils.isEmpty(mediaInfos) && mediaAdapter.getMaxPlayedPosition() < mediaInfos.size()) {
			VideoListManager.getInstance().saveLookedRecords(mInstance,
					mediaInfos.subList(0, mediaAdapter.getMaxPlayedPosition() + 1));
		}
	}

	/**
	 * The number comes from the data of an ACTION_CALL intent, else from the intent_data0 extra. A
	 * leading hhs: in any case, or +86, is stripped, so +86 followed by digits keeps only the
	 * digits. The title shows the intent_data2 name, else a contact lookup, else the number. An
	 * empty number only raises a toast and leaves the title unset.
	 */
	private void parseDialNumber() {
		if (null != getIntent().getAction() && getIntent().getAction().equals(Intent.ACTION_CALL)) {
			phoneNumber = getIntent().getDataString();
		} 

		if (EmptyUtils.isEmpty(phoneNumber)) {
			phoneNumber = getIntent().getStringExtra("intent_data0");
		}

		if (EmptyUtils.isEmpty(phoneNumber)) {
			showToast("无效的号码");
		} else {
			String preffix = phoneNumber.toLowerCase();
			if (preffix.startsWith("hhs:")) {
				phoneNumber = phoneNumber.substring("hhs:".length());
			} else if (preffix.startsWith("+86")) {
				phoneNumber = phoneNumber.substring("+86".length());
			}

			phoneName = getIntent().getStringExtra("intent_data2");
			if (EmptyUtils.isEmpty(phoneName)) {
				phoneName = ContactHelper.queryContactName(phoneNumber);
			}
			Logger2.getInstance().logInfo("phoneName:" + phoneName + "  phoneNumber:" + phoneNumber);
			centerTitleText.setText("准备呼叫：" + (EmptyUtils.isEmpty(phoneName) ? phoneNumber : phoneName));
		}
	}

	private void showMediaList(List<MediaInfo> mediaInfos) {
		if (!EmptyUtils.isEmpty(mediaInfos)) {
			headerLine.setVisibility(View.GONE);
		}

		// Fills the list in place because the adapter holds this same list object; this also
		// replaces the blank entry added in initList.
		this.mediaInfos.clear();
		this.mediaInfos.addAll(mediaInfos);
		mediaAdapter.notifyDataSetChanged();

		// Autoplay of the first video waits 3000 ms the first time it ever happens and 300 ms
		// after that; the flag is cleared before the wait.
		if (isAutoPlayAllowed()) {
			boolean isFirst = PrefsUtil.getBoolean(this, "FIRST_DIALING_MEDIA_KEY", true);
			if (isFirst) {
				PrefsUtil.putBoolean(this, "FIRST_DIALING_MEDIA_KEY", false);
			}
			handler.sendEmptyMessageDelayed(1, isFirst ? 3000 : 300);
		}
	}

	/**
	 * Position 0 is the header and the last position is the footer, so the adapter index is the
	 * list position minus one everywhere below.
	 */
	private void initList() {
		footer = new FooterHolder(this);
		mediaList.addHeaderView(new HeaderHolder(this).getView());
		mediaList.addFooterView(footer.getView());

		mediaInfos = VideoListManager.getInstance().getMediaList();
		headerLine.setVisibility(View.GONE);
		if (EmptyUtils.isEmpty(mediaInfos)) {
			// An empty list gets one blank MediaInfo, so the adapter has a single row while the
			// loading layout covers the list.
			mediaInfos = new ArrayList<MediaInfo>();
			mediaInfos.add(new MediaInfo());
		} else {
			loadingLayout.setVisibility(View.GONE);
			footer.getView().setVisibility(View.VISIBLE);
		}

		mediaAdapter = new VideoListAdapter(this, R.layout.dialing_media_list_item, mediaInfos);
		mediaAdapter.setProgressListener(this);
		mediaList.setAdapter(mediaAdapter);
		mediaList.setAddStatesFromChildren(true);

		mediaList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling stops, the header line shows only if the first child has moved
				// above the top, and a forced pick may switch which video plays.
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					if (mediaList.getChildAt(0) != null && mediaList.getChildAt(0).getTop() >= 0) {
						headerLine.setVisibility(View.GONE);
					} else {
						headerLine.setVisibility(View.VISIBLE);
					}

					if (firstVisibleItem >= 0 && isAutoPlayAllowed()) {
						updateCurrentPlaying(firstVisibleItem, visibleItemCount, totalItemCount, true);
					}
				}
				Logger2.getInstance().log("scrollState:" + scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				DialingPrepareActivity.this.firstVisibleItem = firstVisibleItem;
				DialingPrepareActivity.this.visibleItemCount = visibleItemCount;
				DialingPrepareActivity.this.totalItemCount = totalItemCount;

				// While scrolling, a non-forced pass can only stop a video that is mostly off
				// screen; it never starts one.
				updateCurrentPlaying(firstVisibleItem, visibleItemCount, totalItemCount, false);
				// In the self-running phase each scroll event pushes the next tick a full second
				// back, so the countdown holds while the user scrolls.
				if (isInCountdownWindow()) {
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		});

		if (!VideoListManager.getInstance().isMediaListEmpty() && isAutoPlayAllowed()) {
			boolean isFirst = PrefsUtil.getBoolean(this, "FIRST_DIALING_MEDIA_KEY", true);
			if (isFirst) {
				PrefsUtil.putBoolean(this, "FIRST_DIALING_MEDIA_KEY", false);
			}
			handler.sendEmptyMessageDelayed(1, isFirst ? 3000 : 300);
		}
	}

	/**
	 * With the all-networks setting off, only WiFi allows autoplay; with it on, any 3G-or-later
	 * connection does.
	 */
	private boolean isAutoPlayAllowed() {
		return (!PrefsUtil.getBoolean(this, "AUTO_PLAY_All_KEY") && WifiAdmin.isWIFI(this))
				|| (PrefsUtil.getBoolean(this, "AUTO_PLAY_All_KEY") && WifiAdmin.is3GOrLater(this));
	}

	private void resetCountDown() {
		countDown = 15;
	}
	
	/**
	 * Walks the visible rows from the top and picks the first video row with at least half its
	 * frame on screen. For a 400 px frame, a row at top -150 is picked since 150 < 200, while one
	 * at -250 is passed over and stopped if playing. A row below the top is picked when list
	 * height minus its top is at least 200. Only a forced call starts the pick, first stopping any
	 * other video and resetting the countdown to 15.
	 */
	private void updateCurrentPlaying(int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean isForce) {
		if (!isForce && !mediaAdapter.hasVideoView()) {
			return;
		}	
		
		int mediaHeight = 0;
		int listHeight = mediaList.getHeight();
		for (int i = 0; i < visibleItemCount; i++) {
			if (firstVisibleItem + i == 0 || firstVisibleItem + i >= totalItemCount - 1) {
				continue; // 跳过 Header View 与 Footer View
			} else {
				View view = mediaList.getChildAt(i);
				if (view != null) {
					// The frame height is taken once, from the first video row found, so every row
					// is judged against the same height.
					if (mediaHeight <= 0) {
						VideoListAdapter.VideoViewHolder holder = (VideoListAdapter.VideoViewHolder) view.getTag();
						if (holder != null)
							mediaHeight = holder.videoFrame.getHeight();
					}
					
					int childTop = view.getTop();
					Logger2.getInstance().log("childTop:" + childTop);
					if (childTop < 0) {
						if (Math.abs(childTop) < mediaHeight / 2) {
							if (isForce) {
								if (mediaAdapter.getPlayingPosition() != firstVisibleItem + i - 1) {
									mediaAdapter.stopPlayback();
									mediaAdapter.removeProgressMessages();
									centerTitleHintText.setText("准备倒计时");
									cancelCountDown();
									resetCountDown();
								}
								mediaAdapter.startPlay(firstVisibleItem + i - 1);
							}
							break;
						} else {
							if (mediaAdapter.getPlayingPosition() == firstVisibleItem + i - 1) {
								mediaAdapter.stopPlayback();
							}
						}
					} else {
						if (listHeight - childTop >= mediaHeight / 2) {
							if (isForce) {
								if (mediaAdapter.getPlayingPosition() != firstVisibleItem + i - 1) {
									mediaAdapter.stopPlayback();
									mediaAdapter.removeProgressMessages();
									centerTitleHintText.setText("准备倒计时");
									cancelCountDown();
									resetCountDown();
								}
								mediaAdapter.startPlay(firstVisibleItem + i - 1);
							}
							break;
						} else {
							if (mediaAdapter.getPlayingPosition() == firstVisibleItem + i - 1) {
								mediaAdapter.stopPlayback();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Message 0 is a countdown tick carrying max in arg1 and current progress in arg2; message 1
	 * starts the first video.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// In the video phase the number is remaining progress plus addCount, so max 30 and
				// current 28 give 7. This phase does not reschedule itself and waits for the next
				// progress update; when current reaches max the number becomes 5 and the
				// self-running phase takes over.
				if (countDown > addCount) {
					int max = msg.arg1;
					int current = msg.arg2;
					countDown = addCount + max - current;
					Logger2.getInstance().log("max:" + max + "  current:" + current + "  mCountDown:" + countDown);
				}
				centerTitleHintText.setText("" + countDown);
				if (countDown <= addCount) {
					// Post-decrement means the tick showing 0 is the one that dials, so starting
					// from 5 the title shows 5, 4, 3, 2, 1, 0 one second apart before dialNow.
					if (countDown-- <= 0) {
						dialNow();
						return;
					} else {
						removeMessages(0);
						sendEmptyMessageDelayed(0, 1000);
						Logger2.getInstance().log("mCountDown:" + countDown);
					}
				}
				Logger2.getInstance().log("mAddCount:" + addCount + "  mCountDown:" + countDown);
			} else if (msg.what == 1) {
				mediaAdapter.startPlay(0);
			}

		}
	};

	@Override
	public void onProgressUpdate(int index, int current, int max) {
		// Every playback progress update becomes a countdown tick, except while paused.
		if (!paused) {
			// max goes in arg1 and current in arg2, the order handleMessage reads them in.
			handler.sendMessage(handler.obtainMessage(0, max, current));
		}
	}

	private void cancelCountDown() {
		handler.removeMessages(0);
	}

	private boolean isInCountdownWindow() {
		return countDown <= addCount;
	}

	/**
	 * Sets up the title bar: the center text later gets the callee, the hint text shows the
	 * countdown, and the menu icon opens the settings screen through menuOnClick.
	 */
	@Override
	protected void accessTitleBar() {
		super.accessTitleBar();

		headerLine.setVisibility(View.VISIBLE);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText("");
		titleTextView.setOnClickListener(this);

		centerTitleText.setVisibility(View.VISIBLE);
		centerTitleText.setText("");
		centerTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ht_list_title_size));
		centerTitleText.setTextColor(getResources().getColor(R.color.ht_list_title_color));
		centerTitleText.setTypeface(Typeface.DEFAULT);

		centerTitleHintText.setVisibility(View.VISIBLE);
		centerTitleHintText.setText("准备倒计时");
		centerTitleHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.ht_list_content_size));
		centerTitleHintText.setTextColor(getResources().getColor(R.color.ht_list_content_color));
		centerTitleHintText.setTypeface(Typeface.DEFAULT);

		menuImageView.setVisibility(View.VISIBLE);
		menuImageView.setImageResource(R.drawable.action_button_setting_selector);
	}

	@OnClick({ R.id.dialingButton })
	public void onViewClick(View v) {
		if (v == dialingButton) {
			dialNow();
		}
	}

	/**
	 * paused blocks new progress ticks and the queued tick is dropped, so the countdown cannot
	 * dial while the screen is in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		mediaAdapter.pauseVideo();
		cancelCountDown();
	}

	/**
	 * Only the self-running phase is restarted here; in the video phase the count resumes with the
	 * next progress update.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (isInCountdownWindow()) {
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mediaAdapter.resumeVideo();
	}

	private class HeaderHolder {
		public View headerView;

		public HeaderHolder(Context context) {
			headerView = View.inflate(context, R.layout.dialing_media_list_header, null);
		}

		public View getView() {
			return headerView;
		}
	}

	/**
	 * Hidden until loading finishes, then made visible by setLoading or by initList.
	 */
	private class FooterHolder {
		public View footerView;

		public FooterHolder(Context context) {
			footerView = View.inflate(context, R.layout.dialing_media_list_footer, null);
			footerView.setVisibility(View.INVISIBLE);
		}

		public View getView() {
			return footerView;
		}
	}

	@Override
	protected void menuOnClick(View v) {
		startActivity(new Intent(this, DialingPrepareSettingActivity.class));
	}

	/**
	 * The isFinishing check stops the button and the countdown from both opening DialingActivity.
	 * The original intent is retargeted, so its action, data and extras carry over.
	 */
	private void dialNow() {
		if (!isFinishing()) {
			startActivity(getIntent().setClass(this, DialingActivity.class));
			finish();
		}
	}
}
