/*
 * Timer tick that counts playOffset up and acts only on the tick that makes it exactly 4. On that
 * tick it applies VideoEditActivity.orientationMode: 1 locks portrait, 2 locks sensor landscape,
 * and any other value follows the activity behind. A counter already above 4, such as the 10 set
 * when a save starts, never triggers it.
 */
package com.rd.xpkuisdk;

import android.content.pm.ActivityInfo;

import java.util.TimerTask;

final class EditPreviewActivity$29 extends TimerTask {
    final EditPreviewActivity activity;

    EditPreviewActivity$29(EditPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.playOffset = activity.playOffset + 1;
        if (activity.playOffset == 4) {
            if (VideoEditActivity.orientationMode == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (VideoEditActivity.orientationMode == 2) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            }
        }
    }
}
