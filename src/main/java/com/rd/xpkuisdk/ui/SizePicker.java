/*
 * Draws a horizontal ruler of size ticks for the values 16 to 35, and maps between positions on
 * it, size values and a 0.30–3.50 scale. onSizeChanged builds one cell per hundredth step, 1901
 * cells laid end to end: 5 px for whole values and for the 33rd and 67th hundredths, 3 px
 * otherwise. computeTotalWidth returns the same total width, 5819 px, without needing a laid-out
 * view. onDraw paints only the tall whole-value ticks and the short ticks at .33 and .67; the
 * other cells exist for hit testing. findCellAt turns an x position into a selection, and
 * getCenterXForValue goes back from a scale value to an x position.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class SizePicker extends View {
    /**
     * Bounds of the scale reported by findCellAt and read by getCenterXForValue: index 0 maps to
     * 0.30 and the full cell count maps to 3.50.
     */
    private final float startOffset = 0.30f;
    private final float maxScale = 3.50f;
    private final int minValue;
    private final int maxValue;
    private final int stepCount;
    private final int smallStep;
    private final int unitStep;
    private Paint paint;
    /**
     * Cells in left-to-right order. Index i below 1900 stands for 16 + i/100 plus the hundredth
     * i%100, and index 1900 is the lone tick for 35. The list is rebuilt on every size change.
     */
    private ArrayList<SizeCell> cells;
    /**
     * Index into cells of the current selection; it is kept across calls and only findCellAt
     * changes it.
     */
    private int selectedIndex;

    public SizePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        cells = new ArrayList<>();
        smallStep = 5;
        minValue = 16;
        maxValue = 35;
        unitStep = 1;
        stepCount = 100;

        selectedIndex = 0;
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#6B6A70"));
    }

    public SizePicker(Context context) {
        this(context, null, 0);
    }

    public SizePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sums cell widths with the same loop as onSizeChanged. Each of 16..34 gives 5 + 5 + 5 + 97*3
     * = 306 px, and 35 gives only its 5 px tick, so the total is 19*306 + 5 = 5819. The numbers
     * are repeated here because a static method cannot read the instance fields, so any change
     * must be made in both places.
     */
    public static int computeTotalWidth() {
        int n = 100;
        int min = 16;
        int max = 35;
        int totalWidth = 0;
        for (int row = min; row <= max; row++) {
            for (int col = 0; col < n; col++) {
                if (col == 0) {
                    if (row == max) {
                        // the last value only gets its major tick
                        col = n;
                    }
                    totalWidth += 5;
                } else if (col == 33 || col == 67) {
                    totalWidth += 5;
                } else {
                    totalWidth += 3;
                }
            }
        }
        return totalWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cells.clear();
        int min = 16;
        int max = 35;
        int x = 0;
        // Major ticks start 150 px above the bottom and minor ones 100 px above it, and all reach
        // the bottom edge.
        int y1 = getHeight() - 150;
        int y2 = getHeight() - 100;
        for (int row = min; row <= max; row++) {
            for (int col = 0; col < stepCount; col++) {
                int left = x;
                int right;
                if (col == 0) {
                    if (row == max) {
                        // the last value only gets its major tick
                        col = stepCount;
                    }
                    right = left + 5;
                    cells.add(new SizeCell(new Rect(left, y1, right, getHeight()), row));
                } else if (col == 33 || col == 67) {
                    right = left + 5;
                    // The value is the row plus col hundredths; row 20, col 33 gives 20.33.
                    cells.add(new SizeCell(new Rect(left, y2, right, getHeight()), (double) row + (double) col * 1.0 / (double) stepCount));
                } else {
                    right = left + 3;
                    cells.add(new SizeCell(new Rect(left, y2, right, getHeight()), (double) row + (double) col * 1.0 / (double) stepCount));
                }
                // Cells are contiguous: each starts where the previous one ended, so x finishes at
                // the width computeTotalWidth returns.
                x = right;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int count = cells.size();
        for (int i = 0; i < count; i++) {
            // Each whole value owns exactly 100 consecutive cells, so i % stepCount equals the
            // column. Index 1900 also passes as a multiple of 100, so the 35 tick is drawn.
            if (i % stepCount == 0 || i % stepCount == 33 || i % stepCount == 67) {
                canvas.drawRect(cells.get(i).bounds, paint);
            }
        }
    }

    /**
     * Selects the first cell whose left..right range contains nextCenter, both ends inclusive, so
     * a shared edge belongs to the left cell. A miss, or a hit on cell 0, keeps the previous
     * selection, and a zero or negative input resets it to 0. The method returns {scale, value}:
     * with selection 950 of 1901 cells, scale = 0.30 + 3.20*950/1901 ≈ 1.899 and value = 25 +
     * 50/100 = 25.5.
     */
    public final double[] findCellAt(int nextCenter) {
        double startThreshold = 0.00d;
        int leftOffset = 0;
        if (nextCenter > 0) {
            int s = cells.size();
            int i = 0;
            int newSelected = leftOffset;
            while (i < s) {
                Rect cellBounds = this.cells.get(i).bounds;
                if (((double) cellBounds.left) + startThreshold <= ((double) nextCenter) && ((double) nextCenter) <= ((double) cellBounds.right) + startThreshold) {
                    newSelected = i;
                    break;
                }
                i++;
            }
            if (selectedIndex != newSelected && newSelected != 0) {
                selectedIndex = newSelected;
            }
        } else {
            selectedIndex = 0;
        }
        double startValue = 0.0d;
        // With no cells, as before the first size change, both results stay 0.
        if (this.cells.size() > 0) {
            double startProgress = (double) selectedIndex / (double) this.cells.size();
            startValue = ((double) (maxScale - startOffset) * startProgress) + ((double) startOffset);
        }
        double value = 0.0d;
        if (selectedIndex < this.cells.size()) {
            value = this.cells.get(selectedIndex).value;
        }
        return new double[]{startValue, value};
    }

    /**
     * Inverts the scale of findCellAt: index = (value - 0.30) / (3.20 / count), truncated. For
     * 1901 cells, 1.9 gives about 950.5, so cell 950 is used and its center x is returned. An
     * index at or past the last cell yields the view width. A value below 0.30 gives a negative
     * index that matches no cell, so 0 is returned.
     */
    public final int getCenterXForValue(float value) {
        int x = 0;
        int count = this.cells.size();
        float rangeSize = (maxScale - startOffset) / count;
        int targetIndex = (int) ((value - startOffset) / rangeSize);
        if (targetIndex >= count - 1) {
            x = getWidth();
        } else {
            for (int index = 0; index < count; index++) {
                if (index == targetIndex) {
                    x = this.cells.get(index).bounds.centerX();
                    break;
                }
            }
        }
        return x;
    }

    /**
     * Pairs a tick's rectangle in view coordinates with the size value it stands for.
     */
    private final class SizeCell {
        Rect bounds;
        double value;

        public SizeCell(Rect r, double v) {
            this.bounds = r;
            this.value = v;
        }
    }
}
