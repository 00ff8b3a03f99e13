/*
 * A LinearLayout whose touch handling can be switched off with setScrollEnabled. While disabled,
 * it intercepts every event so no child receives any, and its own onTouchEvent declines them, so
 * the gesture is handled by neither.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PriviewLinearLayout extends LinearLayout {
    private final String scrollTag = "控制scroll";
    //是否可以滚动
    private boolean scrollEnabled;

    public PriviewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor starts with scrolling enabled, so the layout behaves as a plain
        // LinearLayout until told otherwise.
        scrollEnabled = true;
    }

    public PriviewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollEnabled = true;
    }

    public PriviewLinearLayout(Context context) {
        super(context);
        scrollEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        //不可滚动时拦截全部事件
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        }
        // Declining ACTION_DOWN here means this view gets no further events of that gesture; they
        // go back to the parent.
        return false;
    }

    public final void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
