/*
 * Click listener that invokes access$900 on the activity for every click and ignores the view
 * argument.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$42 implements android.view.View.OnClickListener {

    final LiveCameraActivity activity;

    LiveCameraActivity$42(LiveCameraActivity activity)
    {
        super();
        this.activity = activity;
    }


    public final void onClick(View view)
    {
        LiveCameraActivity.access$900(activity);
    }
}
