/*
 * Click listener that sends a click on its view to the activity's handleBack method.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$10
        implements View.OnClickListener {
    final VideoEditActivity activity;

    VideoEditActivity$10(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.handleBack();
    }
}
