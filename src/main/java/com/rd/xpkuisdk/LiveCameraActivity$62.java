/*
 * Click listener that invokes switchCameraFacing on the activity for every click, whichever view
 * fired it.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$62
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$62(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.switchCameraFacing();
    }

    final LiveCameraActivity activity;
}
