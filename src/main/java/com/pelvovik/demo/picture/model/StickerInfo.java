/*
 * Holds one sticker's bitmap and placement, plus the state of the touch gesture that moves it. The
 * center is stored as a fraction of the original width and height. getMatrix turns center, angle
 * and scale into a Matrix for a given display scale. Gesture fields (mode, last points, distance
 * vectors) are set from outside through setters and cleared by reset, which leaves placement
 * untouched. copy duplicates both groups.
 */
package com.pelvovik.demo.picture.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

public class StickerInfo {
    private Bitmap mStickerBitmap;
    private float mScale = 1, mCenterX = 0, mCenterY = 0, mAngle = 0;
    private boolean isFocus;

    /**
     * A new sticker starts horizontally centered, at a random height from 0 up to but not
     * including 1, at a quarter of full scale.
     */
    public StickerInfo(Bitmap bitmap, float width, float height) {
        this.mOriginalW = width;
        this.mOriginalH = height;
        mStickerBitmap = Bitmap.createBitmap(bitmap);
        mCenterX = 0.5f;
        mCenterY = (float) Math.random();
        mScale = 0.25f;
    }

    public StickerInfo copy() {
        // setCenter overwrites the constructor's random height. Each PointF is rebuilt because the
        // setters keep the reference they are given, so the copy shares no gesture points with
        // this sticker.
        StickerInfo newSticker = new StickerInfo(mStickerBitmap, mOriginalW, mOriginalH);
        newSticker.setScale(mScale);
        newSticker.setAngle(mAngle);
        newSticker.setCenter(mCenterX, mCenterY);
        newSticker.setFocus(isFocus);
        newSticker.setMode(mMode);
        newSticker.setLastSinglePoint(new PointF(mLastSinglePoint.x, mLastSinglePoint.y));
        newSticker.setLastDistanceVector(new PointF(mLastDistanceVector.x, mLastDistanceVector.y));
        newSticker.setDistanceVector(new PointF(mDistanceVector.x, mDistanceVector.y));
        newSticker.setLastDistance(mLastDistance);
        newSticker.setFirstPoint(new PointF(mFirstPoint.x, mFirstPoint.y));
        newSticker.setSecondPoint(new PointF(mSecondPoint.x, mSecondPoint.y));

        return newSticker;
    }

    public Bitmap getBitmap() {
        return mStickerBitmap;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    /**
     * Only gesture tracking is cleared. Bitmap, center, scale, angle and focus keep their values.
     */
    public void reset() {
        mLastSinglePoint.set(0, 0);
        mLastDistanceVector.set(0, 0);
        mDistanceVector.set(0, 0);
        mLastDistance = 0;
        this.mMode = MODE_NONE;
    }


    public static final int MODE_NONE = 0;//没有手势
    public static final int MODE_SINGLE = 1;//一个手指手势 拖动
    public static final int MODE_MULTIPLE = 2;//两个手指,旋转放大缩小
    private int mMode;//当前手势动作
    private PointF mLastSinglePoint = new PointF(), mLastDistanceVector = new PointF(), mDistanceVector = new PointF();
    /**
     * mOriginalW and mOriginalH are the reference size that getMatrix multiplies the fractional
     * center by.
     */
    private float mLastDistance, mOriginalW, mOriginalH;
    private PointF mFirstPoint = new PointF(), mSecondPoint = new PointF();

    public Bitmap getStickerBitmap() {
        return mStickerBitmap;
    }

    public void setStickerBitmap(Bitmap bitmap) {
        this.mStickerBitmap = bitmap;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public PointF getLastSinglePoint() {
        return mLastSinglePoint;
    }

    public void setLastSinglePoint(PointF pointF) {
        this.mLastSinglePoint = pointF;
    }

    public PointF getLastDistanceVector() {
        return mLastDistanceVector;
    }

    public void setLastDistanceVector(PointF pointF) {
        this.mLastDistanceVector = pointF;
    }

    public PointF getDistanceVector() {
        return mDistanceVector;
    }

    public void setDistanceVector(PointF pointF) {
        this.mDistanceVector = pointF;
    }

    public float getLastDistance() {
        return mLastDistance;
    }

    public void setLastDistance(float rotation) {
        this.mLastDistance = rotation;
    }

    public PointF getFirstPoint() {
        return mFirstPoint;
    }

    public void setFirstPoint(PointF firstPoint) {
        this.mFirstPoint = firstPoint;
    }

    public PointF getSecondPoint() {
        return mSecondPoint;
    }

    public void setSecondPoint(PointF secondPoint) {
        this.mSecondPoint = secondPoint;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float mScale) {
        this.mScale = mScale;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public void setCenter(float x, float y) {
        this.mCenterX = x;
        this.mCenterY = y;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float mAngle) {
        this.mAngle = mAngle;
    }


    public void setCenterX(float centerX) {
        this.mCenterX = centerX;
    }


    public void setCenterY(float centerY) {
        this.mCenterY = centerY;
    }

    /**
     * Steps apply in order: move the bitmap's middle to the origin, rotate by mAngle degrees,
     * scale by mScale times scale, then move to the center. Take a 200 by 100 bitmap, scale 2,
     * mScale 0.25, center (0.5, 0.4) and original size 1000 by 500. Its middle goes to (0,0), is
     * scaled by 0.5 and lands at (1000, 400).
     */
    public Matrix getMatrix(float scale) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-mStickerBitmap.getWidth() / 2f, -mStickerBitmap.getHeight() / 2f);
        matrix.postRotate(mAngle);
        matrix.postScale(mScale * scale, mScale * scale);
        matrix.postTranslate(mCenterX * mOriginalW * scale, mCenterY * mOriginalH * scale);
        return matrix;
    }


}
