/*
 * Click listener that sends each click to the activity's switchMode, whichever view fired it.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$32
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$32(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.switchMode();
    }

    final LiveCameraActivity activity;
}
