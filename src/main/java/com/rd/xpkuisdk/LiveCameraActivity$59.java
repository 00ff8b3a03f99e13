/*
 * Click listener that hands each click to the activity's onBackPressed, the same path the back key
 * takes.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$59
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$59(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.onBackPressed();
    }

    final LiveCameraActivity activity;
}
