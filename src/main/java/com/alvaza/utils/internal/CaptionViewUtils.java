/*
 * Static helpers for caption views: building a stretched nine-piece background, counting and
 * width-wrapping lines, fitting text size to a height, rasterising drawables, and point geometry.
 * None keeps state between calls. Several change their arguments: the paint's text size, the Rect
 * filled with text bounds, the drawable's bounds, or the Point being rotated.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.ui.CaptionView;

import java.util.ArrayList;
import java.util.List;

public class CaptionViewUtils {
    private final static String TAG = "CaptionViewUtils";

    /**
     * 按九宫格拉伸绘制背景图
     */
    public static Bitmap draw9PNGBg(int destWidth, int destHeight, CaptionView.CaptionState saveState, Bitmap srcPng, Rect padding, int styleWidth, int styleHeight) {
        // Returns a bitmap of (destWidth + styleWidth) x (destHeight + styleHeight). srcPng is
        // stretched to the dest size and cut into nine pieces by padding. The edge and centre
        // pieces are tiled to fill the extra width and height, while the corners keep their size.
        // Each padding side must be positive, and the two sides on each axis must total less than
        // the dest size, because every piece needs a non-zero size both for createBitmap and as a
        // tiling divisor.
        Bitmap pngBg = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(pngBg);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // In any other state the canvas stays transparent, so the pieces and the result are empty
        // bitmaps of the grown size.
        if (saveState == CaptionView.CaptionState.STATE_SAVE
                || saveState == CaptionView.CaptionState.STATE_PREVIEW || saveState == CaptionView.CaptionState.STATE_SAVE_BG) {
            canvas.drawBitmap(srcPng, null, new Rect(0, 0, destWidth, destHeight), null);
        }

        Bitmap leftTop = Bitmap.createBitmap(pngBg, 0, 0, padding.left, padding.top);

        Bitmap centerTop = Bitmap.createBitmap(pngBg, padding.left, 0, destWidth - padding.left - padding.right, padding.top);

        Bitmap rightTop = Bitmap.createBitmap(pngBg, destWidth - padding.right, 0, padding.right, padding.top);

        Bitmap leftCenter = Bitmap.createBitmap(pngBg, 0, padding.top, padding.left, destHeight - padding.top - padding.bottom);

        Bitmap center = Bitmap.createBitmap(pngBg, padding.left, padding.top, destWidth - padding.left - padding.right,
                destHeight - padding.top - padding.bottom);

        Bitmap rightCenter = Bitmap.createBitmap(pngBg, destWidth - padding.right, padding.top, padding.right, destHeight - padding.top - padding.bottom);

        Bitmap leftBottom = Bitmap.createBitmap(pngBg, 0, destHeight - padding.bottom, padding.left, padding.bottom);

        Bitmap centerBottom = Bitmap.createBitmap(pngBg, padding.left, destHeight - padding.bottom, destWidth - padding.left - padding.right, padding.bottom);

        Bitmap rightBottom = Bitmap.createBitmap(pngBg, destWidth - padding.right, destHeight - padding.bottom, padding.right, padding.bottom);

        // All nine pieces have been cut by this point, so the stretched source can be released.
        pngBg.recycle();

        // The tile count rounds up with one spare. A 40 px wide strip growing by 100 needs 140 px,
        // and 140 / 40 + 1 = 4 tiles cover 160 px; anything past the bitmap edge is clipped.
        int listSize = (centerTop.getWidth() + styleWidth) / centerTop.getWidth() + 1;
        float left = 0, top = 0;

        Bitmap newCenterTop = Bitmap.createBitmap(centerTop.getWidth() + styleWidth, centerTop.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas newCenterTopCanvas = new Canvas(newCenterTop);
        for (int i = 0; i < listSize; i++) {
            left = i * centerTop.getWidth();
            top = 0;
            newCenterTopCanvas.drawBitmap(centerTop, left, top, null);
        }

        centerTop.recycle();

        // The left strip never widens, so a single column (width / width = 1) is enough and only
        // its height is tiled.
        listSize = (leftCenter.getWidth() / leftCenter.getWidth());
        int heightSize = (leftCenter.getHeight() + styleHeight) / leftCenter.getHeight() + 1;

        Bitmap newLeftCenter = Bitmap.createBitmap(leftCenter.getWidth(), leftCenter.getHeight() + styleHeight, Bitmap.Config.ARGB_8888);

        Canvas newLeftCenterCanvas = new Canvas(newLeftCenter);
        for (int i = 0; i < listSize; i++) {
            for (int j = 0; j < heightSize; j++) {
                left = i * leftCenter.getWidth();
                top = j * leftCenter.getHeight();
                newLeftCenterCanvas.drawBitmap(leftCenter, left, top, null);
            }
        }

        leftCenter.recycle();

        listSize = (rightCenter.getWidth() / rightCenter.getWidth()) + 1;
        heightSize = (rightCenter.getHeight() + styleHeight) / rightCenter.getHeight() + 1;
        Bitmap newRightCenter = Bitmap.createBitmap(rightCenter.getWidth(), rightCenter.getHeight() + styleHeight, Bitmap.Config.ARGB_8888);
        Canvas newRightCenterCanvas = new Canvas(newRightCenter);
        for (int i = 0; i < listSize; i++) {
            for (int j = 0; j < heightSize; j++) {
                left = i * rightCenter.getWidth();
                top = j * rightCenter.getHeight();
                newRightCenterCanvas.drawBitmap(rightCenter, left, top, null);
            }
        }

        rightCenter.recycle();

        // The centre piece grows on both axes, so it is tiled in a grid with the same one-spare
        // rounding as the edges.
        listSize = (center.getWidth() + styleWidth) / center.getWidth() + 1;
        heightSize = (center.getHeight() + styleHeight) / center.getHeight() + 1;
        Bitmap newCenter = Bitmap.createBitmap(center.getWidth() + styleWidth, center.getHeight() + styleHeight, Bitmap.Config.ARGB_8888);
        Canvas newCenterCanvas = new Canvas(newCenter);
        for (int i = 0; i < listSize; i++) {
            for (int j = 0; j < heightSize; j++) {
                left = i * center.getWidth();
                top = j * center.getHeight();
                newCenterCanvas.drawBitmap(center, left, top, null);
            }
        }

        center.recycle();

        listSize = (centerBottom.getWidth() + styleWidth) / centerBottom.getWidth() + 1;
        heightSize = centerBottom.getHeight() / centerBottom.getHeight();

        Bitmap newCenterBottom = Bitmap.createBitmap(centerBottom.getWidth() + styleWidth, centerBottom.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas newCenterBottomCanvas = new Canvas(newCenterBottom);
        for (int i = 0; i < listSize; i++) {
            left = i * centerBottom.getWidth();
            top = 0;
            newCenterBottomCanvas.drawBitmap(centerBottom, left, top, null);
        }

        centerBottom.recycle();

        // Corner widths plus the grown centre width add up to destWidth + styleWidth; the heights
        // add up the same way.
        Bitmap finalPNG = Bitmap.createBitmap(leftTop.getWidth() + newCenterTop.getWidth() + rightTop.getWidth(),
                leftTop.getHeight() + newLeftCenter.getHeight() + leftBottom.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas finalPNGCanvas = new Canvas(finalPNG);

        // The pieces are placed edge to edge: the grown centre is offset by the top-left corner's
        // size, and the edges and corners surround it.
        finalPNGCanvas.drawBitmap(newCenter, leftTop.getWidth(), leftTop.getHeight(), null);

        finalPNGCanvas.drawBitmap(newCenterTop, leftTop.getWidth(), 0, null);
        finalPNGCanvas.drawBitmap(newLeftCenter, 0, leftTop.getHeight(), null);
        finalPNGCanvas.drawBitmap(newRightCenter, leftTop.getWidth() + newCenterTop.getWidth(), leftTop.getHeight(), null);
        finalPNGCanvas.drawBitmap(newCenterBottom, leftTop.getWidth(), leftTop.getHeight() + newLeftCenter.getHeight(), null);
        finalPNGCanvas.drawBitmap(leftTop, 0, 0, null);
        finalPNGCanvas.drawBitmap(rightTop, leftTop.getWidth() + newCenterTop.getWidth(), 0, null);
        finalPNGCanvas.drawBitmap(leftBottom, 0, leftTop.getHeight() + newLeftCenter.getHeight(), null);
        finalPNGCanvas.drawBitmap(rightBottom, leftTop.getWidth() + newCenterTop.getWidth(),
                leftTop.getHeight() + newLeftCenter.getHeight(), null);

        // Only finalPNG is returned; every intermediate bitmap is recycled here.
        leftTop.recycle();
        newCenterTop.recycle();
        rightTop.recycle();
        newLeftCenter.recycle();
        newCenter.recycle();
        newRightCenter.recycle();
        leftBottom.recycle();
        newCenterBottom.recycle();
        rightBottom.recycle();
        return finalPNG;
    }

    /**
     * Counts "\n"-separated lines, with a minimum of 1. String.split drops trailing empty strings,
     * so "a\n\n" counts as 1, and "\n" alone gives an empty array and still returns 1.
     */
    public static int getLines(String input) {
        if (!TextUtils.isEmpty(input) && input.split("\n") != null) {
            return Math.max(1, input.split("\n").length);
        }
        return 1;
    }

    /**
     * True when every line holds at most one character, e.g. "a\nb" or "a\n\nb". "ab" gives false,
     * and so does empty or null input.
     */
    public static boolean isSingleLineVer(String input) {
        if (!TextUtils.isEmpty(input)) {
            String[] lineArr = input.split("\n");
            for (String line : lineArr) {
                if (!TextUtils.isEmpty(line) && line.length() > 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Wraps each paragraph by growing a substring one character at a time and measuring its ink
     * bounds with the paint. Once the bounds exceed maxWidth, the piece up to the previous
     * character is stored. Pieces go into a SparseArray under a running index, and its key-ordered
     * iteration returns them in text order. Empty paragraphs store nothing, so "a\n\nb" yields
     * ["a", "b"].
     */
    public static List<String> splitText(String inputString, Paint paint, int maxWidth) {
        SparseArray<String> result = new SparseArray<String>();
        List<String> resultStrings = new ArrayList<String>();
        if (!TextUtils.isEmpty(inputString)) {
            String[] textArr = inputString.split("\n");
            int index = 1;
            for (String tmpString : textArr) {
                int end = tmpString.length();
                int lastIndex = 0;
                // key is where the range being measured starts, and lastIndex is where the next
                // stored piece starts.
                int key = 0;
                for (int i = 1; i <= end; i++) {
                    Rect rect = new Rect();
                    paint.getTextBounds(tmpString, key, i, rect);

                    int keyWidth = rect.width();
                    if (keyWidth > maxWidth && (key == 0 || i - 1 > key)) {
                        // The piece ends before the overflowing character. Stepping i back makes
                        // the next pass re-measure from that character. A character wider than
                        // maxWidth on its own, past a paragraph's first, stays alone in its piece.
                        key = i - 1;
                        result.put(index, tmpString.substring(lastIndex, key));
                        i = i - 1;
                        index += 1;
                        if (i <= 0) {
                            break;
                        }
                        lastIndex = key;
                    }
                    // At the paragraph end, the rest of the text from lastIndex is stored as its
                    // final piece.
                    if (i == end) {
                        result.put(index, tmpString.substring(lastIndex));
                    }
                }
                // Advancing the index between paragraphs keeps the next paragraph from overwriting
                // this one's last piece under the same key.
                index += 1;
            }
            for (int i = 0; i < result.size(); i++) {
                resultStrings.add(result.valueAt(i));
            }
            result.clear();
        }
        return resultStrings;
    }

    /**
     * 获取绘制的文字大小
     *
     * @param editPaint :画笔
     * @param maxHeight 最大可以绘制的高度
     * @param textRect  文字的位置信息
     */
    public static void getDrawTextSize(TextPaint editPaint, int maxHeight, Rect textRect) {
        // Raises the size one unit at a time from 0 until the sample text's bounds are taller than
        // maxHeight, then steps back one unit. This leaves the paint at the largest whole size
        // that fits and textRect holding its bounds. The sample pairs a CJK glyph with the
        // descender of "j", so the measured height spans both above and below the baseline.
        float textSize = 0;
        while (true) {
            editPaint.setTextSize(textSize);
            editPaint.getTextBounds("旁j", 0, 2, textRect);
            if (textRect.height() > maxHeight) {
                editPaint.setTextSize(textSize - 1);
                editPaint.getTextBounds("旁j", 0, 2, textRect);
                break;
            } else {
                textSize = textSize + 1;
            }
        }
    }

    public static void getTSize(int width, int height, CharSequence text, TextPaint textPaint, Layout.Alignment align) {
        // Tries sizes 350, 348, ... down to 4, and stops at the first whose StaticLayout at the
        // given width fits within height. The layout uses 1.0 line spacing, no extra spacing and
        // no font padding.
        int s = 350;
        for (; s > 3; s = s - 2) {
            textPaint.setTextSize(s);
            StaticLayout myStaticLayout = new StaticLayout(text, textPaint, width, align, 1, 0, false);
            if (myStaticLayout.getHeight() <= height) {
                break;
            }
        }
        // The final size is one step below the first fit, so a fit at 40 leaves the paint at 38.
        // If nothing fits, the loop exits with s at 2 and the paint ends at size 0.
        s = s - 2;
        textPaint.setTextSize(s);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // Fully opaque drawables get RGB_565; all others get ARGB_8888 to keep transparency. The
        // drawable's bounds are reset so it stretches to fill width x height.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns where the infinite lines through sp1–ep1 and sp2–ep2 cross, found as the fraction k1
     * / k2 along the second line. Example: sp1 (0,0), ep1 (10,10), sp2 (0,10), ep2 (10,0) give k1
     * = 100 and k2 = 200, so the point is (0 + 10·0.5, 10 − 10·0.5) = (5, 5). Parallel lines make
     * k2 zero, and the double division then yields infinity or NaN before the int cast.
     */
    public static Point intersects(Point sp1, Point ep1, Point sp2, Point ep2) {
        Point pt = new Point(0, 0);
        double k1 = (ep1.y - sp1.y) * (sp1.x - sp2.x)
                - (ep1.x - sp1.x) * (sp1.y - sp2.y);
        double k2 = (ep1.y - sp1.y) * (ep2.x - sp2.x)
                - (ep1.x - sp1.x) * (ep2.y - sp2.y);
        pt.x = (int) (sp2.x + (ep2.x - sp2.x) * k1 / k2);
        pt.y = (int) (sp2.y + (ep2.y - sp2.y) * k1 / k2);
        return pt;
    }

    /**
     * Rotates targetPoint about centerPoint by angle degrees and returns a new, rounded point. In
     * screen coordinates, with y pointing down, a positive angle turns clockwise. targetPoint is
     * shifted in place to be relative to the centre, so the caller's object is changed. Example:
     * centre (0,0), target (10,0), angle 90 gives (0,10).
     */
    public static Point rotatePoint(Point centerPoint, Point targetPoint,
                                    float angle) {
        double curAngle = 0;
        targetPoint.x = targetPoint.x - centerPoint.x;
        targetPoint.y = targetPoint.y - centerPoint.y;
        Point retPoint = new Point();
        double length = Math.sqrt(targetPoint.x * targetPoint.x
                + targetPoint.y * targetPoint.y);
        // A target sitting on the centre has no direction, so the centre object itself is
        // returned.
        if ((targetPoint.x == 0) && (targetPoint.y == 0))
            return centerPoint;
        // 第一象限
        if ((targetPoint.x >= 0) && (targetPoint.y >= 0)) {
            // Each branch turns the offset into a polar angle in [0, 2π) from one asin plus the
            // quadrant's base angle. For example, (−10, 0) reaches the second branch as asin(1) +
            // π/2 = π.
            curAngle = Math.asin(targetPoint.y / length);
        }
        // 第二象限
        else if ((targetPoint.x <= 0) && (targetPoint.y >= 0)) {
            curAngle = Math.asin(Math.abs(targetPoint.x) / length)
                    + Math.PI / 2;
        }
        // 第三象限
        else if ((targetPoint.x <= 0) && (targetPoint.y <= 0)) {
            curAngle = Math.asin(Math.abs(targetPoint.y) / length) + Math.PI;
        } else if ((targetPoint.x >= 0) && (targetPoint.y <= 0)) {
            curAngle = Math.asin(targetPoint.x / length) + Math.PI * 3 / 2;
        }
        // 顺时针转换角度
        curAngle = degreeToRadian(radianToDegree(curAngle) + angle);
        // Converting to degrees and back lets angle be added in degrees. The new offset then comes
        // from the cosine and sine of the summed angle.
        retPoint.x = (int) Math.round(length * Math.cos(curAngle));
        retPoint.y = (int) Math.round(length * Math.sin(curAngle));
        // The offset is moved back from centre-relative to absolute coordinates.
        retPoint.x = retPoint.x + centerPoint.x;
        retPoint.y = retPoint.y + centerPoint.y;
        return retPoint;

    }

    private static double degreeToRadian(double x) {
        return (x * Math.PI / 180);
    }

    private static double radianToDegree(double x) {
        return (x * 180 / Math.PI);
    }
}
