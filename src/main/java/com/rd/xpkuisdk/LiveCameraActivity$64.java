/*
 * Click listener that calls stopOrFinish on the activity for each click, whichever view fired it.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$64
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$64(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.stopOrFinish();
    }

    final LiveCameraActivity activity;

}
