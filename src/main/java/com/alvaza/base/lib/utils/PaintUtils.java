/*
 * Measures text with a Paint and rounds each float metric up to whole pixels.
 */
package com.alvaza.base.lib.utils;

import android.graphics.Paint;

/**
 * 文字尺寸
 */
public class PaintUtils {

    /**
     * 文字宽度（px）
     */
    public static int getWidth(Paint paint, String text) {
        if (paint == null || text == null) {
            return 0;
        }
        // Rounds up, so a width of 10.2 px gives 11.
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * 文字高度
     *
     * @return [0] 文字高度（descent - ascent），[1] 基线到文字底部的距离（descent）
     */
    public static int[] getHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent adds both parts: ascent -28.5 and descent 7.2
        // give {36, 8}.
        return new int[]{(int) Math.ceil(fm.descent - fm.ascent), (int) Math.ceil(fm.descent)};
    }
}
