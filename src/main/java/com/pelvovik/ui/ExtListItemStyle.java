/*
 * An overlay view that outlines its bounds with a rounded stroke, in main_orange while selected
 * and in the settable back color otherwise. setSelected, setBackColor and setRoundRadius each
 * trigger a redraw.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 列表项边框：选中时画一圈高亮描边，未选中时画背景色描边
 */
public class ExtListItemStyle extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    /**
     * Starts transparent, so an unselected item shows no border until a color is set.
     */
    private @ColorInt int mBackColor;
    private final @ColorInt int mCheckedColor;
    private float mRoundRadius;
    private final float mBorderWidth;

    public ExtListItemStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCheckedColor = ContextCompat.getColor(context, R.color.main_orange);
        mBackColor = ContextCompat.getColor(context, R.color.transparent);
        // The border is 2 dp wide; the corner radius defaults to 3 dp.
        mBorderWidth = CoreUtils.dip2px(context, 2f);
        mRoundRadius = CoreUtils.dip2px(context, 3f);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBackColor(@ColorInt int color) {
        mBackColor = color;
        invalidate();
    }

    public void setRoundRadius(float radius) {
        mRoundRadius = radius;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Redraws so the border color follows the new selection state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mBorderWidth / 2;
        // Inset by half the stroke width because a stroke straddles its path; this keeps the whole
        // border inside the view.
        mRectF.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(isSelected() ? mCheckedColor : mBackColor);
        canvas.drawRoundRect(mRectF, mRoundRadius, mRoundRadius, mPaint);
    }
}
