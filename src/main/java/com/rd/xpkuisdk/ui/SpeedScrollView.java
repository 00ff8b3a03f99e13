/*
 * Shows the selected label in a small box that the user drags sideways and that settles onto one
 * of the cell rectangles. The view moves itself: during a drag it calls layout with a new
 * horizontal position, and on release it lays itself out exactly on the chosen cell.
 * restrictLayout is lowered around those self-started layout calls. While it is up, the layout
 * override rejects any position other than the selected cell, so outside relayouts cannot shift
 * the view. Nothing is drawn while contentBounds is empty.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpkuisdk.ResourceIds;

public class SpeedScrollView extends View {
    private Paint highlightPaint;
    private Paint borderPaint;
    private Paint textPaint;
    /**
     * Candidate positions in parent coordinates, indexed in step with labels; selectedIndex points
     * into both arrays.
     */
    private Rect[] cellRects;
    private String[] labels;
    private Rect contentBounds;
    private int selectedIndex;
    private Rect outerRect;
    private Rect innerRect;
    /**
     * True between press and release; it controls the highlight drawn behind the box.
     */
    private boolean touching;
    /**
     * -1 means no press has been recorded, and move events are ignored until a down event sets a
     * real value.
     */
    private float touchStartX;
    private int tolerance;
    private boolean restrictLayout;
    private OnSelectListener listener;

    public SpeedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.highlightPaint = new Paint();
        this.borderPaint = new Paint();
        this.textPaint = new Paint();
        this.contentBounds = new Rect(0, 0, 0, 0);


        this.touching = false;
        this.touchStartX = -1;
        this.restrictLayout = true;
        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setColor(getResources().getColor(ResourceIds.ColorIds.highlight));

        this.borderPaint.setColor(getResources().getColor(ResourceIds.ColorIds.primaryText));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(getResources().getColor(ResourceIds.ColorIds.primaryText));
        this.textPaint.setTextSize((float) getResources().getDimensionPixelSize(ResourceIds.DimenIds.speedTextSize));
    }

    public SpeedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!contentBounds.isEmpty()) {
            // The highlight fills the whole view and the inner box, inset 5 px, is drawn over it,
            // which leaves a 5 px highlighted frame while the box is pressed.
            if (touching) {
                canvas.drawRect(outerRect, highlightPaint);
            }
            canvas.drawRect(innerRect, this.borderPaint);

            int textWidth = (int) this.textPaint.measureText(this.labels[this.selectedIndex]);
            Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
            final int drawX = innerRect.left + ((innerRect.width() - textWidth) / 2);
            // Centers the text vertically: baseline = box middle + half the ascent - the descent.
            // With top 5, height 40, ascent -20 and descent 5, that is 5 + 20 + 10 - 5 = 30.
            int drawY = (int) (innerRect.top + (innerRect.height() / 2) + (Math.abs(metrics.ascent) / 2.0f));
            drawY -= (int) Math.abs(metrics.descent);

            canvas.drawText(this.labels[this.selectedIndex], drawX, drawY, this.textPaint);
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both rectangles are in the view's own coordinates, so they follow the view as it moves.
        this.outerRect = new Rect(0, 0, right - left, bottom - top);
        this.innerRect = new Rect(5, 5, (right - left) - 5, (bottom - top) - 5);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.touchStartX = ev.getX();
                this.touching = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchStartX != -1) {
                    // The event's x is relative to the view, which has already moved, so adding
                    // getLeft() turns the drag offset into a new left edge in the parent. Example:
                    // left 200, press at 50, now at 80 gives 230.
                    int newLeft = (int) (ev.getX() - this.touchStartX + getLeft());
                    int newRight = getWidth() + newLeft;
                    Math.max(Math.max(newLeft, 0), this.contentBounds.left - 40);
                    // Only the right edge is clamped: it must be at least the view width and at
                    // most 40 px past contentBounds.right. The left edge is then derived from it.
                    newRight = Math.min(Math.max(getWidth(), newRight), this.contentBounds.right + 40);
                    // Lowers the guard so the override passes this drag position through, then
                    // raises it again.
                    this.restrictLayout = false;
                    layout(newRight - getWidth(), getTop(), newRight, getBottom());
                    this.restrictLayout = true;
                    int l = getLeft();
                    int t = getTop();
                    int r = getRight();
                    int b = getBottom();
                    // Updates the selected label while dragging, without snapping onto the cell.
                    snapToCell(l, r, false);
                    invalidate();
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.touching = false;
                invalidate();
                // On release or cancel, the box jumps onto the cell found for its final position.
                snapToCell(getLeft(), getRight(), true);
                break;
        }
        // Every event is consumed, so the view keeps receiving the move and up events of its
        // gesture.
        return true;
    }

    /**
     * Picks the first cell whose span, widened by tolerance on each side, contains left..right; if
     * none fits, the previous selection stays. With commit set, the view is laid out exactly on
     * that cell, and the override accepts this because the guard is lowered.
     */
    private void snapToCell(int left, int right, boolean commit) {
        for (int i = 0; i < this.cellRects.length; i++) {
            Rect inner = this.cellRects[i];
            if (left >= inner.left - this.tolerance && right <= inner.right + this.tolerance) {
                this.selectedIndex = i;
                break;
            }
        }
        if (commit) {
            Rect selectedCell = this.cellRects[this.selectedIndex];
            this.restrictLayout = false;
            layout(selectedCell.left, selectedCell.top, selectedCell.right, selectedCell.bottom);
            this.restrictLayout = true;
            if (this.listener != null) {
                OnSelectListener selectListener = this.listener;
                int index = this.selectedIndex;
            }
        }
    }

    public void layout(int l, int t, int r, int b) {
        // The guard is skipped in the layout editor and before cells are set, so the view lays out
        // normally in those cases.
        if (this.restrictLayout && !isInEditMode() && this.cellRects != null) {
            // outside layouts are only accepted when they match the selected cell
            if (this.cellRects[this.selectedIndex].equals(new Rect(l, t, r, b))) {
                super.layout(l, t, r, b);
            }
        } else {
            super.layout(l, t, r, b);
        }
    }

    public interface OnSelectListener {
    }
}
