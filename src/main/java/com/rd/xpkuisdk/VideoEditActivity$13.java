/*
 * Click listener that calls access$9500 only when neither the subtitle panel nor the effect panel
 * is editing and showBottomBar is set; in any other case the click does nothing.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class VideoEditActivity$13
        implements View.OnClickListener {
    final VideoEditActivity activity;

    VideoEditActivity$13(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!activity.subtitlePanel.isEditing() && !activity.effectPanel.isEditing() && activity.showBottomBar)
            VideoEditActivity.access$9500(activity);
    }
}
