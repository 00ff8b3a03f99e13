/*
 * Click listener that forwards any click on its view to the activity's onMusicClick and ignores
 * the view argument.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$21
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$21(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.onMusicClick();
    }

    final LiveCameraActivity activity;
}
