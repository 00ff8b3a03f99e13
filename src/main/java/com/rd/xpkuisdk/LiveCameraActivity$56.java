/*
 * Runnable that calls access$5200 on the activity, then sets the pending transition to 0 and 0 so
 * no animation plays.
 */
package com.rd.xpkuisdk;

final class LiveCameraActivity$56
    implements Runnable
{

    LiveCameraActivity$56(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        LiveCameraActivity.access$5200(activity);
        activity.overridePendingTransition(0, 0);
    }

    final LiveCameraActivity activity;
}
