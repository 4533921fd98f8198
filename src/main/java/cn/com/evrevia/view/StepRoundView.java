/*
 * Works out the size of a horizontal row of equal step circles, one per string in the step list,
 * separated by a fixed gap. The three-argument constructor turns the default sizes into pixels.
 * Measurement then combines the list size, the circle size, the gap and the padding. With no steps
 * set, the wrapped size is 0.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.com.evrevia.util.AppUtils;

import java.util.List;

/**
 *
 *         自定义导航设置流程画廊
 */
public class StepRoundView extends View {

    /** 圆圈尺寸大小 */
    private int stepSize = 20;
    /** 图标间距大小 */
    private int stepSpacing = 15;
    /** 圆圈文字与边框间距 */
    private int stepBorder = 10;
    /** 圈内数字大小 */
    private int baseSize;
    /** 步骤数字文字 */
    private List<String> stepStrings;

    public StepRoundView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        // baseSize must be computed before the next line, because stepSize adds it to the raw
        // default of 20. If dipToPx(14) returns 28, each circle is 48 px.
        baseSize = AppUtils.dipToPx(getContext(), 14.0F);
        stepSize = stepSize + baseSize;
        // These values replace the raw defaults of 15 and 10 outright rather than adding to them.
        stepSpacing = AppUtils.dipToPx(getContext(), 5.0F);
        stepBorder = AppUtils.dipToPx(getContext(), 2.0F);
    }

    public StepRoundView(final Context pContext) {
        // The one-argument constructor skips the dp conversion: the fields keep their raw
        // pixel defaults and baseSize stays 0.
        super(pContext, null, 0);
    }

    public StepRoundView(final Context pContext, final AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    /**
     * 设置步骤标题集合信息
     */
    public void setSetpStringList(final List<String> stepStrings) {
        // Setting the list does not request a new layout, so it changes the view's size only at
        // the next measurement.
        this.stepStrings = stepStrings;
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

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                result = widthSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                // With n steps the requested width is n circles plus n-1 gaps plus padding, capped
                // by any AT_MOST limit. For example, 4 steps of 48 px with a 10 px gap give 4*48 +
                // 3*10 = 222 px. A null or empty list leaves the width at 0.
                if (stepStrings != null && stepStrings.size() > 0) {
                    // This local stepSize is the step count and shadows the field, which is why
                    // the circle size is read as this.stepSize.
                    int stepSize = stepStrings.size();
                    result = stepSize * this.stepSize
                            + (stepSize - 1) * stepSpacing + getPaddingLeft()
                            + getPaddingRight();
                    if (widthMode == MeasureSpec.AT_MOST) {
                        result = Math.min(result, widthSize);
                    }
                }
                break;
        }

        return result;
    }

    private int measureHeight(final int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                result = heightSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                // A null or empty list leaves the wrapped height at 0.
                if (stepStrings != null && stepStrings.size() > 0) {
                    int stepSize = stepStrings.size();
                    // Height is one circle tall plus padding, whatever the step count.
                    result = this.stepSize + getPaddingTop()
                            + getPaddingBottom();
                    if (heightMode == MeasureSpec.AT_MOST) {
                        result = Math.min(result, heightSize);
                    }
                }
                break;
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
