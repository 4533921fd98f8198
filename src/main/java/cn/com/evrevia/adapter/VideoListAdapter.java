/*
 * Shows a feed of video items and plays one of them at a time inline. getView records each bound
 * row's holder in holders, keyed by position. A single CustomVideoView is placed in the videoFrame
 * of the row being played, and releaseVideoView removes it before another row starts.
 * currentPosition names the loaded row, and progressHandler ticks once a second with that position
 * in msg.what, updating the row's progress bar and the listener until playback ends. Like and
 * repost states are kept locally per position in actionStates and cancel each other.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.VideoUrlListRsp.MediaInfo;
import cn.com.evrevia.service2.BitmapHelper;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.ToastUtil;
import cn.com.evrevia.view.CustomVideoView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class VideoListAdapter extends ClickableArrayAdapter<MediaInfo> {

	private CustomVideoView videoView;
	/**
	 * Called once, the first time row 0 is bound, and then cleared.
	 */
	private ReadyCallback firstItemCallback;
	/**
	 * Stays 0 until getItemWidth computes the width.
	 */
	private int cachedItemWidth;
	/**
	 * A recycled holder is stored under its new position and also remains mapped under its old one
	 * until notifyDataSetChanged clears the map.
	 */
	private SparseArray<VideoViewHolder> holders = new SparseArray<VideoViewHolder>();
	// position -> "Support:<id>" or "Unsupport:<id>"
	private SparseArray<String> actionStates = new SparseArray<String>();
	
	/**
	 * Reset to -1 together with currentPosition on stop and on error.
	 */
	private int playingPosition = -1;
	/**
	 * Row whose video is loaded, or -1 when no row has a loaded video.
	 */
	private int currentPosition = -1;
	/**
	 * Playback offset in milliseconds, saved by pauseVideo and consumed by resumeVideo.
	 */
	private int savedSeekPosition = -1;
	/**
	 * Highest position ever started by startPlay.
	 */
	private int maxPlayedPosition = -1;
	private ProgressListener progressListener;

	/**
	 * Child ids 0, 2 and 3 come from the listeners set in getView; any other id is ignored.
	 */
	private OnChildClickListener childClickListener = new OnChildClickListener() {
		@Override
		public void onClick(View v, int child, int position) {
			if (child == 0) {
				togglePlay(position);
			} else if (child == 2) {
				toggleLike(position);
			} else if (child == 3) {
				toggleRepost(position);
			}
		}
	};
	
	private BitmapUtils bitmapUtils;

	public VideoListAdapter(Context context, int resource, List<MediaInfo> objects) {
		super(context, resource, objects);
		this.setOnChildClickListener(childClickListener);
		bitmapUtils = BitmapHelper.getInstance().getBitmapUtils();
	}

	@Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	VideoViewHolder holder;
    	if (convertView == null) {
    		convertView = View.inflate(context, resource, null);
    		holder = new VideoViewHolder(convertView);
    		convertView.setTag(holder);
    	} else {
    		holder = (VideoViewHolder) convertView.getTag();
    	}
		// Registering the holder lets later calls by position (play, like, progress) reach this
		// row's views.
		holders.put(position, holder);
		// Sets the frame height to the computed item width. For example, a 1080 px screen with
		// dipToPx(10) = 30 gives 1080 - 60 - 2 = 1018.
		holder.contentFrame.getLayoutParams().height = getItemWidth();
		// Listeners are recreated on each bind so that a recycled row reports its current
		// position, not the one it had before.
		holder.clickView.setOnClickListener(new ChildClickListener(0, position));
		holder.likesIcon.setOnClickListener(new ChildClickListener(2, position));
		holder.repostsIcon.setOnClickListener(new ChildClickListener(3, position));
		
		MediaInfo item = getItem(position);
		
		holder.coverView.setVisibility(View.VISIBLE);
		this.loadCover(holder.coverView, item.recommendCoverPic);
		holder.captionText.setText(EmptyUtils.isEmpty(item.recommendCaption) ? "" : Html.fromHtml(item.recommendCaption));
		holder.likesText.setText(item.likesCount + "");
		holder.likesIcon.setSelected(isLiked(position));
		holder.repostsText.setText(item.repostsCount + "");
		holder.repostsIcon.setSelected(isReposted(position));
		// Shows the duration minus 2, the same offset updateProgress subtracts from the progress
		// bar maximum.
		holder.timeText.setText((item.time - 2) + "");
		
		convertView.setVisibility(View.VISIBLE);
		// Row 0 gets the video view if none exists yet, and is kept in layout but made invisible
		// when its item has no id.
		if (position == 0) {
			attachVideoView(position);
			convertView.setVisibility(EmptyUtils.isEmpty(item.id) ? View.INVISIBLE : View.VISIBLE);
			if (firstItemCallback != null) {
				firstItemCallback.onReady();
				firstItemCallback = null;
			}
		}
        return convertView;  
    }

	/**
	 * The container's tag holds the last requested URL, so rebinding with the same cover skips the
	 * load. A missing or different tag starts a new display.
	 */
	private void loadCover(View container, String uri) {
		String oldUrl = (String) container.getTag();
		if (EmptyUtils.isEmpty(oldUrl) || !oldUrl.equals(uri)) {
			container.setTag(uri);
			bitmapUtils.display(container, uri, new DefaultBitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig loadInfo, BitmapLoadFrom callback) {
					super.onLoadCompleted(view, uri, bitmap, loadInfo, callback);
				}
				@Override
				public void onLoadFailed(View view, String uri, Drawable drawable) {
					super.onLoadFailed(view, uri, drawable);
				}
			});
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Holders are keyed by position, which a data change can invalidate, so the map is emptied
		// after notifying.
		holders.clear();
	}
	
	/**
	 * Only one video view ever exists: if one is attached, this does nothing, so startPlay
	 * releases the old view first. The row must already be bound, or only a log entry results.
	 * Each media listener captures the position it was attached for.
	 */
	private void attachVideoView(int position) {
		if (videoView != null) {
			Logger2.getInstance().log("video View has added");
			return;
		}
		
		VideoViewHolder holder = holders.get(position);
		if (holder == null) {
			Logger2.getInstance().log("holder is null");
		} else {
			videoView = new CustomVideoView(context);
			holder.videoFrame.removeAllViews();
			holder.videoFrame.addView(videoView, new FrameLayout.LayoutParams(
	                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
	                Gravity.CENTER));
			
			videoView.setOnCompletionListener(new CompletionListener(position));
			videoView.setOnPreparedListener(new PreparedListener(position));
			videoView.setOnErrorListener(new ErrorListener(position));
		}
	}
	
	private void releaseVideoView() {
		if (videoView == null) {
			Logger2.getInstance().log("mVideoView is null");
		} else {
			// Emptying the parent frame and dropping the reference lets the next attachVideoView
			// create a fresh view. The parent must be a FrameLayout.
			FrameLayout parent = (FrameLayout) videoView.getParent();
			parent.removeAllViews();
			videoView = null;
		}
	}
	
	private void setPlayControlsVisible(int position, boolean isShow) {
		// Assumes the row has a holder; there is no null check here.
		VideoViewHolder holder = holders.get(position);
		holder.playView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		holder.timeText.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Showing displays the loading bar and the cover while the video prepares. Hiding removes
	 * both, with the cover set GONE at once and again when the fade-out ends.
	 */
	private void setCoverVisible(int position, boolean isShow) {
		VideoViewHolder holder = holders.get(position);
		holder.loadingBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (!isShow) {
			holder.coverView.setVisibility(View.GONE);
			AnimationHelper.fadeOutView(holder.coverView, 200, 0, new AnimationHelper.AnimationEndListener() {
				@Override
				public void onAnimEnd(Animation animation) {
					holder.coverView.setVisibility(View.GONE);
				}
			});
		} else {
			holder.coverView.setVisibility(View.VISIBLE);
		}
	}
	
	public int getPlayingPosition() {
		return currentPosition;
	}
	
	/**
	 * Both progress getters read the loaded row's progress bar and return 0 when no row is loaded.
	 */
	public int getPlayProgress() {
		if (currentPosition < 0) {
			return 0;
		} else {
			VideoViewHolder holder = holders.get(currentPosition);
			return holder.progressBar.getProgress();
		}
	}

	public int getPlayMax() {
		if (currentPosition < 0) {
			return 0;
		} else {
			VideoViewHolder holder = holders.get(currentPosition);
			return holder.progressBar.getMax();
		}
	}
	
	/**
	 * Like and repost exclude each other: an existing repost is undone first, then a like is added
	 * if the row has no state. Tapping like again while liked does nothing. For example, with 5
	 * likes, 3 reposts and a repost state, a tap leaves 2 reposts, 6 likes and "Support:<id>".
	 */
	private void toggleLike(int position) {
		VideoViewHolder holder = holders.get(position);
		if (isReposted(position)) {
			getItem(position).repostsCount --;
			actionStates.remove(position);
			holder.repostsText.setText(getItem(position).repostsCount + "");
			holder.repostsIcon.setSelected(false);
		}
		String id = actionStates.get(position, null);
		if (id == null) {
			getItem(position).likesCount ++;
			actionStates.put(position, "Support:" + getItem(position).id);
			holder.likesText.setText(getItem(position).likesCount + "");
			holder.likesIcon.setSelected(true);
			AnimationHelper.bounce(holder.likesIcon, 500);
		}
	}
	
	/**
	 * Mirror of toggleLike. An existing like is undone first, and the repost is stored with the
	 * "Unsupport:" prefix.
	 */
	private void toggleRepost(int position) {
		VideoViewHolder holder = holders.get(position);
		if (isLiked(position)) {
			getItem(position).likesCount --;
			actionStates.remove(position);
			holder.likesText.setText(getItem(position).likesCount + "");
			holder.likesIcon.setSelected(false);
		}
		String id = actionStates.get(position, null);
		if (id == null) {
			getItem(position).repostsCount ++;
			actionStates.put(position, "Unsupport:" + getItem(position).id);
			holder.repostsText.setText(getItem(position).repostsCount + "");
			holder.repostsIcon.setSelected(true);
			AnimationHelper.bounce(holder.repostsIcon, 500);
		}
	}
	
	private boolean isLiked(int position) {
		String value = actionStates.get(position);
		// "Unsupport:…" does not start with "Support", so the two prefixes never match each
		// other's values.
		return value != null && value.startsWith("Support");
	}

	private boolean isReposted(int position) {
		String value = actionStates.get(position);
		return value != null && value.startsWith("Unsupport");
	}

	/**
	 * If nothing is loaded, or a different row is loaded and paused, this starts the row. Otherwise it pauses or resumes the loaded
	 * video and updates the controls of the tapped row.
	 */
	public void togglePlay(int position) {
		// Nothing can play until row 0's bind has attached the first video view.
		if (videoView == null) {
			Logger2.getInstance().log("mVideoView is null");
		} else {
			VideoViewHolder holder = holders.get(position, null);
			if (holder == null) {
				return;
			}
			playingPosition = position;
			// Any tap while a video plays pauses it, and the controls shown are those of the
			// tapped row.
			if (videoView.isPlaying()) {
				videoView.pause();

				holder.playView.setVisibility(View.VISIBLE);
				holder.timeText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				
				// stop progress update
				progressHandler.removeMessages(position);
			} else {
				// Switching rows tears down the old row's view and controls before startPlay
				// attaches a new view.
				if (this.currentPosition != position) {
					stopPlayback();
					startPlay(position);
				} else {
					videoView.start();

					holder.playView.setVisibility(View.GONE);
					holder.timeText.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
					// start progress update
					progressHandler.sendEmptyMessage(position);
				}
			}
		}
	}

	public void startPlay(int position) {
		VideoViewHolder holder = holders.get(position, null);
		if (holder == null) {
			return;
		}
		
		// Returns when the row is unbound or already loaded, so repeated calls do not restart the
		// video.
		if (currentPosition == position) {
			return;
		}
		
		if (maxPlayedPosition < position) {
			maxPlayedPosition = position;
		}
		
		// The order matters: pending ticks are cleared, the old view is released, and only then
		// can attachVideoView create a view in this row.
		progressHandler.removeCallbacksAndMessages(null);
		releaseVideoView();
		attachVideoView(position);
		
		videoView.setVideoPath(getItem(position).video);
		videoView.start();
		
		setPlayControlsVisible(position, false);
		// The cover and loading bar stay up until PreparedListener hides them.
		setCoverVisible(position, true);
		currentPosition = position;
		
		Logger2.getInstance().log("startPlay:" + position);
	}
	
	public int getMaxPlayedPosition() {
		return maxPlayedPosition;
	}
	
	public void pauseVideo() {
		if (videoView == null || currentPosition < 0) {
			return;
		}
		// getCurrentPosition is in milliseconds, which is what seekTo in resumeVideo expects.
		savedSeekPosition = videoView.getCurrentPosition();
		videoView.pause();
	}

	public void resumeVideo() {
		if (videoView == null || currentPosition < 0) {
			return;
		}
		videoView.start();
		// A saved offset of 0 or less skips the seek, and the saved value is always reset
		// afterwards.
		if (savedSeekPosition > 0) {
			videoView.seekTo(savedSeekPosition);
		}
		savedSeekPosition = -1;
	}
	
	public void stopPlayback() {
		releaseVideoView();
		// The controls are restored and the positions reset only when the current row still has a
		// holder; otherwise currentPosition keeps its value.
		if (currentPosition >= 0) {
			VideoViewHolder holder = holders.get(currentPosition);
			if (holder != null) {
				holder.coverView.setVisibility(View.VISIBLE);
				holder.playView.setVisibility(View.VISIBLE);
				holder.timeText.setVisibility(View.VISIBLE);
				holder.loadingBar.setVisibility(View.GONE);
				progressHandler.removeCallbacksAndMessages(null);
				currentPosition = -1;
				playingPosition = -1;
			}
		}
	}
	
	private void updateProgress(int position) {
		if (videoView != null) {
			VideoViewHolder holder = holders.get(position, null);
			// Durations are in seconds, and an unknown duration falls back to item.time. For
			// example, a 15400 ms video gives a max of 15 and a bar maximum of 13, so at 13 s
			// isProgressComplete stops playback.
			int max = videoView.getDuration() / 1000;
			int progress = videoView.getCurrentPosition() / 1000;
			if (max <=0 ) {
				max = getItem(position).time;
			}
			holder.progressBar.setMax(max - 2);
			holder.progressBar.setProgress(progress);
			Logger2.getInstance().log("max:" + max + " progress:" + progress);
		}
	}
	
	public boolean hasVideoView() {
		return videoView != null;
	}
	
	private boolean isProgressComplete(int position) {
		VideoViewHolder holder = holders.get(position, null);
		return holder.progressBar.getProgress() >= holder.progressBar.getMax();
	}
	
	// msg.what carries the position of the playing item
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (videoView != null) {
				updateProgress(msg.what);
				if (progressListener != null) {
					progressListener.onProgressUpdate(msg.what, getPlayProgress(), getPlayMax());
				}
				if (isProgressComplete(msg.what)) {
					stopPlayback();
				} else {
					sendEmptyMessageDelayed(msg.what, 1000);
				}
			}
		};
	};
	
	public void removeProgressMessages() {
		progressHandler.removeCallbacksAndMessages(null);
	}
	
	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	// computed once from the screen width, then cached
	private int getItemWidth() {
		// For example, a 720 px screen with dipToPx(10) = 20 gives 720 - 40 - 2 = 678, which is
		// then reused for every row.
		int width;
		if (this.cachedItemWidth > 0) {
			width = this.cachedItemWidth;
		} else {
			this.cachedItemWidth = DeviceInfo.getScreenWidth() - AppUtils.dipToPx(context, 10.0F) * 2 - 2;
			width = this.cachedItemWidth;
		}
		return width;
	}
	
	/**
	 * Notified once, after row 0 has been bound and given the video view.
	 */
	public interface ReadyCallback {
		void onReady();
	}

	/**
	 * Receives the row position plus progress and max in seconds on each tick.
	 */
	public interface ProgressListener {
		void onProgressUpdate(int position, int progress, int max);
	}
	
	static public class VideoViewHolder {
		@ViewInject(value = R.id.videoContent)
		public FrameLayout contentFrame;

		@ViewInject(value = R.id.videoFrame)
		public FrameLayout videoFrame;
		
		@ViewInject(value = R.id.videoClickView)
		public View clickView;
		
		@ViewInject(value = R.id.videoTimeText)
		public TextView timeText;

		@ViewInject(value = R.id.videoProgress)
		public ProgressBar progressBar;
		
		@ViewInject(value = R.id.videoShowView)
		public ImageView coverView;

		@ViewInject(value = R.id.videoPlayView)
		public ImageView playView;

		@ViewInject(value = R.id.progressBar)
		public ProgressBar loadingBar;

		@ViewInject(value = R.id.captionText)
		public TextView captionText;

		@ViewInject(value = R.id.likesCountText)
		public TextView likesText;

		@ViewInject(value = R.id.likesCountImage)
		public ImageView likesIcon;
		
		@ViewInject(value = R.id.repostsCountText)
		public TextView repostsText;

		@ViewInject(value = R.id.repostsCountImage)
		public ImageView repostsIcon;

		public View rootView;
		
		public VideoViewHolder(View view) {
			rootView = view;
            ViewUtils.inject(this, view);
        }
    }
	
	/**
	 * The stored position is not used; stopPlayback resets whichever row currentPosition names.
	 */
	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		private int position;
		public CompletionListener(int position)  {
			this.position = position;
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			stopPlayback();
		}
	}
		
	/**
	 * Shows a fixed toast and restores the failed row's controls, but leaves the video view
	 * attached. Returning true marks the error as handled, so MediaPlayer does not also call the
	 * completion listener.
	 */
	private class ErrorListener extends PositionHolder implements MediaPlayer.OnErrorListener {
		public ErrorListener(int position) {
			super(position);
		}
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			ToastUtil.show(context, "\u65e0\u6cd5\u64ad\u653e\u8be5\u89c6\u9891");
			VideoViewHolder holder = holders.get(position, null);
			if (holder != null) {
				holder.coverView.setVisibility(View.VISIBLE);
				holder.playView.setVisibility(View.VISIBLE);
				holder.timeText.setVisibility(View.VISIBLE);
				holder.loadingBar.setVisibility(View.GONE);
			}
			progressHandler.removeMessages(position);
			currentPosition = -1;
			playingPosition = -1;
			return true;
		}
	}

	private class PreparedListener extends PositionHolder implements MediaPlayer.OnPreparedListener {
		public PreparedListener(int position) {
			super(position);
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Pending ticks for the row are removed before the new one is sent, so only one tick
			// chain runs per row.
			setCoverVisible(position, false);
			progressHandler.removeMessages(position);
			progressHandler.sendEmptyMessage(position);
		}
	}

	/**
	 * Shared base for the listeners that need the row position they were created for.
	 */
	private class PositionHolder {
		protected int position;
		public PositionHolder(int position) {
			this.position = position;
		}
	}
}
