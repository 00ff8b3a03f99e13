package com.rd.xpkuisdk;

final class LiveCameraActivity$68
    implements Runnable
{

    LiveCameraActivity$68(LiveCameraActivity livecameraactivity)
    {
        activity = livecameraactivity;
    }

    /**
     * When posted, this runnable triggers the activity's normal back handling.
     */
    public final void run()
    {
        activity.onBackPressed();
    }

    final LiveCameraActivity activity;
}
