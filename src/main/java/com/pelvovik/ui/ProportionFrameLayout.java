/*
 * Provides a FrameLayout whose height always follows from its width and a width-to-height ratio,
 * 1.6 by default. Changing the ratio starts a new layout pass.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 用于限定宽高比的FrameLayout
 */
public class ProportionFrameLayout extends FrameLayout {
    /**
     * 宽高比
     */
    private float proportion = 1.6f;

    public ProportionFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public ProportionFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width's size is used, not its mode; 1080 wide at 1.6 gives 675 high, and the
        // cast truncates, so 1080/1.7 = 635.29 becomes 635.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        //利用宽度和宽高比，计算需要设置的高度值（即 高 = 宽 / 宽高比）
        int h = (int) (w / proportion);

        //以精确模式设置宽高
        int childWidthSize = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childHeightSize = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        // Both sizes go to FrameLayout as exact, so the children are measured inside that box and
        // the layout reports it as its own size.
        super.onMeasure(childWidthSize, childHeightSize);
    }

    /**
     * 获取宽高比
     */
    public float getProportion() {
        return proportion;
    }

    /**
     * 设置宽高比
     *
     * @param proportion 宽高比
     */
    public void setProportion(float proportion) {
        this.proportion = proportion;
        // Triggers onMeasure again so the new ratio takes effect.
        requestLayout();
    }
}
