/*
 * Fetches and caches the current user's video list from the server and reports viewed videos back.
 * loadMediaList does nothing while a list is cached or no user key exists; on success it stores
 * the response list and warms the bitmap cache with every cover. saveLookedRecords posts the
 * viewed IDs and clears the cached list, so the follow-up load in either callback fetches a fresh
 * one.
 */
package cn.com.evrevia.service2;

import android.content.Context;
import android.widget.ImageView;

import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfBaseMsg;
import cn.com.evrevia.httpitf.ItfMsg.OnItfListener;
import cn.com.evrevia.httpitf.VideoRecordSaveReq;
import cn.com.evrevia.httpitf.VideoUrlListMsg;
import cn.com.evrevia.httpitf.VideoUrlListReq;
import cn.com.evrevia.httpitf.VideoUrlListRsp;
import cn.com.evrevia.httpitf.VideoUrlListRsp.MediaInfo;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class VideoListManager {
	private static VideoListManager instance;
	/**
	 * Null until a load succeeds, and null again right after saveLookedRecords; a non-empty value
	 * blocks further loads.
	 */
	private List<MediaInfo> mediaList;
	private Context context;

	private VideoListManager() {
	}

	public static VideoListManager getInstance() {
		if (instance == null) {
			instance = new VideoListManager();
		}
		return instance;
	}
	
	public List<MediaInfo> getMediaList() {
		return mediaList;
	}

	public boolean isMediaListEmpty() {
		return EmptyUtils.isEmpty(mediaList);
	}

	public void loadMediaList(Context context, final OnItfListener<VideoUrlListRsp> listener) {
		// Stored before the early returns so preloadCovers can create views with it.
		this.context = context;
		if (!EmptyUtils.isEmpty(mediaList)) {
			Logger2.getInstance().debug("mLastMediaList not null");
			return;
		}
		String userKey = UserSession.getInstance().getUserKey();
		if (EmptyUtils.isEmpty(userKey)) {
			Logger2.getInstance().debug("userKey is null");
			return;
		}
		VideoUrlListReq req = new VideoUrlListReq(userKey);
		VideoUrlListMsg msg = new VideoUrlListMsg(context, HttpRequest.HttpMethod.POST, "http://api.example/Handle", req);
		msg.commitAsync(new OnItfListener<VideoUrlListRsp>(){
			@Override
			public void onStart() {
				if (listener != null) {
					listener.onStart();
				}
			}
			@Override
			public void onSuccess(VideoUrlListRsp rsp, String string, boolean isBlank) {
				VideoListManager.this.mediaList = rsp.info;
				// Loading into throwaway ImageViews fills the BitmapHelper cache, so covers are
				// already cached when real views request them.
				preloadCovers();
				if (listener != null) {
					listener.onSuccess(rsp, string, isBlank);
				}
			}
			@Override
			public void onFailure(int code, String errorMsg) {
				if (listener != null) {
					listener.onFailure(code, errorMsg);
				}
			}});
	}
	
	private void preloadCovers() {
		List<MediaInfo> list = mediaList;
		if (EmptyUtils.isEmpty(list) || context == null) {
			return;
		}
		for (MediaInfo mediaInfo : list) {
			ImageView imageView = new ImageView(context);
			BitmapHelper.getInstance().getBitmapUtils().display(imageView, mediaInfo.recommendCoverPic);
		}
	}

	public void saveLookedRecords(final Context context, List<MediaInfo> copyList) {
		if (EmptyUtils.isEmpty(copyList)) {
			return;
		}
		String userKey = UserSession.getInstance().getUserKey();
		if (EmptyUtils.isEmpty(userKey)) {
			return;
		}
		final String ids = joinIds(copyList);
		if (ids == null) {
			Logger2.getInstance().info("ids is null");
			return;
		}
		VideoRecordSaveReq req = new VideoRecordSaveReq(userKey, ids);
		ItfBaseMsg msg = new ItfBaseMsg(context, HttpRequest.HttpMethod.POST, "http://api.example/Handle", req);
		msg.commitAsync(new OnItfListener<BaseRsp>(){
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(BaseRsp rsp, String string, boolean isBlank) {
				// Reloads with no listener whether the save succeeded or failed.
				getInstance().loadMediaList(context, null);
			}
			@Override
			public void onFailure(int code, String errorMsg) {
				getInstance().loadMediaList(context, null);
			}});
		// Runs right after the request is queued and before either callback, so the reload there
		// is not stopped by the cached-list check.
		mediaList = null;//清空列表
	}

	/**
	 * Joins IDs with colons and drops the trailing one: IDs 3 and 7 give "3:7:" and then "3:7".
	 * The caller rejects an empty list, so there is always a character to drop.
	 */
	private String joinIds(List<MediaInfo> list) {
		String ids = "";
		for (int i = 0; i < list.size(); i++) {
			ids += (list.get(i).id + ":");
		}
		return ids.substring(0, ids.length()-1);
	}
	
}
