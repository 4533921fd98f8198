/*
 * Looks up contact data through the Android contacts provider: the display name that matches a
 * phone number, and a contact's photo decoded to a bitmap near a requested size. Both lookups
 * discard provider errors and return null, so callers must treat null as "not found".
 */
package cn.com.evrevia.dao;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.image.BitmapUtil;
import cn.com.evrevia.util.VersionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ContactHelper {

	private static final String[] DATA_COLUMNS = new String[] { "data15" };

	/**
	 * Returns the display name from the first row the phone filter URI yields for phoneNum. It
	 * returns null when nothing matches, when the cursor is null or when the query throws.
	 */
	public static String queryContactName(String phoneNum) {
        final String[] PROJECTION = {ContactsContract.PhoneLookup.DISPLAY_NAME};
		ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
		Cursor cursor = null;
		String ret = null;
		try {
			// Uri.encode escapes characters such as "+" and spaces so the whole number stays one
			// path segment of the filter URI.
			Uri u = Uri.withAppendedPath(
					ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
					Uri.encode(phoneNum));
			cursor = resolver.query(u, PROJECTION, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ret = cursor.getString(0);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * On API 14 and later it tries the full-size display photo first, and falls back to the
	 * thumbnail under the photo directory when that file is missing. Both are sampled down toward
	 * imageSize by imageSize, and null means neither could be opened.
	 */
	@TargetApi(14)
	public static Bitmap loadContactPhoto(Context mContext, Uri contactUri,
			int imageSize) {
		ContentResolver contentResolver = mContext.getContentResolver();
		if (VersionUtil.hasIceCreamSandwich()) {
			Uri photoUri = Uri.withAppendedPath(contactUri,
					ContactsContract.Contacts.Photo.DISPLAY_PHOTO);//获取原图
			AssetFileDescriptor afd = null;
			try {
				afd = contentResolver.openAssetFileDescriptor(photoUri, "r");
				if (afd != null) {
					Bitmap bm = BitmapUtil.decodeSampledBitmapFromDescriptor(
							afd.getFileDescriptor(), imageSize, imageSize);
					return bm; //返回原图
				}
			} catch (FileNotFoundException e) {
			} finally {
				// The finally block runs after the return on the line above as well, so the
				// descriptor is closed once the bitmap has been decoded.
				if (afd != null) {
					try {
						afd.close();
					} catch (IOException e) {
					}
				}
			}
		}
		//获取缩略图
		Uri photoUri = Uri.withAppendedPath(contactUri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		AssetFileDescriptor afd = null;
		try {
			afd = contentResolver.openAssetFileDescriptor(photoUri, "r");

			if (afd != null) {
				Bitmap bm = BitmapUtil.decodeSampledBitmapFromDescriptor(afd
						.getFileDescriptor(), imageSize, imageSize);
				return bm;
			}
		} catch (FileNotFoundException e) {
		} finally {
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

}
