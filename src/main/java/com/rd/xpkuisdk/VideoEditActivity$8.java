/*
 * Click listener that passes the enclosing activity to VideoEditActivity.access$9100 on every tap;
 * the tapped view is not passed on.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$8 implements View.OnClickListener {
    final VideoEditActivity activity;

    VideoEditActivity$8(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        VideoEditActivity.access$9100(this.activity);
    }
}
