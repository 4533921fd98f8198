/*
 * Configures the shared Universal Image Loader once and displays images with either plain or
 * rounded-corner options. Both option sets use the same default icon as the stub, empty-URI and
 * failure image, and cache in memory and on disk. init must run before display or displayRounded,
 * since both use the loader field it sets.
 */
package cn.com.evrevia.service2;

import android.content.Context;
import android.widget.ImageView;

import cn.com.evrevia.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderHelper {
	private static DisplayImageOptions defaultOptions;
	private static DisplayImageOptions roundedOptions;
	private static com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	public static void init(Context mContext) {
		// Thread priority is 3 (normal 5 minus 2), and the memory cache is 2 MB, or 2,097,152
		// bytes. Only one decoded size per image is kept in memory, disk files are named by MD5,
		// and the newest queued request loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(2 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		// Initialize ImageLoader with configuration.
		imageLoader.init(config);
	}

	/**
	 * Built on the first call under the class lock and reused afterwards.
	 */
	public static synchronized DisplayImageOptions getDefaultOptions() {
		if (defaultOptions == null) {
			defaultOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.detailicon_default)
					.showImageForEmptyUri(R.drawable.detailicon_default)
					.showImageOnFail(R.drawable.detailicon_default)
					.cacheInMemory().cacheOnDisc().build();

		}
		return defaultOptions;
	}

	public static void display(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, getDefaultOptions());
	}

	public static void displayRounded(String url, ImageView imageView,
			int cornerRadiusPixels) {
		imageLoader.displayImage(url, imageView,
				getRoundedOptions(cornerRadiusPixels));
	}

	/**
	 * Built once under the class lock with the radius of that call, then reused.
	 */
	public static synchronized DisplayImageOptions getRoundedOptions(
			int cornerRadiusPixels) {
		if (roundedOptions == null) {
			roundedOptions = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
					.showStubImage(R.drawable.detailicon_default)
					.showImageForEmptyUri(R.drawable.detailicon_default)
					.showImageOnFail(R.drawable.detailicon_default)
					.cacheInMemory().cacheOnDisc().build();

		}
		return roundedOptions;
	}
}
