/*
 * Renders a Drawable into a fresh ARGB bitmap, and paints a bitmap into a rounded rectangle on a
 * canvas, optionally with a filled backdrop behind it and a stroked ring around it.
 * drawableToBitmap can supply the bitmap that drawCircleBitmap then crops with a centre-scaled
 * shader; the two methods share no state.
 */
package com.rd.xpkuisdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawUtils {
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Always a new bitmap: callers recycle it after drawing.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        // A drawable with no intrinsic size reports -1, so clamping to 1 keeps createBitmap from
        // getting a zero or negative size.
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Draws bitmap, scaled to fill w x h, clipped to a rounded rect of corner roundPx, inside a
     * ring of borderWidth in borderColor; shadowColor paints behind it.
     */
    public static void drawCircleBitmap(Canvas canvas, int w, int h, Bitmap bitmap, int roundPx,
                                        int borderWidth, int shadowColor, int borderColor) {
        // The rect is inset by half the border because a stroke straddles its path, so the ring
        // stays inside the w x h area.
        RectF rect = new RectF(borderWidth / 2f, borderWidth / 2f, w - borderWidth / 2f, h - borderWidth / 2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A zero colour, which is fully transparent, skips the backdrop fill.
        if (shadowColor != 0) {
            paint.setColor(shadowColor);
            canvas.drawRoundRect(rect, roundPx, roundPx, paint);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Taking the larger ratio makes the bitmap cover the whole area, cropping the
            // overflow: a 100x50 bitmap in 200x200 gets scale 4 and becomes 400x200, and the
            // translate then shifts it by -100 horizontally to centre it.
            float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
            shader.setLocalMatrix(matrix);
            Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
            bp.setShader(shader);
            canvas.drawRoundRect(rect, roundPx, roundPx, bp);
        }
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            canvas.drawRoundRect(rect, roundPx, roundPx, border);
        }
    }
}
