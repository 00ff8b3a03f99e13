/*
 * Click listener that runs the enclosing activity's showTabAnimation on every tap and ignores
 * which view was tapped.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$5 implements View.OnClickListener {
    final VideoEditActivity activity;

    VideoEditActivity$5(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showTabAnimation();
    }
}
