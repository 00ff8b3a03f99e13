/*
 * Runnable that disables doneButton, whatever the number of recorded clips.
 */
package com.rd.xpkuisdk;

final class LiveCameraActivity$18
    implements Runnable
{

    LiveCameraActivity$18(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.doneButton.setEnabled(false);
    }

    final LiveCameraActivity activity;
}
