package com.dalrivio.camera.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * 列表平滑滚动
 */
public class RecyclerUtil {

    /**
     * Scrolls smoothly until the position is the first visible row.
     */
    public static void smoothRv(int position, LinearLayoutManager manager, Context context) {
        smoothRv(position, manager, context, true);
    }

    /**
     * @param toStart true: the row ends at the start of the list; false: it just comes into view
     */
    public static void smoothRv(int position, LinearLayoutManager manager, Context context, boolean toStart) {
        if (manager == null || context == null || position < 0) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected int getHorizontalSnapPreference() {
                return toStart ? SNAP_TO_START : SNAP_TO_ANY;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return toStart ? SNAP_TO_START : SNAP_TO_ANY;
            }
        };
        scroller.setTargetPosition(position);
        manager.startSmoothScroll(scroller);
    }
}
