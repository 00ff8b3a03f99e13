/*
 * Click listener that calls access$5900 with true while the bottom bar is visible and false
 * otherwise, so the argument is the bar's visibility at the moment of the click.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$11
        implements View.OnClickListener {
    final VideoEditActivity activity;

    VideoEditActivity$11(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View w) {
        if (activity.bottomBar.getVisibility() == View.VISIBLE)
            VideoEditActivity.access$5900(activity, true);
        else
            VideoEditActivity.access$5900(activity, false);
    }
}
