/*
 * Holds one process-wide ad answer: the constructor restores it from the stored JSON, and
 * queryAdResource replaces it, stores the new raw text and starts the image downloads. The path
 * getters turn an ad's URL into a file under the app's ad folder and return it only once that file
 * exists, so a screen checking hasSplashAdImage never gets an image still being fetched. adShown
 * is kept only in memory and starts false on each process start.
 */
package cn.com.evrevia.service2;

import android.content.Context;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.httpitf.AdResourceMsg;
import cn.com.evrevia.httpitf.AdResourceReq;
import cn.com.evrevia.httpitf.AdResourceRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * 广告资源: the server's own ads (AdsManage/getAds). The last answer is kept in prefs and its
 * images are downloaded into the app's files, so the splash ad can show on the next start before
 * any request is made.
 */
public class AdResourceManager {
	private static AdResourceManager instance;

	private Context context;
	private AdResourceRsp adResource;
	/** 本次启动是否已显示过闪屏广告 */
	private boolean adShown = false;

	private AdResourceManager() {
		context = MyApplication.getInstance();
		// Stored text that fails to parse leaves adResource null, so every path getter returns an
		// empty string until a query succeeds.
		String raw = PrefsUtil2.getString2("AD_RESOURCE");
		if (!EmptyUtils.isEmpty(raw)) {
			try {
				adResource = JSON.parseObject(raw, AdResourceRsp.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static AdResourceManager getInstance() {
		if (instance == null) {
			instance = new AdResourceManager();
		}
		return instance;
	}

	public boolean isAdShown() {
		return adShown;
	}

	public void setAdShown(boolean adShown) {
		this.adShown = adShown;
	}

	public AdResourceRsp getAdResource() {
		return adResource;
	}

	public boolean hasSplashAdImage() {
		return !EmptyUtils.isEmpty(getSplashAdImagePath());
	}

	/**
	 * 闪屏广告图片 (first_ads) as a local file path, or "" while it is not downloaded.
	 */
	public String getSplashAdImagePath() {
		return adResource == null || adResource.info == null ? "" : getImagePath(adResource.info.first_ads);
	}

	/**
	 * 通话结束页广告图片 (third_ads2) as a local file path, or "" while it is not downloaded.
	 */
	public String getCallEndDetailAdImagePath() {
		return adResource == null || adResource.info == null ? "" : getImagePath(adResource.info.third_ads2);
	}

	/**
	 * 查询广告资源 (logged-in users only); on success the answer is stored and its images fetched.
	 */
	public void queryAdResource(final ItfMsg.OnItfListener<AdResourceRsp> listener) {
		String userKey = UserSession.getInstance().getUserKey();
		// Without a user key the call returns before any request, and the listener gets no
		// callback at all.
		if (EmptyUtils.isEmpty(userKey)) {
			Logger2.getInstance().debug("queryAdResource userKey is null");
			return;
		}
		AdResourceMsg msg = new AdResourceMsg(context, HttpRequest.HttpMethod.POST, "http://api.service.example/client/Handle", new AdResourceReq(userKey));
		msg.commitAsync(new ItfMsg.OnItfListener<AdResourceRsp>() {
			@Override
			public void onStart() {
				if (listener != null) {
					listener.onStart();
				}
			}

			@Override
			public void onSuccess(AdResourceRsp rsp, String rawString, boolean isCache) {
				// The answer replaces the in-memory one, and its raw text is stored for the next
				// start even when isCache is true.
				adResource = rsp;
				PrefsUtil2.putStrings("AD_RESOURCE", rawString);
				// With no info nothing is downloaded, and the image getters return empty strings.
				if (rsp.info != null) {
					downloadImage(rsp.info.first_ads);
					downloadImage(rsp.info.third_ads2);
				}
				if (listener != null) {
					listener.onSuccess(rsp, rawString, isCache);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				Logger2.getInstance().debug("queryAdResource onFailure:" + code + " " + msg);
				if (listener != null) {
					listener.onFailure(code, msg);
				}
			}
		});
	}

	/**
	 * Names the file by the URL's hash in hex, so a URL whose hashCode is 255 is stored as ad/ff.
	 */
	private File getImageFile(String url) {
		return new File(new File(context.getFilesDir(), "ad"), Integer.toHexString(url.hashCode()));
	}

	private String getImagePath(String url) {
		if (EmptyUtils.isEmpty(url)) {
			return "";
		}
		File file = getImageFile(url);
		return file.exists() ? file.getAbsolutePath() : "";
	}

	private void downloadImage(String url) {
		// An image already saved is not fetched again.
		if (EmptyUtils.isEmpty(url) || getImageFile(url).exists()) {
			return;
		}
		final File file = getImageFile(url);
		// Creates the ad folder the first time an image is saved into it.
		file.getParentFile().mkdirs();
		// Downloading into a .tmp file and renaming only on success keeps getImagePath from
		// returning a half-written image; a failure deletes the .tmp file so the next query tries
		// again.
		final File tmp = new File(file.getPath() + ".tmp");
		new HttpUtils().download(url, tmp.getAbsolutePath(), new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				tmp.renameTo(file);
				Logger2.getInstance().debug("ad image saved:" + file);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				tmp.delete();
				Logger2.getInstance().debug("ad image failed:" + msg);
			}
		});
	}
}
