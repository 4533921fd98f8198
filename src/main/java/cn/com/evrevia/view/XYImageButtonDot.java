/*
 * Image button that draws a red circular badge holding a count near its top-right corner.
 * setMessage measures the count text and sets top and right padding to reserve room for the badge
 * even when the count is 0. onDraw draws the badge only for counts above 0, centering the number
 * on it.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

import cn.com.evrevia.util.AppUtils;

public class XYImageButtonDot extends ImageButton {

	private int dotX;
	private int dotY;
	private int dotSize;
	private Paint paint;
	private Rect textBounds;
	private int topPadding;
	private int messageCount;
	
	public XYImageButtonDot(Context context) {
		this(context, null);
	}

	public XYImageButtonDot(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XYImageButtonDot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
		// messageCount starts at 0, so it is moved off 0 first to make setMessage run the sizing.
		messageCount = -1;
		setMessage(0);
	}
	
	public void initPaint()
	{
		paint = new Paint();
		paint.setTextSize(AppUtils.dipToPx(getContext(), 8));
		textBounds = new Rect();
	}
	
	public void setMessage(int count)
	{
		if (count != messageCount)
		{
			messageCount = count;
			
			String text = String.valueOf(messageCount);
			paint.getTextBounds(text, 0, text.length(), textBounds);
			// Badge size is text height plus 5 dp, e.g. 8 px text and 10 px of gap give an 18 px
			// badge and 18 px top and right padding.
			topPadding = dotSize = textBounds.height() + AppUtils.dipToPx(getContext(), 5);	//给间距区域大一些
			setPadding(0, topPadding, dotSize , 0);
			
			invalidate();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (messageCount > 0)
		{
			paint.setColor(Color.RED);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.FILL);
			
			// The badge center sits just inside the reserved right padding, offset by half the 5
			// dp gap; dotY of dotSize / 2 keeps it within the top padding.
			dotX = getWidth() - getPaddingRight() + AppUtils.dipToPx(getContext(), 5) / 2;
			dotY = dotSize / 2;
			canvas.drawCircle(dotX, dotY, dotSize / 2, paint);
			
			paint.setColor(Color.WHITE);
			// Text is centered on the dot, horizontally by alignment and vertically by its bounds.
			paint.setTextAlign(Paint.Align.CENTER);
			// Subtracting exactCenterY moves the baseline down: bounds spanning -8 to 0 give -4,
			// so dotY 9 becomes baseline 13.
			canvas.drawText(String.valueOf(messageCount), dotX, dotY - textBounds.exactCenterY(), paint);
		}
	}
}
