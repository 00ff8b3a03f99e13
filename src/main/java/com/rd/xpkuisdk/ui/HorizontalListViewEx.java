/*
 * A horizontal scroll view that shows the views of a ViewAdapter's ListItems inside a
 * LinearLayout. The container must be given through setContainer before setAdapter, because
 * setAdapter clears and refills it at once. scrollToItem scrolls just far enough to show one
 * item's view. The touch, measure, scroll and screen-state overrides only pass through to
 * HorizontalScrollView.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.rd.xpkuisdk.adapter.ViewAdapter;
import com.rd.xpkuisdk.model.ListItem;

@SuppressLint("NewApi")
public class HorizontalListViewEx extends HorizontalScrollView {
    private LinearLayout container;
    private ViewAdapter dataAdapter;

    public HorizontalListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setContainer(LinearLayout layout) {
        this.container = layout;
    }

    public final void setAdapter(ViewAdapter dataAdapter) {
        this.dataAdapter = dataAdapter;
        // The adapter is linked to this view before the container is filled.
        this.dataAdapter.attachView(this);
        // Removing the views from an earlier call first means reusing the same item views does not
        // break Android's rule that a view has only one parent.
        container.removeAllViews();
        // Views are added in the adapter's iteration order, which becomes their left-to-right
        // order.
        for (ListItem itemData : this.dataAdapter) {
            container.addView(itemData.getView());
        }
    }

    public final void scrollToItem(ListItem selectedItem) {
        int scrollX = getScrollX();
        View itemView = selectedItem.getView();
        // Scroll offset that brings the item's left edge, minus the container's left padding, to
        // the left side of the view.
        final int itemLeft = selectedItem.getView().getLeft() - container.getPaddingLeft();
        // Offset that shows the item's right edge at the view's right side: width 600, item right
        // 1000 and no padding give 400, so from scrollX 0 the view scrolls to 400. An item already
        // in view causes no scroll.
        final int itemRight = itemView.getRight() - getWidth() + container.getPaddingRight();
        if (itemLeft < scrollX) {
            smoothScrollTo(itemLeft, getScrollY());
        } else if (itemRight > scrollX) {
            smoothScrollTo(itemRight, getScrollY());
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
