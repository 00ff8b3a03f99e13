/*
 * Click listener that invokes deleteLastSegment on the activity for every click, whichever view
 * fired it.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$57
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$57(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.deleteLastSegment();
    }

    final LiveCameraActivity activity;
}
