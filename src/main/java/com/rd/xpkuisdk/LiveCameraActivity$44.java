/*
 * Click listener that sends each click on its view to the activity's onCancelClick and ignores the
 * view argument.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$44
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$44(LiveCameraActivity activity)
    {
        this.activity = activity;

    }

    public final void onClick(View view)
    {
        activity.onCancelClick();
    }

    final LiveCameraActivity activity;
}
