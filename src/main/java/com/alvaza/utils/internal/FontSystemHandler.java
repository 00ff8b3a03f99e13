/*
 * Serves font requests that arrive as global messages from the editor: creating font metrics,
 * rendering a text run into a bitmap, and sampling a text run's outline into point contours. Each
 * request is a byte array unpacked through ParcelEx. onHandleMessage dispatches on the sub-message
 * code and replies with marshalled bytes, or for rendering with the bitmap plus a bytes block. One
 * Paint, Canvas, Rect and set of Paths are shared across requests, which is why the entry point is
 * synchronized. Rendered bitmaps are kept in a byte-sized LruCache keyed by size and config.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.List;

public class FontSystemHandler implements
        EnhanceVideoEditor.GlobalMessageListener {
    private static final int GLOBAL_MSG_FONT_SYSEM = 2;

    /**
     * Sub-message codes that onHandleMessage receives as subMsg.
     */
    private static final int SUB_MSG_CREATE_FONT = 1;
    private static final int SUB_MSG_RENDER = 2;
    private static final int SUB_MSG_TEXT_POINTS = 3;
    /**
     * A shared pool of up to 500 PointF objects, reused while sampling outlines.
     */
    static Pools.SynchronizedPool<PointF> textPointsPool = new Pools.SynchronizedPool<>(
            500);
    /**
     * The cache budget in bytes; a single bitmap larger than this is never cached.
     */
    private static final int MAX_CACHE_SIZE = 196000;
    private final boolean mHarmonyOS = AlvaZaUtils.isHarmonyOS();
    private final Rect mTextBound = new Rect();
    private final SparseArray<FontContext> mFontContexts = new SparseArray<>();
    private final Canvas mFontRenderCanvas = new Canvas();
    private Paint mPaint;
    // 用于字幕轮廓边的绘制
    private Path mTextPath;
    // 用于字幕轮廓边的绘制
    private PathMeasure mTextPointsPathMeasure;

    // 字幕轮廓边的绘制，鸿蒙，需要轮廓的union
    private Path mUnionTextPath;

    /**
     * Entries are sized by byte count, so the cache holds at most MAX_CACHE_SIZE bytes of bitmaps.
     */
    private final LruCache<String, Bitmap> mFontRenderCache = new LruCache<String, Bitmap>(
            MAX_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            if (value != null && !value.isRecycled())
                return value.getByteCount();
            return 0;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key,
                                    Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // A bitmap is recycled whenever it leaves the cache, whether by eviction, replacement
            // or evictAll, so a cached bitmap handed out stays usable only until its entry is
            // removed.
            if (oldValue != null) {
                oldValue.recycle();
            }
        }
    };

    private void ensurePaint() {
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            mPaint.setColor(Color.WHITE);
        }
    }

    /**
     * Both paths are reset on each call so that one request's outline never carries into the next.
     */
    private void ensureTextPoints() {
        ensurePaint();
        if (mTextPath == null) {
            mTextPath = new Path();
        }
        mTextPath.reset();

        if (mTextPointsPathMeasure == null) {
            mTextPointsPathMeasure = new PathMeasure();
        }
        if (mHarmonyOS) {
            if (mUnionTextPath == null) {
                mUnionTextPath = new Path();
            }
            mUnionTextPath.reset();
        }
    }


    /**
     * The key is width_height_configOrdinal, so requests with the same size and config share one
     * bitmap. For example, 64x32 ARGB_8888 takes 8192 bytes and is cached, while 300x200 ARGB_8888
     * takes 240000 bytes, exceeds the limit and is allocated anew on every call.
     */
    private Bitmap ensureBitmap(int needWidth, int needHeight,
                                Bitmap.Config conf) {
        String key = String.format("%d_%d_%d", needWidth, needHeight, conf
                .ordinal());
        Bitmap bitmap = mFontRenderCache.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(needWidth, needHeight, conf);
            if (bitmap.getByteCount() <= MAX_CACHE_SIZE) {
                mFontRenderCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public int getWhat() {
        return GLOBAL_MSG_FONT_SYSEM;
    }

    /**
     * Non-byte[] payloads, unknown sub-codes and RuntimeExceptions all yield null, and the parcel
     * is recycled in finally on every path.
     */
    @Override
    public synchronized Object onHandleMessage(int subMsg, int arg2,
                                               Object obj) {
        ParcelEx parcelEx = ParcelEx.obtain();
        try {
            if (!(obj instanceof byte[]))
                return null;
            byte[] data = (byte[]) obj;
            ensurePaint();
            parcelEx.unmarshallAndReset(data, 0, data.length);
            if (subMsg == SUB_MSG_CREATE_FONT) {
                // 创建字体相关信息
                String nameFontFile = parcelEx.readString();
                float fontSize = parcelEx.readFloat();

                // The reply holds lineHeight and then fontAscender, both as floats.
                FontContext context = ensureFontContext(nameFontFile, fontSize);
                parcelEx.recycleAndObtain();
                parcelEx.writeFloat(context.lineHeight);
                parcelEx.writeFloat(context.fontAscender);

                return parcelEx.marshall();
            } else if (subMsg == SUB_MSG_RENDER) {
                return renderTextAndGetInfo(parcelEx);
            } else if (subMsg == SUB_MSG_TEXT_POINTS) {
                return getTextPoints(parcelEx);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();

        } finally {
            parcelEx.recycle();
        }
        return null;
    }

    /**
     * Fields are read in this order: font name, size, mask flag as an int (1 means mask), text,
     * max width. The sender must write them in the same order.
     */
    private Object renderTextAndGetInfo(ParcelEx parcelEx) {
        String fontName = parcelEx.readString();
        float fontSize = parcelEx.readFloat();

        final boolean needMask = parcelEx.readInt() == 1;
        final String text = parcelEx.readString();
        int maxWidth = parcelEx.readInt();
        if (text == null)
            return null;

        FontContext context = ensureFontContext(fontName, fontSize);
        mPaint.setTypeface(com.alvaza.CoreHelper
                .getTTFace(fontName));
        mPaint.setTextSize(fontSize);
        final float textWidth = mPaint.measureText(text);
        mTextBound.setEmpty();
        mPaint.getTextBounds(text, 0, text.length(), mTextBound);
        // Text starting with whitespace (ideographic space 12288 or ASCII space 32) can have empty
        // ink bounds, so the box is replaced by advance width times line height.
        if (text.charAt(0) == 12288 || text.charAt(0) == 32) {
            mTextBound.set(0, 0, (int) textWidth, (int) context.lineHeight);
        }
        if (mTextBound.width() <= 0 || mTextBound.height() <= 0) {
            return null;
        }

        parcelEx.recycleAndObtain();

        // Width is the larger of the advance and the ink width, clamped to maxWidth. For example,
        // advance 101.4 rounds to 101, and with ink 103 and maxWidth 100 the result is 100. Height
        // is the rounded line height.
        final int textureW = Math.min(maxWidth, Math.max(
                Math.round(textWidth), mTextBound.width()));
        final int textureH = Math.round(context.lineHeight);
        // Masks need only alpha, and ALPHA_8 uses a quarter of the memory of ARGB_8888.
        Bitmap.Config conf = needMask ? Bitmap.Config.ALPHA_8
                : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = ensureBitmap(textureW, textureH, conf);
        mFontRenderCanvas.setBitmap(bitmap);
        // The bitmap may be a cached one from an earlier request, so it is cleared before drawing.
        mFontRenderCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The offsets shift the ink box so its left edge sits at x 0 and the baseline lies at the
        // ascent depth.
        mFontRenderCanvas.drawText(text, -mTextBound.left,
                Math.abs(mTextBound.top), mPaint);
        // The reply holds texture width, texture height, and bound left, top, width and height as
        // ints, then the advance width as a float.
        parcelEx.writeInt(textureW);
        parcelEx.writeInt(textureH);

        parcelEx.writeInt(mTextBound.left);
        parcelEx.writeInt(mTextBound.top);
        parcelEx.writeInt(mTextBound.width());
        parcelEx.writeInt(mTextBound.height());
        parcelEx.writeFloat(textWidth);
        byte[] textFintInfo = parcelEx.marshall();
        return new Object[]{bitmap, textFintInfo};
    }

    /**
     * Measures metrics with the paint set to fontSize. For a custom typeface it takes the larger
     * of the default typeface's and the custom one's spacing and ascent; for example, a default
     * spacing of 28 and a custom spacing of 25 give 28. It leaves mPaint set to the requested
     * typeface and size.
     */
    private FontContext ensureFontContext(String fontName, float fontSize) {
        int hash = TextUtils.isEmpty(fontName) ? 1544803905 : fontName
                .hashCode();
        FontContext context = mFontContexts.get(hash);
        if (context == null) {
            context = new FontContext();
            context.fontSize = fontSize;
            Typeface tf = com.alvaza.CoreHelper
                    .getTTFace(fontName);
            mPaint.setTextSize(fontSize);
            do {
                if (tf != null && tf != Typeface.DEFAULT) {
                    mPaint.setTypeface(null);
                    context.lineHeight = mPaint.getFontSpacing();
                    context.fontAscender = Math.abs(mPaint.ascent());
                }
            } while (false);
            mPaint.setTypeface(tf);
            context.lineHeight = Math.max(context.lineHeight,
                    mPaint.getFontSpacing());
            context.fontAscender = Math.max(context.fontAscender,
                    Math.abs(mPaint.ascent()));
        }
        return context;
    }

    /**
     * Reads the same fields as rendering, without maxWidth, and returns null unless text is
     * present and the mask flag is 1.
     */
    private Object getTextPoints(ParcelEx parcelEx) {
        String fontName = parcelEx.readString();
        float fontSize = parcelEx.readFloat();

        final boolean needMask = parcelEx.readInt() == 1;
        final String text = parcelEx.readString();
        if (text == null || !needMask)
            return null;
        ensureTextPoints();
        mPaint.setTypeface(com.alvaza.CoreHelper
                .getTTFace(fontName));
        mPaint.setTextSize(fontSize);
        mTextBound.setEmpty();
        mPaint.getTextBounds(text, 0, text.length(), mTextBound);

        // Uses the same origin offset as rendering, so the sampled points line up with the
        // texture.
        mPaint.getTextPath(text, 0, text.length(), -mTextBound.left,
                Math.abs(mTextBound.top), mTextPath);

        boolean textNotExist = mTextPath.isEmpty();
        if (!textNotExist) {
            // Overlapping contours are merged with Path.op, which is available from API 19, and
            // only on HarmonyOS.
            if (Build.VERSION.SDK_INT < 19 || !mHarmonyOS) {
                mTextPointsPathMeasure.setPath(mTextPath, true);
            } else {
                mUnionTextPath.op(mTextPath, Path.Op.UNION);
                mTextPointsPathMeasure.setPath(mUnionTextPath, true);
            }
        } else {
            // When there is no outline, an open zigzag path over the bound box is built instead,
            // in steps of 10 units. For example, a 35x25 bound visits (0,10), (10,0), (0,20),
            // (20,0), then (10,25), (35,10), (20,25), (35,20), and ends at (35,25).
            mTextPath.lineTo(0, 0);
            for (int x = 10, y = 10; x < mTextBound.width()
                    && y < mTextBound.height(); x += 10, y += 10) {
                mTextPath.lineTo(0, y);
                mTextPath.lineTo(x, 0);
            }

            for (int x = 10, y = 10; x < mTextBound.width()
                    && y < mTextBound.height(); x += 10, y += 10) {
                mTextPath.lineTo(x, mTextBound.height());
                mTextPath.lineTo(mTextBound.width(), y);
            }
            mTextPath.lineTo(mTextBound.width(), mTextBound.height());
            mTextPointsPathMeasure.setPath(mTextPath, false);
        }

        ArrayList<List<PointF>> contoursPoints = new ArrayList<>();// 一个path可能不只包含一个contour
        // PathMeasure，移动这个，多个contour 使用多次nextContour()

        float[] pos = new float[2];
        float[] tan = new float[2];
        // Each contour is sampled every 1 unit from 0 up to its length, and nextContour then moves
        // to the next contour. For example, a length of 3.5 gives points at 0, 1, 2 and 3.
        do {
            List<PointF> contourPoints = new ArrayList<>();
            float length = mTextPointsPathMeasure.getLength();
            int pointCount = (int) (length + 2);

            for (int i = 0; i < pointCount; ++i) {
                float step = 1 * i;
                if (step > length) {
                    break;
                }
                mTextPointsPathMeasure.getPosTan(step, pos, tan);
                // The pool may be empty, and in that case a new PointF is allocated.
                PointF point = textPointsPool.acquire();
                if (point == null) {
                    point = new PointF(pos[0], pos[1]);
                } else {
                    point.set(pos[0], pos[1]);
                }
                contourPoints.add(point);
            }
            if (pointCount > 0)
                contoursPoints.add(contourPoints);
        } while (mTextPointsPathMeasure.nextContour());

        // Flattens each contour into x,y pairs and returns each PointF to the pool after it is
        // copied.
        float[][] contourPointsArray = new float[contoursPoints.size()][];
        for (int i = 0; i < contoursPoints.size(); i++) {
            List<PointF> pointFS = contoursPoints.get(i);
            float[] pointsF = new float[pointFS.size() * 2];
            contourPointsArray[i] = pointsF;
            for (int j = 0; j < pointFS.size(); j++) {
                PointF pointF = pointFS.get(j);
                int index = j * 2;
                pointsF[index] = pointF.x;
                pointsF[index + 1] = pointF.y;
                textPointsPool.release(pointF);
            }
        }
        return contourPointsArray;
    }

    /**
     * Bitmaps evicted here are recycled through entryRemoved.
     */
    public synchronized void recycle() {
        mFontContexts.clear();
        mFontRenderCache.evictAll();
    }

    private static class FontContext {
        float fontSize;
        float lineHeight;
        float fontAscender;
    }
}
