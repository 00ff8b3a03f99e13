/*
 * A BitmapDrawable built from a bitmap and resources, plus a helper that turns any Drawable into a
 * Bitmap.
 */
package com.rd.xpkuisdk.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A drawable of the bitmap of any drawable, so the progress bar can tile and clip it.
 */
public class BitmapDrawableWrapper extends BitmapDrawable {

    public BitmapDrawableWrapper(Bitmap bitmap, Resources resources) {
        super(resources, bitmap);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // A bitmap drawable hands back its own bitmap, not a copy, so recycling the result also
        // breaks that drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so each side is raised to at least 1 pixel;
        // a plain colour drawable gives a 1 by 1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the passed drawable's bounds as a side effect.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
