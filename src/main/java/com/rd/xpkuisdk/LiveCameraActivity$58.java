package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$58
    implements android.view.View.OnClickListener
{
    LiveCameraActivity$58(LiveCameraActivity livecameraactivity)
    {
        activity = livecameraactivity;
    }

    /**
     * Next button click; the activity's onNextClick does the work.
     */
    public final void onClick(View view)
    {
        activity.stopOrFinish();
    }

    final LiveCameraActivity activity;
}
