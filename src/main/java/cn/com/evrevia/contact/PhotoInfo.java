/*
 * Contact photo held as a byte array, built either from raw bytes or by JPEG-encoding a bitmap,
 * with an optional file id set by callers.
 */
package cn.com.evrevia.contact;

import android.graphics.Bitmap;

import cn.com.evrevia.util.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * @ClassName: PhotoInfo
 * @Description: 联系人的头像信息
 */

public class PhotoInfo {

	public String photoFileId;

	public byte[] photo;

	public PhotoInfo(byte[] photo) {
		super();
		this.photo = photo;
	}

	/**
	 * Stores the JPEG encoding of the bitmap; photoFileId stays null.
	 */
	public PhotoInfo(Bitmap bitmap) {
		super();
		this.photo = toJpegBytes(bitmap);
	}

	/**
	 * Encodes at quality 100 into an in-memory stream and returns those bytes. The bitmap must be
	 * non-null because its size is logged before encoding; the bytes are decoded again only to log
	 * the decoded size.
	 */
	public byte[] toJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Logger2.getInstance().log(
				"parseBitmap bitmap:" + bitmap.getWidth() + "."
						+ bitmap.getHeight());
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		byte[] bitmapdata = os.toByteArray();
		Bitmap tempBitmap = com.lidroid.xutils.bitmap.core.BitmapDecoder.decodeByteArray(bitmapdata);

		Logger2.getInstance().log(
				"parseBitmap :" + tempBitmap.getWidth() + "."
						+ tempBitmap.getHeight());
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmapdata;
	}

	@Override
	public String toString() {
		return "PhotoInfo [photoFileId=" + photoFileId + ", photo="
				+ Arrays.toString(photo) + "]";
	}
}
