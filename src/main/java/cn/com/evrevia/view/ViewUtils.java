/*
 * Static helpers for property animation and bitmap drawing. animateProperty waits until a View
 * target has been laid out before startAnimator runs, so that a value of 1 in a translation
 * animation can become the view's real width or height. The two draw methods wrap
 * Canvas.drawBitmap.
 */
package cn.com.evrevia.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nineoldandroids.animation.ObjectAnimator;

public class ViewUtils {

	/**
	 * 改变View的属性
	 * 
	 * @param target
	 * @param propertyName
	 *            属性名称
	 * @param duration
	 *            动画持续时间
	 * @param endHide
	 *            动画结束后是否隐藏
	 * @param values
	 *            属性的数值，如果为1，并且属性名称为"translationX"或者是"translationY",
	 *            根据X或者Y轴把数值转换成View 的宽或者高
	 */
	@SuppressLint("NewApi")
	public static <T> void animateProperty(final T target,
			final String propertyName, final long duration,
			final boolean endHide, final float... values) {
		if (target == null) {
			return;
		}

		if (target instanceof View) {
			final View view = (View) target;
			// A height of 0 means the view has not been laid out yet, so width and height would
			// still read 0; waiting for the next global layout gives real sizes.
			if (view.getHeight() == 0) {
				view.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								startAnimator(target, propertyName, duration,
										endHide, values);
								// removeOnGlobalLayoutListener exists only from API 16, so older
								// devices use the earlier name; removing the listener keeps the
								// animation from restarting on every later layout.
								if (Build.VERSION.SDK_INT >= 16) {
									view.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								} else {
									view.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								}

							}
						});

			} else {
				startAnimator(target, propertyName, duration, endHide, values);
			}
		} else {
			startAnimator(target, propertyName, duration, endHide, values);
		}
	}

	private static <T> void startAnimator(final T target,
			final String propertyName, final long duration,
			final boolean endHide, final float... values) {
		// The values array is rewritten in place: a value of exactly 1 becomes the width for
		// translationX and the height for any other translation property, e.g. translationY (0, 1)
		// on a 200px-tall view animates from 0 to 200.
		if (target instanceof View && propertyName.startsWith("translation")) {
			View view = (View) target;
			boolean isX = false;
			if (propertyName.equals("translationX")) {
				isX = true;
			}

			int len = values.length;
			for (int i = 0; i < len; i++) {
				if (values[i] == 1) {
					if (isX)
						values[i] = view.getWidth();
					else
						values[i] = view.getHeight();
				}
			}
		}

		com.nineoldandroids.animation.Animator animator = ObjectAnimator.ofFloat(target,
				propertyName, values).setDuration(duration);

		if (endHide) {
			animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
					// Only View targets are hidden; other targets just finish.
					if (target instanceof View) {
						((View) target).setVisibility(View.GONE);
					}
				}
			});
		}
		animator.start();
	}

	/**
	 * 按缩放比例，剪切Region画Bmp
	 * 
	 * @param dx
	 *            X起点坐标
	 * @param dy
	 *            Y起点坐标
	 * @param dw
	 *            整个Rect的宽
	 * @param dh
	 *            整个Rect的高
	 * @param sx
	 *            原图截取的X起点坐标
	 * @param sy
	 *            原图截取的Y起点坐标
	 * @param sw
	 *            原图截取的宽
	 * @param sh
	 *            原图截取的高
	 */
	public static void drawBitmapRect(Canvas canvas, Bitmap bitmap, int dx,
			int dy, int dw, int dh, int sx, int sy, int sw, int sh) {
		// Both rects are origin plus size, e.g. sx 10 and sw 50 give src left 10 and right 60; the
		// canvas scales that source region to fill the destination rect.
		Rect src = new Rect(); // 截取bmp的区域
		Rect des = new Rect(); // 画到Canvas的Bmp的Region
		src.left = sx;
		src.top = sy;
		src.right = sx + sw;
		src.bottom = sy + sh;
		des.left = dx;
		des.top = dy;
		des.right = dx + dw;
		des.bottom = dy + dh;
		canvas.drawBitmap(bitmap, src, des, null);
	}

	public static void drawBitmapAt(Canvas canvas, Bitmap bitmap, float x,
			float y, Paint mPaint) {
		// Skips null or recycled bitmaps, since Canvas throws when asked to draw a recycled one.
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, x, y, mPaint);
		}
	}
}
