/*
 * Camera mask that centres a square frame drawable with a mask-coloured band above and below it.
 * onLayout computes the three rectangles whenever the size changes, and onDraw paints the top
 * band, the frame and the bottom band.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.rd.xpkuisdk.ResourceIds;

/**
 * 相机遮罩View
 */
public class CamareHolderView extends View {
    private Paint paint = new Paint();
    private Rect topRect = new Rect();
    private Rect bottomRect = new Rect();
    private Rect frameRect = new Rect();
    private Drawable holderDrawable;

    public CamareHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holderDrawable = getResources().getDrawable(ResourceIds.DrawableIds.cameraHolderFrame);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(ResourceIds.ColorIds.cameraHolderMask));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Turns on antialiasing and bitmap filtering for everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        canvas.drawRect(topRect, paint);

        holderDrawable.setBounds(frameRect);
        holderDrawable.draw(canvas);

        canvas.drawRect(bottomRect, paint);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The rectangles stay empty until the first changed layout, so nothing is visible before
        // then.
        if (changed) {
            int width = getWidth();
            int height = getHeight();

            // Example: 1080 wide by 1920 tall gives space 420, a top band 0-420, a frame 420-1500
            // (a 1080 square) and a bottom band 1500-1920.
            int space = (height - width) / 2;

            topRect.set(0, 0, width, space);
            frameRect.set(0, topRect.bottom, width, height - space);
            bottomRect.set(0, frameRect.bottom, width, height);
        }
    }
}
