/*
 * Shows one image full screen and lets the user drag it with one finger or pinch-zoom it with two.
 * The Intent extra intent_data0 holds either a URL string, loaded through ImageLoaderHelper, or a
 * contact Uri, whose photo is loaded at display width. Every touch event rebuilds the view's image
 * matrix from a snapshot taken when the gesture began. The contact bitmap is recycled when the
 * activity is destroyed.
 */
package cn.com.evrevia;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.com.evrevia.dao.ContactHelper;
import cn.com.evrevia.service2.ImageLoaderHelper;
import cn.com.evrevia.util.VersionUtil;

public class ImageViewPreActivity extends ChildBaseActivity
{
	private ImageView imageView;
	private Bitmap bitmap;

	@Override
	protected void setConView()
	{
		setContentView(R.layout.activity_imageviewpre);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		showToolBar(1);
		setHeaderTitle(R.string.imageview_pre);

		// The same key is read as a String and as a Parcelable, so whichever type the caller
		// stored comes back non-null.
		String imageUrl = getIntent().getStringExtra("intent_data0");
		Parcelable uri = getIntent().getParcelableExtra("intent_data0");
		if(imageUrl == null && uri == null)
		{
			showToast("无效的参数");
			// Returning here leaves imageView null, so onTouchEvent bails out on every event.
			return;
		}

		imageView = (ImageView)findViewById(R.id.activity_imageviewpre_imageview);
		if(imageUrl != null)
		{
			ImageLoaderHelper.display(imageUrl, imageView);
		}
		else if(uri != null)
		{
			if(uri instanceof Uri)
			{
				Uri mContactUri;
				// On modern SDKs the Uri is used directly; otherwise it is first resolved through
				// Contacts.lookupContact.
				if(VersionUtil.isModernSdk())
				{
					mContactUri = (Uri)uri;
				}
				else
				{
					mContactUri = ContactsContract.Contacts.lookupContact(mInstance.getContentResolver(), (Uri)uri);
				}
				// Kept in a field so onDestroy can recycle it; URL images are not stored here.
				bitmap = ContactHelper.loadContactPhoto(mInstance, mContactUri, getWindowManager().getDefaultDisplay().getWidth());
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * savedMatrix is what is displayed, and startMatrix is the snapshot from the start of the
	 * gesture. Each move resets from the snapshot and applies the total change since then, so
	 * steps do not compound.
	 */
	Matrix savedMatrix = new Matrix();
	Matrix startMatrix = new Matrix();

	/**
	 * 0 means idle, 1 means dragging and 2 means zooming.
	 */
	int touchMode = 0;

	// Remember some things for zooming
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float oldDist = 1f;

	/**
	 * Gives the straight-line distance between pointers 0 and 1, so it needs two pointers; fingers
	 * 3 px apart across and 4 px down give 5.
	 */
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Stores the average of the two pointer positions, which becomes the zoom pivot.
	 */
	private void calcMidPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.d("Infor", "size:" + event.getSize());
		if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
		{
			Log.d("Infor", "多点操作");
		}
		if(imageView == null)
		{
			return false;
		}
		switch(event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:// 0
			// Snapshots the current image matrix as the base for a new drag.
			savedMatrix.set(imageView.getImageMatrix());
			startMatrix.set(savedMatrix);
			startPoint.set(event.getX(), event.getY());
			Log.d("Infor", "触摸了...");
			touchMode = 1;
			break;
		case MotionEvent.ACTION_POINTER_UP:// 6
			// Lifting one finger ends the gesture, and the remaining finger does nothing until a
			// new ACTION_DOWN.
			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 5
			oldDist = spacing(event);
			// Zoom starts only when the fingers are more than 10 px apart, which keeps oldDist
			// from being a tiny divisor.
			if(oldDist > 10f)
			{
				Log.d("Infor", "oldDist" + oldDist);
				startMatrix.set(savedMatrix);
				calcMidPoint(midPoint, event);
				touchMode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:// 2
			if(touchMode == 1)
			{// 拖拽
				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				// 设置边界
				dx = Math.max(Math.min(dx, imageView.getWidth() - 10), -imageView.getWidth() + 10);
				dy = Math.max(Math.min(dy, imageView.getHeight() - 10), -imageView.getHeight() + 10);
				savedMatrix.set(startMatrix);
				savedMatrix.postTranslate(dx, dy);
			}
			else if(touchMode == 2)
			{ // 缩放
				float newDist = spacing(event);
				if(newDist > 10f)
				{
					savedMatrix.set(startMatrix);
					// The scale is the current spacing over the starting spacing; fingers moving
					// from 100 px to 150 px apart give 1.5 around the midpoint.
					float scale = newDist / oldDist;
					savedMatrix.postScale(scale, scale, midPoint.x, midPoint.y); // 縮放
				}
			}
			break;
		}
		// The matrix is applied after every event, even unchanged ones, and false is returned.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(savedMatrix);
		return false;
	}

	@Override
	public void onDestroy()
	{
		if(imageView != null)
		{
			// The view drops the bitmap before it is recycled, so it never draws a recycled
			// bitmap.
			imageView.setImageBitmap(null);
		}
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
