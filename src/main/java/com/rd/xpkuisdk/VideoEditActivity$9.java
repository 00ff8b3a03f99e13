/*
 * Click listener that runs the enclosing activity's onBackPressed on every tap, so it behaves like
 * the system back key.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$9 implements View.OnClickListener {
    final VideoEditActivity activity;

    VideoEditActivity$9(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackPressed();
    }
}
