/*
 * Click listener that sends a click on its view to the activity's handleBack method.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$3
        implements View.OnClickListener {
    final VideoEditActivity activity;

    VideoEditActivity$3(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.handleBack();
    }
}
