/*
 * Click listener that forwards each click to the activity's switchMode and ignores the view
 * argument.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$31
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$31(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.switchMode();
    }

    final LiveCameraActivity activity;
}
