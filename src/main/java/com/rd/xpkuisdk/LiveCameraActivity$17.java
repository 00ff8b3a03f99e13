/*
 * Runnable that disables altDoneButton, whatever the number of recorded clips.
 */
package com.rd.xpkuisdk;

final class LiveCameraActivity$17
    implements Runnable
{
    LiveCameraActivity$17(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.altDoneButton.setEnabled(false);
    }

    final LiveCameraActivity activity;
}
