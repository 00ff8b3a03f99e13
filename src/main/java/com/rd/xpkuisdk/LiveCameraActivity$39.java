/*
 * Click listener that forwards each click to the activity's onAlbumClick and ignores the view
 * argument.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$39
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$39(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.onAlbumClick();
    }

    final LiveCameraActivity activity;
}
