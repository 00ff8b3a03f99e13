/*
 * Runnable that calls the activity's onBackPressed when run, so back handling can be queued as a
 * task.
 */
package com.rd.xpkuisdk;

final class LiveCameraActivity$68
    implements Runnable
{

    LiveCameraActivity$68(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.onBackPressed();
    }

    final LiveCameraActivity activity;
}
