/*
 * Wraps the Tencent GDT ad SDK. Native ads are pulled into a static cache keyed by ad title, and
 * banner or single native ad slots are filled from views found by fixed IDs. Loading is started
 * both by a background AdLoaderThread, which ensureLoaded starts once, and by every getRandomAd
 * call. No new request is made once the cache holds 30 entries. The SDK listener fills adCache
 * from loaded lists and from status changes, while getRandomAd and showAppwall read from it. All
 * state is static, so every caller shares one NativeAD and one cache.
 */
package cn.com.evrevia.service2;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.RandomUtil;
import cn.com.evrevia.util.StoppableThread;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装对腾讯广点通的调用
 *
 */
public class AdManager {
	/**
	 * Created lazily on the first loadNativeAds call and reused for later loads; its listener is
	 * what writes into adCache.
	 */
	private static NativeAD nativeAd;
	/**
	 * Keyed by ad title, so of two ads with the same title only the latest is kept.
	 */
	private static Map<String, NativeADDataRef> adCache = new HashMap<String, NativeADDataRef>();
	private static AdLoaderThread loaderThread;
	
	/**
	 * Only the first call starts the thread; later calls see the non-null field and do nothing.
	 */
	public static void ensureLoaded() {
		if (loaderThread == null) {
			loaderThread = new AdLoaderThread();
			loaderThread.start();
		}
	}
	
	/**
	 * Triggers another load when the cache is not full, then picks from whatever is already
	 * cached, since loading completes later through the listener. It walks the key set up to the
	 * position given by RandomUtil and returns that entry. With an empty cache it returns null.
	 */
	public static NativeADDataRef getRandomAd() {
		loadNativeAds();
		if (!EmptyUtils.isEmpty(adCache)) {
			Logger2.getInstance().info("adDataMap:"+adCache.size());
			int randomIndex = RandomUtil.randomInt(adCache.size() - 1);
			int index = 0;
			for(String key : adCache.keySet()){
				if (index++ >= randomIndex) {
					NativeADDataRef value = adCache.get(key);
					return value;
				}
			}
		}
		return null;
	}
	
	public static void showBanner(Activity activity) {
		showBanner(activity, null);
	}
	
	public static void showBanner(Activity activity, ViewGroup container) {
		final ViewGroup group;
		if (container == null) {
			group = (ViewGroup)activity.findViewById(R.id.mBannerADContainer);
		} else {
			group = (ViewGroup)container.findViewById(R.id.mBannerADContainer);
		}
		// Hidden until the SDK reports a received ad, so an empty container never shows; onNoAD
		// hides it again.
		group.setVisibility(View.GONE);
		BannerView bv = new BannerView(activity, ADSize.BANNER, "GDT_APP_ID", "GDT_BANNER_POS_ID");
		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() { 
			@Override
			public void onNoAD(int eCode) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + eCode);
				group.setVisibility(View.GONE);
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
				group.setVisibility(View.VISIBLE);
			}
		});
		group.addView(bv);
		bv.loadAD();
	}
	
	public static void showAppwall(Activity activity) {
		showAppwall(activity, null);
	}
	
	public static void showAppwall(Activity activity, ViewGroup container) {
		ViewGroup adgroup;
		ImageView image;
		TextView title;
		TextView desc;
		if (container == null) {
			adgroup = (ViewGroup)activity.findViewById(R.id.mAppwallContainer);
			image = (ImageView)activity.findViewById(R.id.logoImage);
			title = (TextView)activity.findViewById(R.id.mTitle);
			desc = (TextView)activity.findViewById(R.id.mDesc);
		} else {
			adgroup = (ViewGroup)container.findViewById(R.id.mAppwallContainer);
			image = (ImageView)container.findViewById(R.id.logoImage);
			title = (TextView)container.findViewById(R.id.mTitle);
			desc = (TextView)container.findViewById(R.id.mDesc);
		}
		// Null when nothing is cached yet, in which case the slot is hidden rather than left
		// blank.
		final NativeADDataRef adItem = getRandomAd();
		if (adItem == null) {
			adgroup.setVisibility(View.GONE);
		} else {
			adgroup.setVisibility(View.VISIBLE);
			title.setText(adItem.getTitle());
			desc.setText(adItem.getDesc());
			BitmapHelper.getInstance().getBitmapUtils().display(image, adItem.getImgUrl());
			// Reports the impression for the visible container; the click listener forwards clicks
			// to the same ad item.
			adItem.onExposured(adgroup);
			adgroup.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					adItem.onClicked(view);
				}});
		}
	}

	private static boolean isCacheFull() {
		return !EmptyUtils.isEmpty(adCache) && adCache.size() >= 30;
	}

	private static void loadNativeAds() {
		if (!isCacheFull()) {
			if (nativeAd == null) {
				nativeAd = new NativeAD(MyApplication.getInstance(), "GDT_APP_ID", "GDT_NATIVE_POS_ID",
						new NativeAD.NativeAdListener() {
							@Override
							public void onADLoaded(List<NativeADDataRef> dataRefList) {
								Logger2.getInstance().info(
										"onADLoaded.............:"
												+ dataRefList);
								cacheAds(dataRefList);
							}

							@Override
							public void onNoAD(int errorCode) {
								Logger2.getInstance().info(
										"onNoAD.............:" + errorCode);
							}

							@Override
							public void onADStatusChanged(
									NativeADDataRef nativeADItem) {
								Logger2.getInstance().info(
										"onADStatusChanged.............:"
												+ nativeADItem);
								adCache.put(nativeADItem.getTitle(), nativeADItem);
							}
						});
			}
			nativeAd.loadAD(30);
		}
	}

	private static void cacheAds(List<NativeADDataRef> dataRefList) {
		if (!EmptyUtils.isEmpty(dataRefList)) {
			for (NativeADDataRef nativeADDataRef : dataRefList) {
				adCache.put(nativeADDataRef.getTitle(), nativeADDataRef);
			}
		}
	}

	private static class AdLoaderThread extends StoppableThread {
		@Override
		public void run() {
			while (!isStopped() && !isCacheFull()) {
				loadNativeAds();
				try {
					sleep(30000);
				} catch (Exception e) {
				}
			}
		}
	}
}
