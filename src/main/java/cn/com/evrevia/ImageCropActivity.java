/*
 * Crops an image in the app for callers that send the crop action. It takes the source from the
 * Intent data and reads the same output extras that cropImage sets: outputX and outputY (30 by
 * default), outputFormat, return-data and output. The source bitmap is shown in a CropImageView
 * limited to the output size. The header menu button takes the cropped bitmap and writes it to the
 * output path, or returns it in a "data" extra, then finishes with RESULT_OK.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.evrevia.file.FileUtils;
import cn.com.evrevia.view.CropImageView;

import java.io.ByteArrayOutputStream;

public class ImageCropActivity extends ChildBaseActivity
{
	private String sourcePath;
	private String outputPath;
	private int outputWidth;
	private int outputHeight;
	private String outputFormat;
	private boolean returnData;
	private CropImageView cropView;

	@Override
	protected void setConView()
	{
		setContentView(R.layout.activity_image_crop);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		showToolBar(3);
		setHeaderButtonMenu(R.drawable.actionbar_icon_btn, R.string.ok);
		setHeaderTitle(R.string.picture_crop);

		String action = getIntent().getAction();
		Uri uri = null;
		// Extras are read only for the crop action; any other action leaves uri null, and the
		// activity shows a toast and finishes.
		if("com.android.camera.action.CROP".equals(action))
		{
			getIntent().getDataString();
			uri = getIntent().getData();

			outputWidth = getIntent().getIntExtra("outputX", 30);
			outputHeight = getIntent().getIntExtra("outputY", 30);
			outputFormat = getIntent().getStringExtra("outputFormat");
			returnData = getIntent().getBooleanExtra("return-data", false);
			// Only the path part of the output Uri is kept and later used as a file path.
			Parcelable chutUri = getIntent().getParcelableExtra("output");
			if(chutUri != null)
				outputPath = ((Uri)chutUri).getPath();
		}

		Log.e("剪裁大小", outputWidth + "," + outputHeight);
		if(uri == null)
		{
			Toast.makeText(ImageCropActivity.this, "无效的图片路径", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			cropView = (CropImageView)findViewById(R.id.activity_image_crop_view);

			sourcePath = uri.getPath();
			// The source is decoded from the Uri's path, so it must name a local file.
			BitmapDrawable resultBitmap = new BitmapDrawable(sourcePath);
			cropView.setBitmap(resultBitmap.getBitmap(), outputWidth, outputHeight);
		}
	}

	@Override
	protected void menuOnClick(View v)
	{
		Bitmap tmp = cropView.getResultBitmap();
		Intent i = new Intent();
		// An output path takes priority over return-data; with neither, the caller still gets
		// RESULT_OK with an empty Intent.
		if(outputPath != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// valueOf needs an enum name; cropImage sends CompressFormat.JPEG.toString(), which is
			// "JPEG". The bitmap is compressed at quality 100.
			Bitmap.CompressFormat cf = Bitmap.CompressFormat.valueOf(outputFormat);
			tmp.compress(cf, 100, baos);
			byte[] by = baos.toByteArray();
			FileUtils.writeBytesToFile(by, outputPath);
		}
		else if(returnData)
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", tmp);
			i.putExtras(bundle);
		}

		setResult(RESULT_OK, i);
		finish();
	}
}
