/*
 * Click listener that first resets the activity to its default actions and then runs
 * onBackPressed, so the back handling sees the default action state.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$4
        implements View.OnClickListener {
    final VideoEditActivity activity;

    VideoEditActivity$4(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showDefaultActions();
        activity.onBackPressed();
    }
}
