// Stand-in for xUtils 2.x com.lidroid.xutils.bitmap.core.BitmapDecoder: decodes image bytes.
package com.lidroid.xutils.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    private BitmapDecoder() {
    }

    /** The decoded bitmap, or null when the bytes are no image. */
    public static Bitmap decodeByteArray(byte[] data) {
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
