/*
 * Runnable that sizes the lower layout to run from a start line to the bottom of the screen: with
 * useView the start line is the edit panel's top edge in the window, otherwise it is half the
 * screen height.
 */
package com.rd.xpkuisdk;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.rd.lib.utils.DisplayUtil;

final class VideoEditActivity$35
        implements Runnable {
    final VideoEditActivity activity;
    final boolean useView;

    VideoEditActivity$35(VideoEditActivity activity, boolean useView) {
        this.activity = activity;
        this.useView = useView;
    }

    @Override
    public final void run() {
        DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics();
        if (useView) {
            View bar = activity.findViewById(ResourceIds.IdRes.editPanel);
            int screenPos[] = new int[2];
            // getLocationInWindow writes x to index 0 and y to index 1; only y is used, and it
            // reflects the panel's place only after the panel has been laid out.
            bar.getLocationInWindow(screenPos);
            // Example: with the panel's top at 1200 on a 1920-pixel screen, the layout is 720 high
            // with a 1200 top margin, so it starts level with the panel.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels - screenPos[1]);
            layoutParams.setMargins(0, screenPos[1], 0, 0);
            activity.findViewById(ResourceIds.IdRes.lowerLayout).setLayoutParams(layoutParams);
        } else {
            // Same half-screen split as the fixed layout: 1920 pixels gives height 960 and margin
            // 960.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels / 2);
            layoutParams.setMargins(0, displayMetrics.heightPixels / 2, 0, 0);
            activity.findViewById(ResourceIds.IdRes.lowerLayout).setLayoutParams(layoutParams);
        }
    }
}
