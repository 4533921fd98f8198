/*
 * Shows a scratch-off card. The drawable from the view's styled attributes is copied into an
 * ARGB_4444 bitmap, and finger drags erase transparent strokes from that copy, so whatever is
 * drawn beneath the view shows through. The constructor reads the attributes first and then builds
 * the clearing paint with the stroke width it read. Touch events extend a Path, and each onDraw
 * erases that path from the copy before drawing the copy at the view's origin. A start listener is
 * told once, on the first drag made while touch is enabled and a listener is set.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.evrevia.R;
import cn.com.evrevia.util.AppUtils;

/**
 * 刮奖部件
 *
 */
public class ScratchHappyView extends View {

    /** 手指可否触摸 */
    private boolean touchEnabled = true;

    /** 已经开始 */
    private boolean started = false;

    /** 被刮层图片 */
    private Bitmap scratchBitmap;

    private Bitmap maskBitmap;

    /** 画笔工具 */
    private Paint paint;

    /** 画笔路径 */
    private Path path;

    /** 画布 */
    private Canvas canvas;

    /** 画笔宽度 */
    private int strokeWidth;

    /** 开始回调 */
    private OnScratchStartListener startListener;

    /**
     * Inflation fails with NullPointerException when attribute index 0 has no drawable, and with
     * ClassCastException when that drawable is not a BitmapDrawable.
     */
    public ScratchHappyView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.ScatchHappyView);
        try {
            initFromAttributes(array);
        } finally {
            array.recycle();
        }
        // This must follow initFromAttributes, because the paint takes strokeWidth, which is still
        // 0 until the attributes have been read.
        initPaint();
    }

    public ScratchHappyView(final Context context) {
        this(context, null);
    }

    public ScratchHappyView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        // CLEAR sets every covered pixel to fully transparent, so stroking the path on the bitmap
        // canvas removes the cover instead of painting over it, and the paint colour plays no
        // part.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        path = new Path();
    }

    /**
     * 初始化范围图片和属性
     */
    private void initFromAttributes(final TypedArray mArray) {
        BitmapDrawable drawable = (BitmapDrawable) mArray.getDrawable(0);
        if (drawable != null) {
            this.maskBitmap = drawable.getBitmap();
            // 设置画布
            scratchBitmap = Bitmap.createBitmap(maskBitmap.getWidth(),
                    maskBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            canvas = new Canvas(scratchBitmap);
            // The mask is copied into the mutable bitmap and is only read after this; the copy is
            // the one surface that strokes are cleared from.
            canvas.drawBitmap(maskBitmap, new Matrix(), null);
        } else {
            throw new NullPointerException("maskBitmap is null ！");
        }
        // The stroke width comes from attribute index 1, defaults to 10 dp converted to pixels,
        // and is truncated to whole pixels.
        this.strokeWidth = (int) mArray.getDimension(1,
                AppUtils.dipToPx(getContext(), 10.0F));
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(final int pWidthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
        // EXACTLY takes the parent's size. Otherwise the width is the mask width plus horizontal
        // padding, capped by any AT_MOST limit: a 300 px mask with 10 px padding on each side asks
        // for 320 px, and an AT_MOST limit of 280 gives 280.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                result = widthSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                result = maskBitmap.getWidth() + this.getPaddingLeft()
                        + this.getPaddingRight();
                if (widthMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, widthSize);
                }
                break;
        }

        return result;
    }

    private int measureHeight(final int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);

        // Follows the same rule as measureWidth, using the mask height and the vertical padding.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                result = heightSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                result = maskBitmap.getHeight() + this.getPaddingTop()
                        + this.getPaddingBottom();
                if (heightMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, heightSize);
                }
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The lock is the scratch bitmap itself, so other code synchronizing on that bitmap is
        // held off while strokes are cleared from it and it is drawn.
        synchronized (scratchBitmap) {
            // The whole path since the last touch-down is redrawn every frame; clearing pixels
            // that are already clear changes nothing. It is erased before the bitmap is shown, so
            // each stroke appears on the same draw.
            this.canvas.drawPath(path, paint);
            if (maskBitmap != null)// 画遮罩层
                canvas.drawBitmap(scratchBitmap, 0, 0, null);
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Coordinates are truncated to whole pixels before they reach the path.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下画笔起点
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:// 开始连线画线
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:// 结束离开屏幕
                touchUp(x, y);
                break;
            default:
                break;
        }
        // Returning true for every event, DOWN included, keeps MOVE and UP coming to this view for
        // the rest of the gesture.
        return true;
    }

    private void touchDown(final int x, final int y) {
        // Starting a fresh path leaves earlier strokes intact, because onDraw has already cleared
        // them from scratchBitmap. Only the current gesture has to be kept in the path.
        path.reset();
        path.moveTo(x, y);
    }

    private void touchMove(final int x, final int y) {
        if (touchEnabled) {
            // Once started is set, nothing in this class clears it, so the listener fires at most
            // once per view. Drags made while no listener is set do not use up that call.
            if (!started && startListener != null) {
                startListener.onScratchStart();
                started = true;
            }

            path.lineTo(x, y);
            // Invalidating schedules onDraw, which is where the lengthened path is actually erased
            // from the bitmap.
            invalidate();
        }
    }

    private void touchUp(final int x, final int y) {
    }

    /**
     * While disabled, drags neither extend the path nor trigger the start listener, but a DOWN
     * still resets the path.
     */
    public void setTouchEnabled(final boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * 设置开始刮奖回调
     */
    public void setOnStartScratchListener(
            final OnScratchStartListener startListener) {
        this.startListener = startListener;
    }

    public interface OnScratchStartListener {
        /**
         * 开始接口
         */
        void onScratchStart();
    }

}
