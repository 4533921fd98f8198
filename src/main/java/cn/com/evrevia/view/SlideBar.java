/*
 * Draws a vertical index strip of letters, with a background image marking one row, and turns
 * drags over it into row selections. The view's height is split into equal rows, one per entry of
 * letters. A touch's y position picks the row, which is reported to the listener, shown in an
 * optional tip TextView and highlighted, while the other letters switch to a darker grey. Outside
 * code moves the highlight with setSelect only while the strip is untouched. A selection made
 * during a touch is kept in pendingIndex and applied by reset when the finger lifts or the gesture
 * is cancelled.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.util.ArrayUtils;
import cn.com.evrevia.util.AppUtils;

/**
 * 索引的侧边滚动条
 * 
 */
public class SlideBar extends View {
    /**
     * 滑动索引字母数据
     */
    public String[] letters = { "★", "#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z" };

    /** 滚动条画笔 */
    private Paint textPaint;

    /** 高亮背景画笔 */
    private Paint highlightPaint;

    /** 当前索引下标 */
    private int currentIndex = 0;

    /** 索引数据 */
    private int pendingIndex = 0;

    /** 滚动条显示空闲字符颜色 */
    private String textColor = "#c6c6c6";

    /** 显示当前字母的提示控件 */
    private TextView tipView;

    /**
     * 监听器
     */
    private OnTouchingLetterChangedListener listener;

    /** 点击按下显示的字母背景图片 */
    private Bitmap highlightBitmap;

    /** 是否空闲（未被触摸） */
    private boolean idle = true;

    public SlideBar(final Context context) {
        super(context);
        init();
    }

    public SlideBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideBar(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 设置显示当前字母的提示控件
     */
    public void setTextView(final TextView mTextDialog) {
        // The tip view gets the letter and is made VISIBLE when a drag changes rows, and reset
        // sets it INVISIBLE.
        this.tipView = mTextDialog;
    }

    /**
     * 设置滚动条显示的字符串
     */
    public void setListText(final String[] list) {
        // The new array is not redrawn here; it takes effect from the next draw or touch. It must
        // not be empty, because onDraw divides the height by its length.
        this.letters = list;
    }

    /**
     * 初始化
     */
    private void init() {
        textPaint = new Paint();
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The highlight image is decoded once here and reused by every draw.
        highlightBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.alphabet_indexer_text_highlight_bg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // This is integer division. A 560 px tall view with the 28 default entries gets 20 px
        // rows, and any remainder is left unused at the bottom.
        int singleHeight = height / letters.length;
        float xPos = 0;
        float yPos = 0;
        // Centres the highlight image horizontally and on the middle of the current row, using
        // integer pixel arithmetic.
        xPos = width / 2 - highlightBitmap.getWidth() / 2;
        yPos = currentIndex * singleHeight + singleHeight / 2
                - highlightBitmap.getHeight() / 2;

        // 滚动条显示
        canvas.drawBitmap(highlightBitmap, xPos, yPos, highlightPaint);

        // textPaint is reset at the end of each pass and fully set up again at the start, so the
        // white, larger, fake-bold settings of the current row never carry over to the next
        // letter.
        for (int i = 0; i < letters.length; i++) {
            // 进行高亮显示的部分
            textPaint.setColor(Color.parseColor(textColor));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(AppUtils.dipToPx(getContext(), 11.0F));
            if (i == currentIndex) {
                textPaint.setColor(Color.parseColor("#ffffff"));
                textPaint.setFakeBoldText(true);
                textPaint.setTextSize(AppUtils.dipToPx(getContext(), 12.0F));
            }
            xPos = width / 2 - textPaint.measureText(letters[i]) / 2;
            // The baseline sits singleHeight/3.5 above the bottom of the row. With 20 px rows that
            // is 20 - 5.71 = 14.29 px below the row top.
            yPos = singleHeight * i + (singleHeight - singleHeight / 3.5f);
            canvas.drawText(letters[i], xPos, yPos, textPaint);
            textPaint.reset();
        }
    }

    /**
     * 重绘字母索引
     */
    public void reset() {
        // The idle check makes repeated UP or CANCEL events do nothing after the first one.
        if (!idle) {
            idle = true;
            textColor = "#c6c6c6";
            // The highlight returns to whatever setSelect last stored, not to the row the finger
            // left; before any setSelect call that value is 0.
            this.currentIndex = pendingIndex;
            invalidate();
            if (tipView != null)
                tipView.setVisibility(INVISIBLE);
        }
    }

    /**
     * set the indexer title.
     */
    public void setSelect(final char letter) {
        String indexStr = String.valueOf(letter);
        // The lookup result is kept in pendingIndex even while the strip is touched, so reset can
        // apply it later. The immediate redraw happens only for a found index that differs from
        // the current one while the strip is idle.
        pendingIndex = ArrayUtils.indexOf(letters, indexStr);
        if (pendingIndex != -1 && pendingIndex != this.currentIndex && idle) {
            this.currentIndex = pendingIndex;
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = this.currentIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Maps y to a row by proportion. At height 560 with 28 entries, y = 300 gives 300/560*28 =
        // 15, the entry "N". Positions below the view give indexes at or past the length and are
        // ignored. A small negative y truncates toward zero and selects row 0.
        final int index = (int) (y / getHeight() * letters.length);

        switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            reset();
            break;

        default:
            // Every action but UP and CANCEL, including DOWN and MOVE, marks the bar as touched.
            idle = false;
            // Only a change of row acts, so moving within one row, or pressing on the row already
            // highlighted, fires nothing.
            if (oldChoose != index) {
                if (listener != null && index >= 0 && index < letters.length) {
                    listener.onTouchingLetterChanged(letters[index], index);
                }
                if (tipView != null && index >= 0 && index < letters.length) {
                    tipView.setText(letters[index]);
                    tipView.setVisibility(VISIBLE);
                }
                if (index >= 0 && index < letters.length) {
                    this.currentIndex = index;
                    textColor = "#595959";
                    invalidate();
                }
            }
            break;
        }
        return true;
    }

    /**
     * 添加监听器
     */
    public void setOnTouchingLetterChangedListener(
            final OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    /**
     * 事件监听接口
     *
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * 手指按下某个索引
         */
        void onTouchingLetterChanged(String s, int index);
    }

}
