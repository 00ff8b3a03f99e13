/*
 * Forwards scroll events to an OnLoadListener. While the list is moving, firstItem is called each
 * time the first visible position changes, and a repeated position is filtered out through
 * mLastFirst. When scrolling settles, the view reports onPull if it cannot scroll back toward its
 * start, and otherwise onPush if it cannot scroll on toward its end. The direction is taken from
 * the layout manager's canScrollVertically. firstItem needs a LinearLayoutManager; the edge checks
 * do not.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that reports, while scrolling, the first visible item and whether the list is
 * pulled past its start (onPull) or pushed past its end (onPush).
 */
public class ParallaxRecyclerView extends RecyclerView {
    private OnLoadListener mListener;
    /**
     * The last position sent through firstItem. It starts at -1 so the first real position is
     * always sent, and it is not reset when the data changes.
     */
    private int mLastFirst = -1;

    public ParallaxRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ParallaxRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnLoadListener listener) {
        mListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mListener == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        // Passes made in the idle state, such as those after a layout change, are skipped, so only
        // user or smooth scrolling reports the first item.
        if (first != NO_POSITION && first != mLastFirst && getScrollState() != SCROLL_STATE_IDLE) {
            mLastFirst = first;
            mListener.firstItem(first);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mListener != null && state == SCROLL_STATE_IDLE) {
            // With no layout manager, the edges are checked horizontally.
            boolean vertical = getLayoutManager() != null && getLayoutManager().canScrollVertically();
            // The start is tested first, so a list too short to scroll at all reports onPull and
            // never onPush.
            if (vertical ? !canScrollVertically(-1) : !canScrollHorizontally(-1)) {
                mListener.onPull();
            } else if (vertical ? !canScrollVertically(1) : !canScrollHorizontally(1)) {
                mListener.onPush();
            }
        }
    }

    public interface OnLoadListener {
        /**
         * 第一个可见项
         */
        void firstItem(int pos);

        /**
         * 滑到开头
         */
        void onPull();

        /**
         * 滑到末尾
         */
        void onPush();
    }
}
