/*
 * Click listener that runs the activity's onBackPressed for each click, just as the back key
 * would.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$51
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$51(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.onBackPressed();
    }

    final LiveCameraActivity activity;
}
