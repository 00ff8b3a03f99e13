/*
 * An ImageView that clips its content to rounded corners, can lay a bg_gray fill under the image,
 * covers the unfinished part of a download with transparent_black, and outlines itself when
 * checked. onDraw clips, then draws the fill, the image and the progress cover inside the clip,
 * then restores so the border is drawn unclipped on top.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 圆角图标：选中时描边，下载中时在图上画进度遮罩
 */
public class ExtRoundRectSimpleDraweeView extends AppCompatImageView {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    private final Path mClipPath = new Path();
    private final float mRadius;
    private final float mBorderWidth;
    private boolean mChecked = false;
    private boolean mIsBackground = false;
    private int mProgress = 0;

    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = CoreUtils.dip2px(context, 4f);
        mBorderWidth = CoreUtils.dip2px(context, 2f);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(ContextCompat.getColor(context, R.color.main_orange));
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.transparent_black));
        mBgPaint.setColor(ContextCompat.getColor(context, R.color.bg_gray));
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    /**
     * 是否在图片下面画一层灰色底
     */
    public void setBackground(boolean background) {
        mIsBackground = background;
        invalidate();
    }

    /**
     * 下载进度 0~100，0或100时不画遮罩
     */
    public void setProgress(int progress) {
        // Clamped to 0..100, so the cover's top edge stays within the view's height.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRectF.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
        // save and restore limit the rounded clip to the fill, the image and the cover.
        canvas.save();
        canvas.clipPath(mClipPath);
        if (mIsBackground) {
            // Drawn before super.onDraw so the image lies on top of it.
            canvas.drawRect(mRectF, mBgPaint);
        }
        super.onDraw(canvas);
        // The cover runs from progress percent of the height down to the bottom; e.g. 40 on a 100
        // px tall view covers y = 40 to 100.
        if (mProgress > 0 && mProgress < 100) {
            // 未下载的部分盖一层半透明
            canvas.drawRect(0, getHeight() * mProgress / 100f, getWidth(), getHeight(), mProgressPaint);
        }
        canvas.restore();
        // Drawn after restore so the rounded clip does not cut into the border.
        if (mChecked) {
            // Inset by half the stroke so the whole border stays inside the view.
            float half = mBorderWidth / 2;
            mRectF.set(half, half, getWidth() - half, getHeight() - half);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mBorderPaint);
        }
    }
}
