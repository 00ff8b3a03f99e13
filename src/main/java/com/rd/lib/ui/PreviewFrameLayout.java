package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that keeps a width/height ratio: it takes the largest size of that ratio that fits
 * the space it is given, padding included.
 */
public class PreviewFrameLayout extends FrameLayout {
    private double aspectRatio = 4.0 / 3.0;

    public PreviewFrameLayout(Context context) {
        super(context);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width divided by height; a ratio that is not above 0 is refused.
     */
    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0) {
            throw new IllegalArgumentException("aspect ratio must be above 0: " + ratio);
        }
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int previewWidth = MeasureSpec.getSize(widthSpec);
        int previewHeight = MeasureSpec.getSize(heightSpec);

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        // Resizes the content, the padding stays as it is
        previewWidth -= hPadding;
        previewHeight -= vPadding;
        if (previewWidth > 0 && previewHeight > 0) {
            if (previewWidth > previewHeight * aspectRatio) {
                previewWidth = (int) (previewHeight * aspectRatio + .5);
            } else {
                previewHeight = (int) (previewWidth / aspectRatio + .5);
            }
        }
        previewWidth += hPadding;
        previewHeight += vPadding;

        super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
    }
}
