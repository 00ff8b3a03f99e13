/*
 * Click listener that forwards each click to the activity's animateBottomPanel and ignores the
 * view argument.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$29
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$29(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.animateBottomPanel();
    }

    final LiveCameraActivity activity;
}
