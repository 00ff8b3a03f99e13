/*
 * Draws a thin red vertical line at half the display width, measured from the view's left edge,
 * across the view's full height.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.rd.lib.utils.DisplayUtil;

public class SplitLineView extends View {

    private Paint paint;
    private DisplayMetrics metrics;

    public SplitLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        metrics = DisplayUtil.getDisplayMetrics();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The right edge is width - (width/2 - 1). For 1080 px the line spans 540..541, 1 px wide;
        // an odd width such as 1081 gives 540..542, 2 px wide.
        int offset = metrics.widthPixels / 2 - 1;
        Rect rect1 = new Rect(metrics.widthPixels / 2, 0, metrics.widthPixels - offset, getHeight());
        canvas.drawRect(rect1, paint);
    }
}
