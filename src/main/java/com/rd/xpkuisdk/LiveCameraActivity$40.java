/*
 * Click listener that sends each click to the activity's onAlbumClick, whichever view fired it.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$40
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$40(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.onAlbumClick();
    }

    final LiveCameraActivity activity;
}
