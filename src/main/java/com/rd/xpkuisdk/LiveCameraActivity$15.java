/*
 * Runnable that enables altDoneButton only while recordedClips holds at least one clip; zero clips
 * leave it disabled.
 */
package com.rd.xpkuisdk;

final class LiveCameraActivity$15
    implements Runnable
{

    LiveCameraActivity$15(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.altDoneButton.setEnabled(false);
        activity.altDoneButton.setEnabled(activity.recordedClips.size() > 0);
    }

    final LiveCameraActivity activity;
}
