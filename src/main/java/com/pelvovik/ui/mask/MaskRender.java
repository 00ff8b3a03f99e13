/*
 * Acts as the base class for mask outline drawers on the preview. init turns the media area from
 * fractions of the preview into pixels. It builds mMatrix, which maps a keyframe center given as a
 * 0-1 fraction of the media into preview pixels with the media rotation applied, and mInvert,
 * which maps back. draw builds a rectangle of the keyframe size around the mapped center, rotates
 * the canvas and lets a subclass outline it in drawShape. offset, scale and rotate edit mKeyFrame
 * directly. init must come first: before it the matrices are identity and mShowRect is empty.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.ui.DragBorderLineView;
import com.alvaza.BaseVirtual.SizeF;
import com.alvaza.models.MaskObject;

/**
 * 蒙版的预览绘制：关键帧的中心、大小以媒体显示区域的比例(0~1)表示，
 * 这里换算到预览控件的像素，画出蒙版的轮廓，并把手势换算回关键帧
 */
public abstract class MaskRender {
    protected final Context mContext;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 媒体在预览控件中的区域(像素，未旋转)
     */
    protected final RectF mShowRect = new RectF();
    /**
     * 媒体的旋转角度
     */
    protected int mMediaAngle;
    /**
     * setKeyFrame stores a copy, but getKeyFrame returns this live object, so holders see later
     * gesture changes. The default is centered at half the media size.
     */
    protected MaskObject.KeyFrame mKeyFrame = newKeyFrame();
    protected DragBorderLineView mDragBorderLineView;
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInvert = new Matrix();

    public MaskRender(Context context) {
        mContext = context;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 1.5f);
        mPaint.setColor(ContextCompat.getColor(context, R.color.white));
    }

    private static MaskObject.KeyFrame newKeyFrame() {
        MaskObject.KeyFrame frame = new MaskObject.KeyFrame();
        frame.setCenter(0.5f, 0.5f);
        frame.setSize(0.5f, 0.5f);
        return frame;
    }

    /**
     * @param showRectF 媒体显示区域(相对预览的比例)
     * @param viewRect  预览控件区域(像素)
     * @param angle     媒体角度
     */
    public void init(RectF showRectF, RectF viewRect, int angle) {
        // Fractions become pixels. A showRectF of (0.1, 0, 0.9, 1) in a 1000x500 view at the
        // origin gives (100, 0, 900, 500).
        mShowRect.set(viewRect.left + showRectF.left * viewRect.width(), viewRect.top + showRectF.top * viewRect.height(),
                viewRect.left + showRectF.right * viewRect.width(), viewRect.top + showRectF.bottom * viewRect.height());
        mMediaAngle = angle;
        mMatrix.reset();
        // The order is: scale the fractions to pixels, move them to the media's corner, then
        // rotate by -angle around the media center. With the rect above, center (0.5, 0.5) maps to
        // (500, 250), which the rotation leaves in place.
        mMatrix.postScale(mShowRect.width(), mShowRect.height());
        mMatrix.postTranslate(mShowRect.left, mShowRect.top);
        mMatrix.postRotate(-angle, mShowRect.centerX(), mShowRect.centerY());
        // mInvert is what offset uses to turn a pixel center back into media fractions.
        mMatrix.invert(mInvert);
    }

    public void setDragBorderLineView(DragBorderLineView dragBorderLineView) {
        mDragBorderLineView = dragBorderLineView;
    }

    public MaskObject.KeyFrame getKeyFrame() {
        return mKeyFrame;
    }

    public void setKeyFrame(MaskObject.KeyFrame keyFrame) {
        // Null resets the mask to the default centered, half-size frame.
        mKeyFrame = keyFrame != null ? keyFrame.copy() : newKeyFrame();
    }

    /**
     * 中心点(像素)
     */
    protected PointF getCenterPx() {
        PointF c = mKeyFrame.getCenter();
        float[] pts = new float[]{c.x, c.y};
        mMatrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /**
     * 大小(像素)
     */
    protected float[] getSizePx() {
        SizeF size = mKeyFrame.getSize();
        // Size is measured against the unrotated media area, so a width of 0.5 on an 800 px wide
        // area is 400 px whatever the media angle.
        return new float[]{size.getWidth() * mShowRect.width(), size.getHeight() * mShowRect.height()};
    }

    public void draw(Canvas canvas) {
        PointF center = getCenterPx();
        float[] size = getSizePx();
        RectF rect = new RectF(center.x - size[0] / 2, center.y - size[1] / 2, center.x + size[0] / 2, center.y + size[1] / 2);
        canvas.save();
        // The canvas turns by the mask's own angle minus the media angle, so drawShape can always
        // outline an axis-aligned rect. save and restore keep the turn from leaking into later
        // drawing.
        canvas.rotate(-mMediaAngle + mKeyFrame.getAngle(), center.x, center.y);
        drawShape(canvas, rect, mPaint);
        canvas.restore();
    }

    /**
     * 画蒙版轮廓，rect 为未旋转时的区域(像素)，画布已按蒙版角度绕中心旋转
     */
    protected abstract void drawShape(Canvas canvas, RectF rect, Paint paint);

    /**
     * 平移(像素)
     */
    public void offset(float dx, float dy) {
        PointF center = getCenterPx();
        float[] pts = new float[]{center.x + dx, center.y + dy};
        // Snapping compares the moved center with the media center, both in pixels.
        float cx = mShowRect.centerX(), cy = mShowRect.centerY();
        // 中心靠近媒体中心时吸附，并显示参考线
        boolean attachX = Math.abs(pts[0] - cx) < 10, attachY = Math.abs(pts[1] - cy) < 10;
        if (attachX) pts[0] = cx;
        if (attachY) pts[1] = cy;
        if (mDragBorderLineView != null) {
            mDragBorderLineView.setShowLine(attachX, attachY);
        }
        // The pixel point goes back to media fractions, so the stored center does not depend on
        // the preview size.
        mInvert.mapPoints(pts);
        mKeyFrame.setCenter(pts[0], pts[1]);
    }

    /**
     * 缩放
     */
    public void scale(float scale) {
        SizeF size = mKeyFrame.getSize();
        // Each side is floored at 0.02 of the media on its own axis, so pinching never collapses
        // the mask. Near the floor, the width-to-height ratio can change.
        mKeyFrame.setSize(Math.max(0.02f, size.getWidth() * scale), Math.max(0.02f, size.getHeight() * scale));
    }

    /**
     * 旋转(度)
     */
    public void rotate(float degrees) {
        // Adding 360 before the modulo keeps the result between 0 and 360 for any step above -360.
        // For example, 350 + 20 gives 10, and 10 - 30 gives 340.
        mKeyFrame.setAngle((mKeyFrame.getAngle() + degrees + 360) % 360);
    }

    public void onTouchUp() {
        // This hides the guide lines that offset shows while snapping.
        if (mDragBorderLineView != null) {
            mDragBorderLineView.setShowLine(false, false);
        }
    }
}
