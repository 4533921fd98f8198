/*
 * Animates an icon inside a rotating ring image with an optional fading circle pulsing around it,
 * reading images, radii, color and mode from the WaitView styleable. Handler message 1 clears an
 * offscreen bitmap, draws a frame through drawFrame, advances rotation and pulse state, and posts
 * itself again every 100 ms. onDraw only copies that bitmap and starts a tick when none is queued.
 * The step value picks what moves: 0 rotation, 1 pulse, 2 both. stopAnimation and detaching remove
 * the queued tick while the bitmaps stay allocated.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.com.evrevia.R;
import cn.com.evrevia.util.AppUtils;

public class XYPercentageArc extends View{
	private Paint paint = new Paint();
	private Canvas bufferCanvas = new Canvas();
	private Bitmap buffer;// 绘图缓冲区
	private Bitmap iconBitmap;// 图标图片
	private Bitmap ringBitmap;// 圆环图片
	/**
	 * Mode from attribute index 5: 0 rotates, 1 pulses, 2 does both; other values draw the icon
	 * only.
	 */
	private int step = 0;
	private int centerX;
	private int centerY;
	private int radius;
	/**
	 * Pulse growth beyond half the icon width, rising by radiusStep per tick from 0 toward
	 * targetRadius.
	 */
	private int circleRadius;
	/**
	 * Radius where the current pulse has faded out: startRadius, then endRadius, then 0 during the
	 * pause.
	 */
	private int targetRadius;
	private int startRadius;
	private int endRadius;
	private int circleColor = 0xffc2c1c0;
	/**
	 * Pulse opacity, 255 at radius 0 and falling linearly to 0 at targetRadius.
	 */
	private int alpha = 255;
	private int viewWidth;
	private int viewHeight;
	private int iconLeft;
	private int iconTop;
	private int ringLeft;
	private int ringTop;
	private int strokeWidth;// 画笔宽度
	private int rotateSpeed;
	private float rotation;// 圆环旋转角度
	private boolean stopped = false;
	private boolean resetPending = false;// 是否需要重置
	private int ringWidth;
	private int ringHeight;
	private int iconWidth;
	private int iconHeight;
	private int radiusStep;
	/**
	 * Finished pulses, counting 0 to 1 to 2 and back to 0 when the pause starts.
	 */
	private int cycleCount = 0;
	private int backgroundColor = 0xffffffff;
	private int resetDelay;
	public XYPercentageArc(Context context) {
		super(context);
		readAttributes(context.obtainStyledAttributes(null, R.styleable.WaitView));// 读取属性
		initialize();
	}
	public XYPercentageArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.WaitView);
		readAttributes(attributes);// 读取属性
		initialize();
	}

	public XYPercentageArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context.obtainStyledAttributes(attrs, R.styleable.WaitView, defStyle, 0));// 读取属性
		initialize();
	}

	/**
	 * 读取属性
	 * 
	 * @param attributes
	 */
	private void readAttributes(TypedArray attributes) {
		// 读取属性
		Drawable iconDrawable = attributes.getDrawable(0);
		Drawable ringDrawable = attributes.getDrawable(1);
		// Pixel dimensions are truncated; a missing or zero attribute falls back to the defaults
		// below.
		startRadius = (int) attributes.getDimension(2, 0);
		endRadius = (int) attributes.getDimension(3, 0);
		circleColor = attributes.getColor(4, circleColor);
		step = attributes.getInt(5, 0);
		if (iconDrawable != null) {
			// The drawable must be a BitmapDrawable, or this cast fails.
			iconBitmap = (Bitmap) ((BitmapDrawable) iconDrawable).getBitmap();
		} else {
			iconBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.hux);
		}
		if (ringDrawable != null) {
			ringBitmap = (Bitmap) ((BitmapDrawable) ringDrawable).getBitmap();
		} else {
			ringBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.hux_ring);
		}
		if (startRadius == 0) {
			startRadius = AppUtils.dipToPx(getContext(), 25);
		}
		if (endRadius == 0) {
			endRadius = AppUtils.dipToPx(getContext(), 45);
		}
		// Recycled here, so callers must not reuse the TypedArray.
		attributes.recycle();
	}
	private void initialize() {
		iconWidth = iconBitmap.getWidth();
		iconHeight = iconBitmap.getHeight();
		ringWidth = ringBitmap.getWidth();
		ringHeight = ringBitmap.getHeight();
		strokeWidth = AppUtils.dipToPx(getContext(), 2);
		// Covers the largest circle, target plus half the icon width; endRadius 90 px with a 60 px
		// icon gives 120, so measuring asks for 240 px plus padding.
		radius =  (Math.max(startRadius, endRadius) + iconWidth / 2);
		circleRadius = 0;
		targetRadius = startRadius;
		rotateSpeed = AppUtils.dipToPx(getContext(), 1.8f);
		radiusStep = AppUtils.dipToPx(getContext(), 0.7f);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}
	//设置中间的图标
	public void setIcon(Bitmap bitmap) {
		// Sizes and offsets measured from the previous bitmap are kept as they were.
		this.iconBitmap = bitmap;
	}
	//设置圆环图片
	public void setRingBitmap(Bitmap bitmap) {
		this.ringBitmap = bitmap;
	}
	@Override
	public void setBackgroundColor(int color) {
		// Only stores the color; the superclass is not called, so the view background is
		// unchanged.
		this.backgroundColor = color;
	}
	public void setStep(int step) {this.step = step;}
	public int getIconWidth() {
		// Returns the ring bitmap's width, or 0 when no ring bitmap is set.
		return ringBitmap != null ? ringBitmap.getWidth() : 0;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (this.buffer != null && !this.buffer.isRecycled()) {
			this.buffer.recycle();
			this.buffer = null;
		}
		this.buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		this.viewWidth = w;
		this.viewHeight = h;
		// One ring-sized box holds both icon and ring, centered horizontally and vertically on y =
		// radius, matching the circle center.
		this.iconLeft = (viewWidth - ringWidth) / 2;
		this.iconTop = radius - ringHeight / 2;
		this.ringLeft = iconLeft;
		this.ringTop = iconTop;
		this.centerX = viewWidth / 2;
		this.centerY = radius;
		bufferCanvas.setBitmap(buffer);
		// Step -1 skips both animated branches, so the first frame shows only the icon.
		drawFrame(bufferCanvas, -1);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if (this.buffer != null) {
				canvas.drawBitmap(this.buffer, 0.0F, 0.0F, this.paint);
			}
		}
		// A draw queues an immediate tick only when none is pending.
		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessage(1);
		}
	}
	//画每一帧的图形
	public void drawFrame(Canvas canvas, int step) {
		if (this.iconBitmap != null && this.ringBitmap != null) {
				if (step == 1 || step == 2) {
					// Drawn before the icon and ring so they cover it; alpha returns to 255 so the
					// ring stays opaque on the shared paint.
					paint.setARGB(alpha, Color.red(circleColor),
							Color.green(circleColor), Color.blue(circleColor));
					canvas.drawCircle(centerX, centerY, circleRadius + iconWidth / 2, paint);
					paint.setAlpha(255);
				}
				ViewUtils.drawBitmapRect(bufferCanvas, iconBitmap, iconLeft,iconTop, ringWidth, ringHeight, 0, 0,
						iconBitmap.getWidth(), iconBitmap.getHeight());
				if (step == 0 || step == 2) {
					canvas.save();
					// The ring turns about its own box center; restore undoes the rotation for the
					// next frame.
					canvas.rotate(rotation, ringLeft + ringWidth / 2, ringTop + ringHeight / 2);
					ViewUtils.drawBitmapAt(bufferCanvas, ringBitmap, ringLeft, ringTop, paint);
					canvas.restore();
				}
			// 请求重绘
			invalidate();
		}
	}
	//用于不断刷新
	public void advance(int step) {
		if (step == 0 || step == 2) {// 旋转
			rotation += rotateSpeed;
			// Resetting to 0 keeps the angle between 0 and 360.
			if (rotation >= 360) {
				rotation = 0;
			}
		}
		if (step == 1 || step == 2) {
			if (!resetPending) {// 非重置状态
				// The next target is chosen only after the pulse has reached its target and faded
				// fully: startRadius first, endRadius second, then target 0 and a 2000 ms pause
				// ended by message 2.
				if (circleRadius >= targetRadius && alpha <= 0) {
					circleRadius = 0;
					cycleCount++;
					// 第一次、第三次
					if (cycleCount == 0 || cycleCount == 2) {
						targetRadius = startRadius;
						if (cycleCount == 2) {// 第三次开始重置
							resetPending = true;
							targetRadius = 0;
							cycleCount = 0;
							resetDelay = 2000;
							// 2s后重置
							handler.sendEmptyMessageDelayed(2, resetDelay);
						}
					} else if (cycleCount == 1) {
						targetRadius = endRadius;
					}
				}
				circleRadius += radiusStep;
				// E.g. targetRadius 100 and circleRadius 40 give 2.55 * 60 = 153; beyond the
				// target the max clamps alpha to 0.
				alpha = (int) ((255f / targetRadius) * Math.max(targetRadius - circleRadius, 0));
			}
		}
	}
	/**
	 * Uses the constructing thread's looper; message 1 is a frame tick and message 2 ends the
	 * pause.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Erasing first stops old circles and ring angles from piling up in the buffer.
				buffer.eraseColor(Color.TRANSPARENT);
				drawFrame(bufferCanvas, step);
				advance(step);
				// 发下一次更新消息
				handler.removeMessages(1);
				if (!stopped) {
					// Ticks run 100 ms apart; an onDraw caused by this frame sees the message
					// queued and adds none.
					handler.sendEmptyMessageDelayed(1, 100);
				}
				break;
			case 2:
				// Clears the pause so the next pulse grows from 0 toward startRadius.
				targetRadius = startRadius;
				resetPending = false;
				break;
			}
		}
	};
	/**
	 * EXACTLY keeps the given size; otherwise the circle diameter plus horizontal padding is used,
	 * capped under AT_MOST.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = this.radius * 2 + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = this.radius * 2 + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	/**
	 * 调用stopAnimation()时,移除消息队列中的handler消息
	 */
	public void stopAnimation() {
		// Only the queued tick is removed; stopped stays false, and a later onDraw posts a fresh
		// tick because it checks only for a pending message.
		handler.removeMessages(1);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The tick is removed but the bitmaps are kept, so drawing can start the loop again.
		stopAnimation();
	}
}
