package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the copy of a media item that the user drags and moves it with the finger. While it
 * moves, the move listener gets the point; on release the drop listener hears whether it was
 * dropped above the boundary (on the trash area: delete) or below it.
 */
public class DraggedView extends View {
    public interface OnMoveListener {
        void onMove(int x, int y);
    }

    public interface OnDropListener {
        void onDropDelete();

        void onDropEnd();
    }

    public interface DragStateListener {
        void onDragStarted();

        void onDragFinished();
    }

    /** State: 0 idle, 1 dragging. */
    private int state;
    private boolean locked;
    private int boundary = -1;
    private Bitmap bitmap;
    private final Rect dragRect = new Rect();
    private int touchOffsetX, touchOffsetY;
    private boolean touchSeen;
    private OnMoveListener moveListener;
    private OnDropListener dropListener;
    private DragStateListener dragStateListener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public DraggedView(Context context) {
        this(context, null);
    }

    public DraggedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAlpha(200);
    }

    public void setMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    public void setDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setDragStateListener(DragStateListener listener) {
        dragStateListener = listener;
    }

    /** y (in this view) above which a drop deletes; -1 for no trash area. */
    public void setBoundary(int y) {
        boundary = y;
    }

    /** A locked view starts no drag. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setState(int state) {
        this.state = state;
        if (state == 0) {
            bitmap = null;
            invalidate();
        }
    }

    public boolean isDragging() {
        return state == 1;
    }

    /** Starts dragging bitmap, first drawn at (left, top, right, bottom). */
    public void startDrag(Bitmap bitmap, int left, int top, int right, int bottom) {
        if (locked) {
            return;
        }
        this.bitmap = bitmap;
        dragRect.set(left, top, right, bottom);
        touchSeen = false;
        state = 1;
        if (dragStateListener != null) {
            dragStateListener.onDragStarted();
        }
        invalidate();
    }

    /** Ends the drag where the item is now, as a drop below the boundary. */
    public void endDrag() {
        if (state == 1) {
            finish(false);
        }
    }

    private void finish(boolean onTrash) {
        state = 0;
        bitmap = null;
        invalidate();
        if (dropListener != null) {
            if (onTrash) {
                dropListener.onDropDelete();
            } else {
                dropListener.onDropEnd();
            }
        }
        if (dragStateListener != null) {
            dragStateListener.onDragFinished();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state != 1) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!touchSeen) {
                    touchSeen = true;
                    touchOffsetX = x - dragRect.left;
                    touchOffsetY = y - dragRect.top;
                }
                dragRect.offsetTo(x - touchOffsetX, y - touchOffsetY);
                invalidate();
                if (moveListener != null) {
                    moveListener.onMove(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                finish(boundary >= 0 && y < boundary);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finish(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 1 && bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, dragRect, paint);
        }
    }
}
