package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of colour swatches; a tap checks one and tells the listener its colour and index.
 */
public class ColorPicker extends View {
    public interface ColorChangeListener {
        void onColorChanged(int color, int index);
    }

    /** 30 swatches: greys from white to black, then the hues. */
    protected static final int[] COLORS = buildColors();
    private int checkedIndex = -1;
    private ColorChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    /** Swatches run top to bottom instead of left to right. */
    protected boolean vertical;

    private static int[] buildColors() {
        int[] colors = new int[30];
        for (int i = 0; i < 6; i++) {
            int v = 255 - i * 51;
            colors[i] = Color.rgb(v, v, v);
        }
        for (int i = 0; i < 24; i++) {
            colors[6 + i] = Color.HSVToColor(new float[]{i * 15f, 0.85f, 0.95f});
        }
        return colors;
    }

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(4);
        checkPaint.setColor(Color.YELLOW);
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** Checks swatch index (clamped to the palette) without telling the listener. */
    public void setCheckedIndex(int index) {
        checkedIndex = Math.max(0, Math.min(COLORS.length - 1, index));
        invalidate();
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public int getColor(int index) {
        return COLORS[Math.max(0, Math.min(COLORS.length - 1, index))];
    }

    private float cellSize() {
        return (vertical ? getHeight() : getWidth()) / (float) COLORS.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float size = cellSize();
            if (size <= 0) {
                return true;
            }
            int index = (int) ((vertical ? event.getY() : event.getX()) / size);
            index = Math.max(0, Math.min(COLORS.length - 1, index));
            if (index != checkedIndex) {
                checkedIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(COLORS[index], index);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        for (int i = 0; i < COLORS.length; i++) {
            if (vertical) {
                cell.set(0, i * size, getWidth(), (i + 1) * size);
            } else {
                cell.set(i * size, 0, (i + 1) * size, getHeight());
            }
            paint.setColor(COLORS[i]);
            canvas.drawRect(cell, paint);
            if (i == checkedIndex) {
                canvas.drawRect(cell, checkPaint);
            }
        }
    }
}
