/*
 * Renders an avatar into a square bitmap whose side is radius. It draws either text over a rounded
 * background or a source bitmap scaled into a rounded mask. All drawing happens once, when the
 * constructor calls init(), which picks the path and stores the result for getBitmap(). The draw
 * callback paints nothing, so callers use the bitmap itself.
 */
package cn.com.evrevia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class LetterAvatarDrawable extends Drawable {

	private Paint paint = new Paint();
	// 要显示的文本
	private String text = "";
	// 文本大小
	private float textSize = 100.0F;
	/**
	 * Serves as the bitmap's width and height and also as its corner radius, not as half the side.
	 */
	private float radius = 100.0F;
	// 文本颜色
	private int textColor = -1;
	// 图片背景颜色
	private int backgroundColor = -6645094;

	private boolean hasOverlay = false;
	private Bitmap overlayBitmap;
	private Bitmap sourceBitmap;

	private Bitmap avatarBitmap;

	/**
	 * Text is set to null here, so init() takes the source-bitmap path. With a null bitmap,
	 * getBitmap() returns null.
	 */
	public LetterAvatarDrawable(Context context, Bitmap bitmap, int radius) {
		this.text = null;
		this.sourceBitmap = bitmap;
		this.radius = radius;
		init(context);
	}

	/**
	 * The paint is set up before either builder runs, because both draw with it.
	 */
	private void init(Context context) {
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		if(text != null) {
			avatarBitmap = createTextBitmap(text, (int) radius);
		} else if(sourceBitmap != null) {
			avatarBitmap = createRoundedBitmap(sourceBitmap);
		}
	}

	public Bitmap getBitmap() {
		return avatarBitmap;
	}

	/**
	 * 利用文字重绘图片
	 * 
	 * @param text
	 * @param radius
	 * @return
	 */
	private Bitmap createTextBitmap(String text, int radius) {
		// Empty text yields no bitmap, and so does a failed allocation (OutOfMemoryError).
		int textLen = text.length();
		if (textLen <= 0)
			return null;

		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			result = null;
		}
		if (result == null) {
			return null;
		} else {
			Canvas canvas = new Canvas(result);
			Rect rect = new Rect(0, 0, radius, radius);
			RectF rectF = new RectF(rect);
			paint.setColor(backgroundColor);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectF, radius, radius, paint);
			// SRC_IN keeps later drawing only where the rounded background already has pixels,
			// clipping it to that shape.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			paint.setColor(this.textColor);
			// Only the last two characters are drawn; for example "abcde" becomes "de".
			if (textLen >= 2) {
				text = text.substring(textLen - 2, textLen);
			}
			Rect textRect = new Rect();
			paint.getTextBounds(text, 0, text.length(), textRect);
			int textWidth = (int) paint.measureText(text);
			int textHeight = textRect.height();
			int x;
			// Centres the text horizontally. With radius 100 and a text 60 wide, x is 20; when the
			// text is wider, x goes negative so the overflow is split evenly.
			if (radius > textWidth)
				x = (radius - textWidth) / 2;
			else
				x = -((textWidth - radius) / 2);

			int y;
			// y is a baseline, so the text height is added. A text 40 high in a side of 100 gives
			// y = 30 + 40 = 70.
			if (radius > textHeight)
				y = (radius - textHeight) / 2 + textHeight;
			else
				y = -((textHeight - radius) / 2) + textHeight;

			canvas.drawText(text, x, y, paint);
			canvas.drawBitmap(overlayBitmap, new Rect(0, 0, overlayBitmap.getWidth(),
	                overlayBitmap.getHeight()), new Rect(0, 0, radius,
	                radius), null);
			overlayBitmap = null;
			paint = null;
			return result;
		}
	}

	/**
	 * The whole source is scaled into the radius-by-radius square, so a non-square source is
	 * stretched; the SRC_IN paint limits it to the rounded background.
	 */
	private Bitmap createRoundedBitmap(Bitmap bitmap) {
		int x = bitmap.getWidth();
		int y = bitmap.getHeight();
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap((int) radius, (int) radius, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			result = null;
		}
		if (result == null) {
			return null;
		} else {
			Canvas canvas = new Canvas(result);
			Rect rect = new Rect(0, 0, x, y);
			RectF rectF = new RectF(0, 0, radius, radius);
			paint.setColor(backgroundColor);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectF, radius, radius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			paint.setColor(this.textColor);
			canvas.drawBitmap(bitmap, rect, rectF, paint);
			paint = null;
			return result;
		}
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	/**
	 * Both intrinsic sizes report the square's side.
	 */
	@Override
	public int getIntrinsicWidth() {
		return (int) radius;
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) radius;
	}

}
