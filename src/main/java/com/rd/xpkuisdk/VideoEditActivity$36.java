/*
 * Runnable that attaches the subtitle panel to the view with the subtitleAnchor id, passing
 * whether the activity is landscape.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$36
        implements Runnable {
    final VideoEditActivity activity;

    VideoEditActivity$36(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // findViewById returns null when the id is not in the current layout, and that null is
        // passed on.
        activity.subtitlePanel.attach((View) activity.findViewById(ResourceIds.IdRes.subtitleAnchor), activity.isLandscape);
    }
}
