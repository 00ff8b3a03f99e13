package com.alvaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;
import com.alvaza.utils.internal.filter.AlvaZaFilterHelper;

import java.nio.ByteBuffer;

/**
 * This is a static utility with a private constructor. Loading the class also loads the native
 * library in default mode.
 */
public class AlvaZaHelper {
    /**
     * 绘制扩展参数的key
     */
    public static final String KEY_EXT_PAINT = "extPaint";
    /**
     * 文字排版方向的key
     */
    public static final String KEY_WRITE_MODE = "writingMode";

    static {
        // In external mode nothing is loaded here. In default mode a load Error is caught and
        // ignored, and the first call to apiImageTransform then throws UnsatisfiedLinkError.
        if (!CoreHelper.isLoadLibrayExternal()) {
            try {
                System.loadLibrary("AlvaZaHelper");
            } catch (Error e) {

            }
        }
    }

    private AlvaZaHelper() {
    }

    /**
     * 图片变换.
     *
     * @param src    the srcBitmap
     * @param rect   the rect
     * @param pTopL  The top l
     * @param pTopR  The top r
     * @param pBtmL  The btm l
     * @param pBtmR  The btm r
     * @param dstRtn the dst rtn a rectangle for the Bitmap
     * @return the Bitmap
     */
    public static Bitmap imageTransform(Bitmap src,
                                        final Rect rect, final Point pTopL, final Point pTopR,
                                        final Point pBtmL, final Point pBtmR, final Rect dstRtn) {
        // The native call fills pBounds with left, top, right and bottom of the transformed image,
        // in that order, as read below.
        float pBounds[] = new float[4];
        byte[] buffer = apiImageTransform(src, rect.left * 1.f,
                rect.top * 1.f, rect.right * 1.f, rect.bottom * 1.f, pTopL.x * 1.f, pTopL.y * 1.f,
                pTopR.x * 1.f, pTopR.y * 1.f, pBtmL.x * 1.f,
                pBtmL.y * 1.f, pBtmR.x * 1.f, pBtmR.y * 1.f, pBounds);
        // Bounds are inclusive, hence the +1. For example, left 10.0 and right 109.0 give a width
        // of 100. Fractional bounds truncate, so 10.0 to 109.7 also gives 100.
        int width = (int) (pBounds[2] - pBounds[0] + 1.f);
        int height = (int) (pBounds[3] - pBounds[1] + 1.f);
        if (dstRtn != null) {
            dstRtn.left = (int) (pBounds[0]);
            dstRtn.top = (int) (pBounds[1]);
            // Right and bottom are stored exclusive, following the Rect convention. For example,
            // bounds 10 to 109 give 10 to 110.
            dstRtn.right = (int) (pBounds[2]) + 1;
            dstRtn.bottom = (int) (pBounds[3]) + 1;
        }
        // copyPixelsFromBuffer needs a buffer of at least width * height * 4 bytes, in this
        // bitmap's pixel order. A shorter native result makes it throw.
        Bitmap bm = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        ByteBuffer b = ByteBuffer.wrap(buffer);
        bm.copyPixelsFromBuffer(b);
        return bm;
    }

    /**
     * 将两张Bitmap融合 针对的是一张全屏的图 另一张也是全屏大小的图 其中只有只有内容是不透明的
     * 根据第二张图中不透明的位置 取出第一张图的内容
     *
     * @param src   第一张图 底图
     * @param dst   第二张图 将会显示在最上层的图
     * @param wrect 第二张图中想要显示的内容的rect
     * @return 处理完成的Bitmap
     */
    public static Bitmap mergeBitmap(Bitmap src, Bitmap dst, Rect wrect) {
        // Returns null if either bitmap is null or recycled. The input bitmaps are never recycled
        // here, and the caller owns the returned bitmap.
        if (src == null || src.isRecycled() || dst == null
                || dst.isRecycled()) {
            return null;
        }
        // The output always has the size of src. src fills it completely, then dst is scaled into
        // wrect on top.
        Bitmap mBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        canvas.drawBitmap(src, null, rect, null);
        canvas.drawBitmap(dst, null, wrect, null);
        return mBitmap;
    }


    /**
     * This is the native method that transform Bitmap.
     *
     * @param srcBitmap      the srcBitmap
     * @param srcRectLeft    the src rect left
     * @param srcRectTop     the src rect top
     * @param srcRectRight   the src rect right
     * @param srcRectBottom  the src rect bottom
     * @param topLeftX       x of the top-left vertex
     * @param topLeftY       y of the top-left vertex
     * @param topRightX      x of the top-right vertex
     * @param topRightY      y of the top-right vertex
     * @param bottomLeftX    x of the bottom-left vertex
     * @param bottomLeftY    y of the bottom-left vertex
     * @param bottomRightX   x of the bottom-right vertex
     * @param bottomRightY   y of the bottom-right vertex
     * @param dstRtn         receives the bounds of the result
     * @return the byte[]
     */
    private static native byte[] apiImageTransform(Bitmap srcBitmap, float srcRectLeft,
                                                   float srcRectTop, float srcRectRight, float srcRectBottom, float topLeftX, float topLeftY,
                                                   float topRightX, float topRightY, float bottomLeftX, float bottomLeftY,
                                                   float bottomRightX, float bottomRightY, float[] dstRtn);

    /**
     * 注册蒙版图片.
     *
     * @param filePath the file path
     * @return the int
     */
    public static int registerMask(String filePath) {
        return AlvaZaFilterHelper.registerMask(filePath);
    }

    /**
     * 注册AE默认.
     *
     * @param filePath the file path
     * @return the iAnimation
     */
    public static IAnimation registerAnim(String filePath) {
        // Same as the two-argument form with isOverlap set to false.
        return AlvaZaFilterHelper.registerAnim(filePath, false);
    }

    public static IAnimation registerAnim(String filePath, boolean isOverlap) {
        return AlvaZaFilterHelper.registerAnim(filePath, isOverlap);
    }

    /**
     * 注册转场文件.
     *
     * @param filePath the file path
     * @return the iTransition
     */

    public static ITransition registerTransition(String filePath) {
        return AlvaZaFilterHelper.registerTransition(filePath);
    }


    /**
     * 注册默认效果
     *
     * @param filePath the file path
     * @return the iEffect
     */

    public static IEffect registerEffect(String filePath) {
        return AlvaZaFilterHelper.registerEffect(filePath);
    }

}
