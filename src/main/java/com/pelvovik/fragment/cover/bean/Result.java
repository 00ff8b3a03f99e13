/*
 * Pairs a Bitmap with a RectF named as a clip rectangle. Both are fixed at construction and
 * returned by getters, and toString prints both fields.
 */
package com.pelvovik.fragment.cover.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class Result {

    private Bitmap mBitmap;
    private RectF mClipRectF;

    public Result(Bitmap mBitmap, RectF mClipRectF) {
        this.mBitmap = mBitmap;
        this.mClipRectF = mClipRectF;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public RectF getClipRectF() {
        return mClipRectF;
    }

    @Override
    public String toString() {
        return "Result{" +
                "mBitmap=" + mBitmap +
                ", mClipRectF=" + mClipRectF +
                '}';
    }
}
