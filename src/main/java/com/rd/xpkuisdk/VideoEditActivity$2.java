/*
 * Click listener that sends a click through the activity's onBackPressed, the same method the
 * system back key calls.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$2
        implements View.OnClickListener {
    final VideoEditActivity activity;

    VideoEditActivity$2(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
