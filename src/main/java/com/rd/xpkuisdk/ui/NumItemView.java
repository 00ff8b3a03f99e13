/*
 * Draws, while selected, a badge bitmap near the view's top-right corner with the one-based number
 * centred on it. The view draws nothing of its own when it is not selected. setNumber stores a
 * zero-based value and the badge shows that value plus one. onLayout works out where the badge
 * goes, and setSelected schedules a redraw that onDraw turns into the badge.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.xpkuisdk.ResourceIds;

public class NumItemView extends View {

    /**
     * Sizes are in dp and are multiplied by the screen density before use.
     */
    final int normalTextSize = 16, smallTextSize = 13;
    private Paint paint;
    private Rect bounds;
    private Rect badgeBounds;
    private boolean selected;
    private int number;
    private Bitmap bitmap;
    float density;
    /**
     * Taken from the first decode so that onLayout can size the badge before any drawing happens.
     */
    int bitmapWidth, bitmapHeight;

    public NumItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        bounds = new Rect();
        badgeBounds = new Rect();
        paint.setColor(getResources().getColor(ResourceIds.ColorIds.numItemColor));
        paint.setAntiAlias(true);
        selected = false;
        bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.numItemBadge).copy(Bitmap.Config.ARGB_8888, true);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // 屏幕密度
        density = getContext().getResources().getDisplayMetrics().density;
    }

    public NumItemView(Context context) {
        this(context, null);
    }

    public NumItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (selected) {
            // A mutable ARGB_8888 copy is decoded again so that the text is painted on a clean
            // badge rather than on top of the previous number.
            bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.numItemBadge).copy(Bitmap.Config.ARGB_8888, true);
            Canvas tcanvas = new Canvas(bitmap);
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(normalTextSize * density);

            // A stored 99 shows as "100", so any number with three or more digits uses the smaller
            // size to fit the badge.
            if (number >= 99) {
                textPaint.setTextSize(smallTextSize * density);
            }

            String text = "" + (number + 1);

            Rect bound = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bound);

            //计算baseline确保文字垂直居中的
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // For example, a text height of 20 with fm.top -25 and fm.bottom 7 gives
            // (20-7-25)/2+25 = 19.
            int baseline = (bound.height() - fm.bottom + fm.top) / 2 - fm.top;

            int x = bitmap.getWidth() / 2;
            // Half the baseline offset is added to the bitmap's centre, so a baseline of 19 puts
            // the text at height/2+9.
            int y = bitmap.getHeight() / 2 + baseline / 2;

            tcanvas.drawText(text, x, y, textPaint);// 设置bitmap上面的文字位置

            canvas.drawBitmap(bitmap, badgeBounds.left, badgeBounds.top, new Paint());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Converts the parent coordinates into the view's own coordinates, so bounds starts at
        // 0,0.
        bounds.set(left - getLeft(), top - getTop(), right - getLeft(), bottom - getTop());
        // The insets are 8 raw pixels and are not scaled by density; with a width of 100 and a
        // 30-pixel-wide badge, the badge spans x 62 to 92.
        badgeBounds.set(bounds.right - bitmapWidth - 8, 8, bounds.right - 8, bitmapHeight + 8);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#setSelected(boolean)
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // The invalidate is posted with a 100 ms delay, so the badge appears or disappears a
        // moment after the state changes.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                invalidate();
            }
        }, 100);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#isSelected()
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param number the number to set
     */
    public final void setNumber(int number) {
        // This does not trigger a redraw by itself; the new value shows at the next onDraw while
        // the view is selected.
        this.number = number;
    }

}
