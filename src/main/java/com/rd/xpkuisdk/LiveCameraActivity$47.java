/*
 * Click listener that forwards each click to the activity's deleteLastSegment and ignores the view
 * argument.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$47
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$47(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.deleteLastSegment();
    }

    final LiveCameraActivity activity;
}
