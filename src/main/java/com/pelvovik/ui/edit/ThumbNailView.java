/*
 * Shows a strip of repeated thumbnails whose width follows a media item's duration. setMediaObject
 * stores the item and decodes its file on a background thread, then posts the bitmap back to the
 * main thread. contentWidth turns the duration into pixels, using the timeline duration for
 * picture-in-picture. onMeasure uses that width unless the parent fixes the width, and onDraw
 * tiles the bitmap's center square across it, one THUMB_WIDTH cell at a time.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.pelvovik.utils.EditValueUtils;
import com.alvaza.models.MediaObject;

/**
 * 图片时长的缩略图条：图片按时长平铺，每 THUMB_WIDTH 像素代表 ITEM_TIME 秒
 */
public class ThumbNailView extends View {
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaObject mMediaObject;
    private boolean mIsPip;
    private Bitmap mBitmap;

    public ThumbNailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param isPip 是否画中画(画中画的时长为时间线上的时长)
     */
    public void setMediaObject(boolean isPip, MediaObject mediaObject) {
        mMediaObject = mediaObject;
        mIsPip = isPip;
        final String path = mediaObject != null ? mediaObject.getMediaPath() : null;
        if (path != null) {
            new Thread(() -> {
                Bitmap bitmap = decode(path, EditValueUtils.THUMB_WIDTH);
                mHandler.post(() -> {
                    // A decode that finishes after a later setMediaObject call is dropped, so an
                    // older file cannot replace the current thumbnail.
                    if (mMediaObject != mediaObject) {
                        return;
                    }
                    mBitmap = bitmap;
                    fresh();
                });
            }).start();
        }
        fresh();
    }

    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The first pass reads only the size. The sample size then doubles while both sides would
        // still reach the target: for example, a 4000x3000 image with a target of 500 gets 4 and
        // decodes as 1000x750.
        while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 时长改变后刷新
     */
    public void fresh() {
        requestLayout();
        invalidate();
    }

    private int contentWidth() {
        if (mMediaObject == null || EditValueUtils.ITEM_TIME <= 0) {
            return 0;
        }
        float duration = mIsPip ? mMediaObject.getLineDuration() : mMediaObject.getDuration();
        // The duration is divided by the seconds per cell and multiplied by the cell width, then
        // rounded up so a partial cell still gets room.
        return (int) Math.ceil(duration / EditValueUtils.ITEM_TIME * EditValueUtils.THUMB_WIDTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = contentWidth();
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // An exact width from the parent wins, and with no content the default measuring is used;
        // under AT_MOST, the content width is capped at the limit.
        if (mode == MeasureSpec.EXACTLY || width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int w = mode == MeasureSpec.AT_MOST ? Math.min(width, MeasureSpec.getSize(widthMeasureSpec)) : width;
            setMeasuredDimension(w, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        int h = getHeight();
        int w = EditValueUtils.THUMB_WIDTH;
        // Tiles up to the smaller of the content width and the real width; the clip cuts the last
        // cell where the content ends partway through it.
        int total = Math.min(contentWidth(), getWidth());
        // 取图片中间的正方形
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        mSrc.set((mBitmap.getWidth() - side) / 2, (mBitmap.getHeight() - side) / 2,
                (mBitmap.getWidth() + side) / 2, (mBitmap.getHeight() + side) / 2);
        for (int x = 0; x < total; x += w) {
            mDst.set(x, 0, x + w, h);
            canvas.save();
            canvas.clipRect(0, 0, total, h);
            canvas.drawBitmap(mBitmap, mSrc, mDst, null);
            canvas.restore();
        }
    }
}
