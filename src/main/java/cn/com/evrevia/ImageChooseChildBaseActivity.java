/*
 * Base for screens that get an image from the camera or the gallery and pass it through a square
 * crop. Request 1 expects the photo already saved in imageFile; request 2 reads the picked image's
 * URI. Both start the crop with request 3, writing a 480×480 result into imageFile. The crop
 * result is decoded into cropBitmap, and onImageReady receives the file. A subclass must set
 * imageFile before results 1 or 2 arrive.
 */
package cn.com.evrevia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * 通用的图片选择的Activity，需要处理拍照和相册里获取图片的完整逻辑
 */
public abstract class ImageChooseChildBaseActivity extends ChildBaseActivity {
	/**
	 * Serves as both the camera output and the crop destination, and handleCropResult decodes it
	 * after cropping.
	 */
	protected File imageFile;
	/**
	 * Any previous bitmap is recycled before a new crop result is decoded into this field.
	 */
	protected Bitmap cropBitmap;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// The camera photo is cropped in place: source and destination are the same file.
			if (imageFile != null && imageFile.exists())
			{
				Uri uri = Uri.fromFile(imageFile);
				cropImage(uri, uri, 480, 480);
			}
			break;
		case 2:
			if (data != null) {
				Uri dataUri = data.getData();
				if (dataUri != null) {
					String path = dataUri.getPath();
					Uri outputUri = Uri.fromFile(imageFile);
					// A path ending in png, jpg or gif is cropped directly. Anything else, such as
					// a media id ending in 42, is first resolved through the MediaStore DATA
					// column.
					if (path.endsWith("png") || path.endsWith("jpg")
							|| path.endsWith("gif")) {
						cropImage(dataUri, outputUri,
								480,
								480);
					} else {
						Uri imagePath = queryImagePath(dataUri);
						if (null != imagePath) {
							cropImage(imagePath, outputUri, 480,
									480);
						} else {
							showToast("获取图片路径失败");
						}
					}
				}
			}
			break;
		case 3:
			// Only a result with extras is handled. With null data the break inside the if is
			// skipped, and control falls into default, which does nothing.
			if (data != null) {
				Bundle e = data.getExtras();
				if (e != null) {
					handleCropResult(data);
				}
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Returns a file Uri built from the DATA column of the first row; any exception, such as an
	 * empty cursor or a missing column, leaves the result null.
	 */
	protected Uri queryImagePath(Uri dataUri) {
		Uri outputUri = null;
		Cursor cursor = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		try {
			cursor = managedQuery(dataUri, proj, null, null, null);
			cursor.moveToFirst();
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String valuePath = cursor.getString(column_index);
			if (null != valuePath)
				outputUri = Uri.fromFile(new File(valuePath));
		} catch (Exception e) {
			// 查询失败时返回 null
		} finally {
			// On API 14 and above, the managedQuery cursor is left to the activity's cursor
			// management.
			if (Build.VERSION.SDK_INT < 14) {
				if (null != cursor)
					cursor.close();
			}
		}
		return outputUri;
	}

	/*
	 * 启动系统裁剪界面，裁剪结果写入 dest，结果通过 onActivityResult 返回
	 */
	protected void cropImage(Uri uri, Uri dest, int inW, int inH) {
		Intent e = new Intent();
		e.setAction("com.android.camera.action.CROP");
		e.setDataAndType(uri, "image/*");
		e.putExtra("crop", "true");
		e.putExtra("aspectX", 1); // 裁剪框比例
		e.putExtra("aspectY", 1);
		e.putExtra("scale", true);
		e.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		e.putExtra("outputX", inW); // 输出图片大小
		e.putExtra("outputY", inH);
		e.putExtra("noFaceDetection", true); // 取消人脸识别
		// With return-data false, the cropped image is expected in dest rather than in the result
		// extras.
		e.putExtra("output", dest);
		e.putExtra("return-data", false);
		try {
			startActivityForResult(e, 3);
		} catch (ActivityNotFoundException ex) {
			// When no activity handles the crop action, only a toast appears and no result 3 ever
			// arrives.
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	protected void handleCropResult(Intent picdata) {
		try {
			if (cropBitmap != null && !cropBitmap.isRecycled()) {
				cropBitmap.recycle();
				cropBitmap = null;
			}
			// The file is tried first; if decoding throws or returns null, the "data" bitmap in
			// the result extras is used instead.
			cropBitmap = BitmapFactory.decodeFile(imageFile
					.getAbsolutePath());// 解析一个文件成bitmap
		} catch (Exception e) {
			cropBitmap = null;
		}
		if (cropBitmap == null && picdata != null) {
			Bundle extras = picdata.getExtras();
			if (extras != null) {
				cropBitmap = (Bitmap) extras.getParcelable("data");
			}
		}

		if (cropBitmap != null) {
			// The subclass receives the file, while the decoded bitmap stays available in
			// cropBitmap.
			onImageReady(imageFile);
		} else {
			showToast("剪裁出错，文件可能不存在");
		}
	}
	
	protected abstract void onImageReady(File imageFile);
}
