package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$21
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$21(LiveCameraActivity livecameraactivity)
    {
        activity = livecameraactivity;
    }

    /**
     * Music button click; the activity's onMusicClick does the work.
     */
    public final void onClick(View view)
    {
        activity.onMusicClick();
    }

    final LiveCameraActivity activity;
}
