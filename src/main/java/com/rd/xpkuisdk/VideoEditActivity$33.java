/*
 * Runnable that undoes the half-screen layout: the lower layout starts at offsetY and runs to the
 * screen bottom, the add button takes its full background and hides, and the dubbing, effect and
 * time controls show.
 */
package com.rd.xpkuisdk;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.rd.lib.utils.DisplayUtil;

final class VideoEditActivity$33
        implements Runnable {
    final VideoEditActivity activity;

    VideoEditActivity$33(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics();
        // Example: on a 1920-pixel screen with offsetY 400 the layout is 1520 high with a 400 top
        // margin; an offsetY above the screen height would give a negative height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels - activity.offsetY);
        layoutParams.setMargins(0, activity.offsetY, 0, 0);
        activity.findViewById(ResourceIds.IdRes.lowerLayout).setLayoutParams(layoutParams);
        activity.addButton.setBackgroundResource(ResourceIds.DrawableIds.addButtonFull);
        activity.addButton.setVisibility(View.INVISIBLE);
        activity.dubbingButton.setVisibility(View.VISIBLE);
        activity.effectButton.setVisibility(View.VISIBLE);
        activity.timeLabel.setVisibility(View.VISIBLE);
    }
}
