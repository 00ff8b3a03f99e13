/*
 * A FrameLayout that, when child touch is enabled, sends every touch event straight to its second
 * child if that child is a DraggedTrashLayout, skipping its own normal dispatch. Otherwise touches
 * follow the standard FrameLayout path, and setChildTouchEnabled switches between the two.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PriviewLayout extends FrameLayout {
    //是否请求子View接收事件
    private boolean childTouchEnabled = false;

    public PriviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (childTouchEnabled) {
            // Index 1 is the second child; with fewer children this is null, the instanceof check
            // fails and normal dispatch runs.
            View view = this.getChildAt(1);
            if (view instanceof DraggedTrashLayout) {
                //让删除区域的层对事件进行处理
                return ((DraggedTrashLayout) view).dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void setChildTouchEnabled(boolean enabled) {
        childTouchEnabled = enabled;
    }

    public PriviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriviewLayout(Context context) {
        this(context, null);
    }

}
