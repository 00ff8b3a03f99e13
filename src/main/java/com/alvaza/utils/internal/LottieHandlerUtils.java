/*
 * Turns image files and media objects into bitmaps sized for Lottie image assets. A decode is
 * first downsampled with a sample size from MiscUtils.getInSampleSize toward a target computed by
 * scaleMediaSize. Media frames then go through getBmpByMedia, which applies the media's clip,
 * rotation, flip and an aspect crop, and getZoomBitmap finally scales the result toward the asset
 * or target size. Each step that yields a new Bitmap recycles the one it replaced, so inputs
 * passed down the chain must not be reused.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.rd.lottie.LottieImageAsset;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

public class LottieHandlerUtils {
    private static final String TAG = "LottieHandlerUtils";
    /**
     * Upper bound of 2340 pixels on the target side length when sizing a Lottie asset, applied on
     * top of the caller's maxWidth in scaleAsset.
     */
    private static final int SCALE_MEDIA_MAX_WH = 4 * 585;

    /**
     * A bounds-only pass reads the file's size without decoding pixels, then a real decode uses
     * the sample size. The target comes from the asset's declared size, not the file's: a
     * 4000x3000 file for an 800x600 asset with maxWidth 1000 targets 1000x750. Returns null when
     * both decoders fail or the decode throws.
     */
    static BitmapEx getBitmap(String asset, LottieImageAsset info, int maxWidth) {
        int sampleSize = 1;
        BitmapEx result = null;
        final BitmapExFactory.Options options = new BitmapExFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapExFactory.decodeFile(asset, options);

        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        if (outWidth > maxWidth || outHeight > maxWidth) {
            BaseVirtual.Size mediaSize = new BaseVirtual.Size(0, 0);
            scaleAsset(info, mediaSize, maxWidth);
            sampleSize = MiscUtils.getInSampleSize(outWidth, outHeight,
                    mediaSize.width, mediaSize.height);
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        try {
            result = BitmapExFactory.decodeFile(asset, options);
            if (result == null) {
                result = sysDecodeFile(asset, sampleSize);
                if (result == null) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getBitmap: " + asset);
        }
        return result;

    }

    /**
     * Same pipeline for a MediaObject: the crop aspect passed on is the asset's width over height,
     * so the frame is cropped to the asset's shape, then shrunk toward the asset's size if larger.
     * The intermediate Bitmap is recycled after its BitmapEx copy is made, even when the copy
     * throws and null is returned.
     */
    static BitmapEx getBitmapByMedia(MediaObject mediaObject,
                                     LottieImageAsset info, int maxWidth) {
        int sampleSize = 1;
        int outHeight = mediaObject.getHeight();
        int outWidth = mediaObject.getWidth();
        BaseVirtual.Size mediaSize = new BaseVirtual.Size(outWidth, outHeight);
        if (outWidth > maxWidth || outHeight > maxWidth) {
            scaleAsset(info, mediaSize, maxWidth);
            sampleSize = MiscUtils.getInSampleSize(outWidth, outHeight,
                    mediaSize.width, mediaSize.height);
        }
        Bitmap bmpByMedia = getBmpByMedia(mediaObject, sampleSize, outWidth, (info.getWidth() / (info.getHeight() * 1.0f)));
        if (bmpByMedia != null && !bmpByMedia.isRecycled()) {
            if (bmpByMedia.getWidth() > info.getWidth() || bmpByMedia.getHeight() > info.getHeight()) {
                bmpByMedia = getZoomBitmap(bmpByMedia, info.getWidth(), info.getHeight());
            }
            BitmapEx result = null;
            try {
                result = BitmapEx.createBitmap(bmpByMedia);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bmpByMedia.recycle();
            return result;
        }
        Log.w(TAG, "getBitmapByMedia: tmp is null , " + bmpByMedia);
        return null;
    }

    /**
     * Returns a plain Bitmap owned by the caller. A maxWidth of zero or less disables
     * downsampling; the crop aspect is the media's own, and the zoom target is the scaled size, or
     * the media's own size when no scaling was needed.
     */
    public static Bitmap getBitmapByMedia(MediaObject mediaObject, int maxWidth) {
        int sampleSize = 1;
        int outHeight = mediaObject.getHeight();
        int outWidth = mediaObject.getWidth();
        BaseVirtual.Size mediaSize = new BaseVirtual.Size(outWidth, outHeight);
        if (maxWidth > 0) {
            if (outWidth > maxWidth || outHeight > maxWidth) {
                scaleMediaSize(maxWidth, outWidth, outHeight, mediaSize);
                sampleSize = MiscUtils.getInSampleSize(outWidth, outHeight,
                        mediaSize.width, mediaSize.height);
            }
        }

        Bitmap tmp = getBmpByMedia(mediaObject, sampleSize, outWidth,
                mediaObject.getWidth() * 1.0f / mediaObject.getHeight());
        if (tmp == null) {
            return null;
        }
        if (tmp.getWidth() > mediaSize.width || tmp.getHeight() > mediaSize.height) {
            tmp = getZoomBitmap(tmp, mediaSize.width, mediaSize.height);
        }
        return tmp;
    }

    /**
     * Decodes the media (images with the sample size, videos through sysDecodeVideoFile without
     * one), maps its clip rect into the decoded bitmap's pixels, then rotates, flips and crops.
     * The decoded bitmap is recycled when the transform returned a different one.
     */
    private static Bitmap getBmpByMedia(MediaObject mediaObject, int sampleSize, int videoInFactWidth, float origanFilterAspect) {
        Bitmap bmp;
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            bmp = MiscUtils.sysDecodeImageFile(mediaObject.getMediaPath(),
                    sampleSize);
        } else {
            bmp = MiscUtils.sysDecodeVideoFile(mediaObject.getMediaPath());
        }
        if (null == bmp) {
            LogUtil.i(TAG, "getBmpByMedia: bmp is null , " + mediaObject.getMediaPath());
            return null;
        }
        Rect clipRect = null;
        RectF rectF = mediaObject.getClipRectF();
        if (rectF != null && !rectF.isEmpty()) {
            // Clip rects are in the media's full-width coordinates, and scale is decoded width
            // over that width: with media width 1920 decoded at 960, scale is 0.5 and clip
            // (100,100,500,400) becomes (50,50,250,200).
            float scale = 1.0f / (videoInFactWidth / (bmp.getWidth() + 0.0f));
            clipRect = scaleRect(rectF, scale);
        }
        Bitmap tmp = rotateBitmapClipByDegree(origanFilterAspect, bmp,
                mediaObject.getAngleInternal(),
                clipRect, mediaObject.getFlipType());
        if (bmp != tmp) {
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        return tmp;
    }

    /**
     * Scales uniformly by the larger of width/outWidth and height/outHeight. For 1000x500 into
     * 400x300, xS is 0.4 and yS 0.6, so the result is about 600x300: it covers the target and can
     * overshoot one side.
     */
    private static Bitmap getZoomBitmap(Bitmap source, int width, int height) {
        int outWidth = source.getWidth();
        int outHeight = source.getHeight();
        if (outWidth == width && outHeight == height) {
            return source;
        }
        float xS = (float) ((width + 0.0) / outWidth * 1.0);
        float yS = (float) ((height + 0.0) / outHeight * 1.0);
        float zoom = xS > yS ? xS : yS;
        Matrix matrixTemp = new Matrix();
        matrixTemp.postScale(zoom, zoom);
        Bitmap zoomed = Bitmap.createBitmap(source, 0, 0, outWidth, outHeight,
                matrixTemp, true);
        if (zoomed != source) {
            source.recycle();
        }
        return zoomed;
    }

    private static Bitmap rotateBitmapClipByDegree(float origanFilterAspect,
                                                   Bitmap source, int degree, Rect clipRect, FlipType flipType) {
        Bitmap rotated = source;
        try {
            // Rotation and then the flip are combined in one matrix, so only one new bitmap is
            // made for both.
            if (degree != 0 || (flipType != null && flipType != FlipType.FLIP_TYPE_NONE)) {
                Matrix matrixTemp = new Matrix();
                if (degree != 0) {
                    matrixTemp.postRotate(degree);
                }

                if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    matrixTemp.postScale(-1f, -1f);
                    matrixTemp.postTranslate(source.getWidth(), source.getHeight());
                } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                    matrixTemp.postScale(1f, -1f);
                    matrixTemp.postTranslate(0f, source.getHeight());
                } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                    matrixTemp.postScale(-1f, 1f);
                    matrixTemp.postTranslate(source.getWidth(), 0f);
                }
                Bitmap transformed = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                        source.getHeight(), matrixTemp, true);

                if (transformed != source) {
                    if (!source.isRecycled()) {
                        source.recycle();
                    }
                }
                rotated = transformed;
            }
            // The clip is taken after rotation, so its coordinates refer to the rotated bitmap.
            // Left and top are clamped to 0 and the size to the bitmap's edges: clip
            // (700,500,900,700) on 800x600 gives a 100x100 crop at (700,500). An empty result
            // leaves the bitmap uncropped.
            if (clipRect != null && !clipRect.isEmpty()) {
                int x = clipRect.left;
                int y = clipRect.top;
                x = Math.max(0, x);
                y = Math.max(0, y);
                int width = Math.min(rotated.getWidth() - x, clipRect.width());
                int height = Math.min(clipRect.height(), rotated.getHeight() - y);
                if (width > 0 && height > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(rotated, x, y, width,
                            height);
                    if (bitmap != rotated) {
                        rotated.recycle();
                    }
                    return bitmap;
                }
            } else {
                // Without a clip, the bitmap is cropped to origanFilterAspect via
                // MiscUtils.fixClipRect; the exact float comparison skips the crop only when the
                // ratios match exactly.
                int beforeWidth = rotated.getWidth();
                int beforeHeight = rotated.getHeight();
                float res = (beforeWidth + 0.0f) / beforeHeight;
                if (origanFilterAspect == res) {
                    return rotated;
                }
                Rect rect = new Rect();
                MiscUtils.fixClipRect(origanFilterAspect,
                        beforeWidth, beforeHeight, rect);

                int x = rect.left;
                int y = rect.top;
                x = Math.max(0, x);
                y = Math.max(0, y);
                int width = Math.min(beforeWidth - x, rect.width());
                int height = Math.min(rect.height(), beforeHeight - y);
                if (width > 0 && height > 0) {
                    Bitmap bmp = Bitmap.createBitmap(rotated, x, y, width,
                            height);
                    if (bmp != rotated) {
                        rotated.recycle();
                    }
                    return bmp;
                }
            }
        } catch (OutOfMemoryError e) {
            // An out-of-memory error returns whatever bitmap the steps had reached, which may be
            // the source itself or the transformed copy without its crop.
            e.printStackTrace();
        }
        return rotated;
    }

    /**
     * A non-positive scale keeps the coordinates unchanged; either way the int casts truncate the
     * float edges toward zero.
     */
    private static Rect scaleRect(RectF rect, float scale) {
        if (scale > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, 0, 0);
            RectF newRect = new RectF();
            matrix.mapRect(newRect, rect);
            return new Rect((int) newRect.left,
                    (int) newRect.top, (int) newRect.right,
                    (int) newRect.bottom);
        } else {
            return new Rect((int) rect.left, (int) rect.top,
                    (int) rect.right, (int) rect.bottom);
        }
    }

    /**
     * Targets the asset's declared size, with the limit capped at SCALE_MEDIA_MAX_WH.
     */
    private static void scaleAsset(LottieImageAsset info, BaseVirtual.Size mediaSize, int size) {
        int outWidth = info.getWidth();
        int outHeight = info.getHeight();
        scaleMediaSize(Math.min(size, SCALE_MEDIA_MAX_WH), outWidth, outHeight, mediaSize);
    }

    /**
     * Fits the longer side to maxWidth keeping the aspect ratio: 1920x1080 with 1000 gives
     * 1000x562, and 1080x1920 gives 562x1000. A maxWidth of zero or less copies the input size
     * unchanged.
     */
    private static void scaleMediaSize(int maxWidth, int outWidth, int outHeight, BaseVirtual.Size mediaSize) {
        int size = maxWidth;
        int scaleWidth = outWidth;
        int scaleHeight = outHeight;
        if (size > 0) {
            float ratio = (outWidth + 0.0f) / outHeight;
            if (ratio >= 1) {
                scaleHeight = (int) (size / ratio);
                scaleWidth = size;
            } else {
                scaleHeight = size;
                scaleWidth = (int) (size * ratio);
            }
        }
        mediaSize.width = scaleWidth;
        mediaSize.height = scaleHeight;
    }

    /**
     * Converts the platform-decoded Bitmap to a BitmapEx and recycles the Bitmap; returns null
     * when either step yields nothing usable.
     */
    private static BitmapEx sysDecodeFile(String pathName, int sampleSize) {
        BitmapEx result = null;
        Bitmap bitmap = MiscUtils.sysDecodeImageFile(pathName, sampleSize);
        if (bitmap != null) {
            result = BitmapEx.createBitmap(bitmap);
            bitmap.recycle();
        }
        if (result != null && !result.isRecycled()) {
            return result;
        }
        return null;
    }
}
