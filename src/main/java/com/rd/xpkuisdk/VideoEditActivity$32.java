/*
 * Runnable that puts the lower layout on the bottom half of the screen and sets the buttons for
 * that layout: the add button takes its half background and shows, the dubbing and effect buttons
 * become invisible and the time label is removed.
 */
package com.rd.xpkuisdk;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.rd.lib.utils.DisplayUtil;

final class VideoEditActivity$32
        implements Runnable {
    final VideoEditActivity activity;

    VideoEditActivity$32(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics();
        // Example: on a 1920-pixel-high screen the layout is 960 high with a 960 top margin; with
        // an odd height, integer division leaves the layout one pixel short of the bottom.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels / 2);
        layoutParams.setMargins(0, displayMetrics.heightPixels / 2, 0, 0);
        activity.findViewById(ResourceIds.IdRes.lowerLayout).setLayoutParams(layoutParams);
        activity.addButton.setBackgroundResource(ResourceIds.DrawableIds.addButtonHalf);
        activity.addButton.setVisibility(View.VISIBLE);
        activity.dubbingButton.setVisibility(View.INVISIBLE);
        activity.effectButton.setVisibility(View.INVISIBLE);
        activity.timeLabel.setVisibility(View.GONE);
    }
}
