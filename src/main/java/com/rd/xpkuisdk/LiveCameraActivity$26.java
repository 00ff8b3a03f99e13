/*
 * Click listener that calls the activity's deleteLastSegment for each click and ignores which view
 * was clicked.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$26 implements android.view.View.OnClickListener {

    final LiveCameraActivity activity;

    LiveCameraActivity$26(LiveCameraActivity activity)
    {
        super();
        this.activity = activity;
    }


    public final void onClick(View view)
    {
        activity.deleteLastSegment();
    }
}
