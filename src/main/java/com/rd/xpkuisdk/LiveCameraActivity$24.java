/*
 * Click listener that sends each click on its view to the activity's onCancelClick, whichever view
 * fired it.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$24 implements android.view.View.OnClickListener {

    final LiveCameraActivity activity;

    LiveCameraActivity$24(LiveCameraActivity activity)
    {
        super();
        this.activity = activity;
    }


    public final void onClick(View view)
    {
        activity.onCancelClick();
    }
}
