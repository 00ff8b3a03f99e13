/*
 * FrameLayout that, when given a positive width-to-height ratio, rewrites the incoming measure
 * specs into exact sizes of that ratio before normal measuring. Padding is excluded from the ratio
 * and added back afterwards.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 按指定宽高比显示的预览容器：在父容器给出的区域内取最大的该比例矩形；比例小于等于0时与普通 FrameLayout 相同
 */
public class PreviewFrameLayout extends FrameLayout {

    /**
     * Zero or negative means no ratio is enforced.
     */
    private double mAspectRatio = 0;

    public PreviewFrameLayout(Context context) {
        super(context);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param ratio 宽/高
     */
    public void setAspectRatio(double ratio) {
        // NaN and infinite ratios fall back to 0, which turns the constraint off instead of
        // producing invalid sizes.
        if (Double.isNaN(ratio) || Double.isInfinite(ratio)) {
            ratio = 0;
        }
        // A layout pass is requested only when the value actually changes.
        if (mAspectRatio != ratio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int hPadding = getPaddingLeft() + getPaddingRight();
            int vPadding = getPaddingTop() + getPaddingBottom();
            int contentW = width - hPadding;
            int contentH = height - vPadding;
            // A side counts as known only when its spec is not UNSPECIFIED and leaves positive
            // space after padding. If neither side is known, the specs pass through unchanged.
            boolean widthKnown = widthMode != MeasureSpec.UNSPECIFIED && contentW > 0;
            boolean heightKnown = heightMode != MeasureSpec.UNSPECIFIED && contentH > 0;
            if (widthKnown || heightKnown) {
                // This keeps whichever side fits. For example, with 1080 by 1920 available and
                // ratio 0.75, 1080 is less than 1920*0.75=1440, so the height becomes
                // round(1080/0.75)=1440 and the result is 1080 by 1440.
                if (widthKnown && (!heightKnown || contentW < contentH * mAspectRatio)) {
                    contentH = (int) Math.round(contentW / mAspectRatio);
                } else {
                    contentW = (int) Math.round(contentH * mAspectRatio);
                }
                // Both specs become EXACTLY, so the children are measured inside the ratio box
                // plus padding.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(contentW + hPadding, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(contentH + vPadding, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
