package cn.com.evrevia.util;

import android.os.Build;

/**
 * SDK level checks for the contacts APIs that appeared in later platform versions.
 */
public class VersionUtil {

	/**
	 * Honeycomb (11) and later: Contacts.PHOTO_THUMBNAIL_URI, DISPLAY_NAME_PRIMARY, lookup uris.
	 */
	public static boolean isModernSdk() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean supportsThumbnailUri() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean supportsPhotoThumbnailUri() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Ice Cream Sandwich (14) and later: Contacts.Photo.DISPLAY_PHOTO.
	 */
	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean supportsDisplayPhoto() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
