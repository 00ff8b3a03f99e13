/*
 * Centres the item that is smooth-scrolled to, instead of just bringing it into view. When
 * enableFull is set, smoothScrollToPosition records the global visible rectangles of the
 * RecyclerView and its parent in two shared Rect fields. It hands them to a fresh
 * CenterSmoothScroller, which uses them to centre the item against the parent rather than the
 * list. Layout passes go through a guard that logs and swallows IndexOutOfBoundsException.
 */
package com.dalrivio.camera.manager.layoutmanager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    private static final String TAG = "CenterLayoutManager";
    private Rect rect = new Rect();
    private Rect rectParent = new Rect();
    /**
     * Fixed at construction; the one- and attribute-based constructors leave it false, so their
     * rects stay empty and scrolls centre within the list itself.
     */
    private boolean enableFull;

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, @RecyclerView.Orientation int orientation, boolean reverseLayout) {
        this(context, orientation, reverseLayout, false);

    }

    public CenterLayoutManager(Context context, @RecyclerView.Orientation int orientation, boolean reverseLayout, boolean enableFull) {
        super(context, orientation, reverseLayout);
        this.enableFull = enableFull;
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //使用try-catch规避RecyclerView的IOOBE
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is only logged; nothing here retries the layout pass.
            Log.e(TAG, "onLayoutChildren：meet a IOOBE in RecyclerView" + e.toString());
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (enableFull) {
            // Rects are refreshed on every call, so they match the current on-screen position;
            // without enableFull they stay all-zero and the scroller ignores them.
            recyclerView.getGlobalVisibleRect(rect);
            ViewParent parent = recyclerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).getGlobalVisibleRect(rectParent);

            }
        }
        // The scroller keeps references to the two field Rects rather than copies, so each scroll
        // sees the latest values written above.
        CenterSmoothScroller scroller = new CenterSmoothScroller(recyclerView.getContext(), rect, rectParent);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);

    }


    private static class CenterSmoothScroller extends LinearSmoothScroller {
        Rect mRect, mRectParent;


        public CenterSmoothScroller(Context context, Rect rect, Rect rectParent) {
            super(context);
            mRect = rect;
            mRectParent = rectParent;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            int measuredWidth = mRectParent.width();
            // An empty parent width or empty list rect skips the adjustment, giving plain centring
            // inside the list's own box.
            if (measuredWidth > 0 && !mRect.isEmpty()) {
                int i = mRect.left - mRectParent.left;
                // When the list is inset more on the left than on the right, the box is narrowed
                // so its centre matches the parent's centre: parent 0–1080, list 200–1080 gives i
                // = 200 and boxEnd = 1080 − 400 = 680, so with boxStart 0 the centre is local 340,
                // which is global 540.
                if (i > mRectParent.right - mRect.right)
                    boxEnd = measuredWidth - i * 2;
            }
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel; at 480 dpi this is about 0.21 ms, so a 1000 px scroll takes
            // roughly 208 ms.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
