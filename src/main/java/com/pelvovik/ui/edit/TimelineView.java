/*
 * Draws a time ruler whose zero mark sits at x = mWidthHalf. Each step of
 * EditValueUtils.THUMB_WIDTH pixels gets a long tick with a time label, plus a short tick halfway
 * to the next step. setZoom sets the seconds per step and setWidth moves the zero mark; both
 * redraw. Ticks stop mWidthHalf before the right edge, so the same margin is left empty on both
 * sides.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.utils.EditValueUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.Locale;

/**
 * 时间刻度尺：每 THUMB_WIDTH 像素代表 zoom 秒，0 秒在 mWidthHalf 处(默认半屏宽)
 */
public class TimelineView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Seconds per step. setZoom keeps this at 0.01 or more, so a zero or negative zoom cannot make
     * every label read zero.
     */
    private float mItemTime = 1f;
    private float mWidthHalf;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setColor(ContextCompat.getColor(context, R.color.fu_menu_text_color));
        mPaint.setStrokeWidth(density);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.fu_menu_text_color));
        mTextPaint.setTextSize(9 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The default zero mark is half the display width, until setWidth replaces it.
        mWidthHalf = CoreUtils.getMetrics().widthPixels / 2f;
    }

    /**
     * 刻度起点(0秒)的x坐标
     */
    public void setWidth(float widthHalf) {
        mWidthHalf = widthHalf;
        invalidate();
    }

    /**
     * @param zoom 每个缩略图宽度代表的时间，单位 s
     */
    public void setZoom(float zoom) {
        // A zoom of 0 or below is stored as 0.01.
        mItemTime = Math.max(zoom, 0.01f);
        invalidate();
    }

    private String format(float second) {
        int s = (int) second;
        // Decimal labels appear only when a step is under a second and the time is fractional.
        // With mItemTime 0.5, i = 3 gives 1.5 and shows 1.5s, while i = 2 gives 1.0, which equals
        // its int and shows 00:01.
        if (mItemTime < 1 && second != s) {
            return String.format(Locale.US, "%.1fs", second);
        }
        // Minutes are not wrapped into hours: 75 s gives 01:15 and 3600 s gives 60:00.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemWidth = EditValueUtils.THUMB_WIDTH;
        // With a width of zero or less, x would never grow and the loop would never end.
        if (itemWidth <= 0) {
            return;
        }
        int h = getHeight();
        // 每格一个长刻度和时间，中间一个短刻度
        for (int i = 0; ; i++) {
            float x = mWidthHalf + i * itemWidth;
            // The extra pixel still lets a tick whose x lands on the end point, give or take float
            // rounding, be drawn.
            if (x > getWidth() - mWidthHalf + 1) {
                break;
            }
            canvas.drawLine(x, h / 2f, x, h, mPaint);
            // The long tick runs from mid-height to the bottom, and the label sits 2 px above its
            // top.
            canvas.drawText(format(i * mItemTime), x, h / 2f - 2, mTextPaint);
            float half = x + itemWidth / 2;
            // The half-step tick is drawn only if it lies within the ruler's end, so no short tick
            // hangs past the last long one.
            if (half <= getWidth() - mWidthHalf) {
                canvas.drawLine(half, h * 3 / 4f, half, h, mPaint);
            }
        }
    }
}
