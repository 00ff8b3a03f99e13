/*
 * Runnable that enables doneButton only while recordedClips holds at least one clip; zero clips
 * leave it disabled.
 */
package com.rd.xpkuisdk;

final class LiveCameraActivity$16
    implements Runnable
{

    LiveCameraActivity$16(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        this.activity.doneButton.setEnabled(false);
        this.activity.doneButton.setEnabled(this.activity.recordedClips.size() > 0);
    }

    final LiveCameraActivity activity;
}
