/*
 * Click listener that calls the enclosing activity's handleBack on every tap, whichever view was
 * tapped.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$64 implements View.OnClickListener {
    final VideoEditActivity activity;

    VideoEditActivity$64(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.handleBack();
    }
}
