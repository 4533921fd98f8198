/*
 * Decodes an image resource into a Bitmap through the context's Resources, returning what
 * BitmapFactory gives, which is null if decoding fails.
 */
package cn.com.evrevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * load bitmap
	 * @param context
	 * @param bitmapResId
	 * @return
	 */
	public static Bitmap loadBitmap(Context context, int bitmapResId) {
		Bitmap bitmap = BitmapFactory.decodeResource(
				context.getResources(), bitmapResId);
		return bitmap;
	}
}
