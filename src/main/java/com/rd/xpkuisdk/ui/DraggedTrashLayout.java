package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The layer over the preview that shows the trash area while an item is dragged. Every touch it
 * gets goes to its DraggedView, which follows the finger.
 */
public class DraggedTrashLayout extends RelativeLayout {

    public DraggedTrashLayout(Context context) {
        super(context);
    }

    public DraggedTrashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggedTrashLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DraggedView dragged = findDraggedView();
        if (dragged != null && dragged.isDragging()) {
            MotionEvent event = MotionEvent.obtain(ev);
            event.offsetLocation(-dragged.getLeft(), -dragged.getTop());
            boolean handled = dragged.onTouchEvent(event);
            event.recycle();
            return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    private DraggedView findDraggedView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DraggedView) {
                return (DraggedView) getChildAt(i);
            }
        }
        return null;
    }
}
