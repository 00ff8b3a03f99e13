/*
 * Click listener that invokes switchCameraFacing on the activity for each click and ignores the
 * view argument.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$55
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$55(LiveCameraActivity activity)
    {
        this.activity = activity;

    }

    public final void onClick(View view)
    {
        activity.switchCameraFacing();
    }

    final LiveCameraActivity activity;
}
