/*
 * Draws a fixed palette as equal cells along the width, or along the height when vertical is set,
 * and outlines the checked cell in yellow. Touch down and move map the finger's coordinate to a
 * cell; only a change of cell updates the check, redraws and calls the listener. setCheckedIndex
 * checks a cell from code without notifying anyone.
 */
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

    /** 30 swatches: white (the text's first colour), 22 hues, then greys from black (23: the card's first) up. */
    protected static final int[] COLORS = buildColors();
    /**
     * -1 means nothing is checked until a touch or setCheckedIndex, and getCheckedIndex can return
     * it.
     */
    private int checkedIndex = -1;
    private ColorChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    /** Swatches run top to bottom instead of left to right. */
    protected boolean vertical;

    private static int[] buildColors() {
        int[] colors = new int[30];
        colors[0] = Color.WHITE;
        for (int i = 0; i < 22; i++) {
            // Hues are spread evenly round the wheel: i = 11 gives 11 * 360 / 22 = 180 degrees.
            colors[1 + i] = Color.HSVToColor(new float[]{i * 360f / 22, 0.85f, 0.95f});
        }
        for (int i = 0; i < 7; i++) {
            // Grey levels run 0, 36, 72 up to 216, so index 23 is black and index 29 is a light
            // grey, not white.
            int v = i * 36;
            colors[23 + i] = Color.rgb(v, v, v);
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
        // Clamping means -1 or an out-of-range index still checks swatch 0 or 29; no call here
        // unchecks.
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
        // Zero before layout, which onTouchEvent guards against before dividing.
        return (vertical ? getHeight() : getWidth()) / (float) COLORS.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float size = cellSize();
            if (size <= 0) {
                return true;
            }
            // With a width of 300, each cell is 10 px and x = 125 gives index 12; a drag past
            // either end is clamped to the first or last cell.
            int index = (int) ((vertical ? event.getY() : event.getX()) / size);
            index = Math.max(0, Math.min(COLORS.length - 1, index));
            if (index != checkedIndex) {
                checkedIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(COLORS[index], index);
                }
            }
            // Returning true for the down event keeps the following move events coming to this
            // view.
            return true;
        }
        // Other actions, such as lifting the finger, fall through to View's own handling.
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
                // The outline uses the same rect as the fill, so half of its 4 px stroke falls
                // outside the cell.
                canvas.drawRect(cell, checkPaint);
            }
        }
    }
}
