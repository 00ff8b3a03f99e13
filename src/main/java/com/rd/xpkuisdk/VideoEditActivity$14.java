/*
 * Editor info listener that reacts to two codes: on 2 it builds a loading dialog and, if
 * lockOrientationOnLoad is set, pins the orientation; on 201 it passes an int array to the
 * progress bar as dot positions.
 */
package com.rd.xpkuisdk;

import android.content.pm.ActivityInfo;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpkuisdk.utils.DialogHelper;

final class VideoEditActivity$14
        implements EnhanceVideoEditor.InfoListener {
    final VideoEditActivity activity;

    VideoEditActivity$14(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onInfo(int what, Object val) {
        if (what == 2) {
            DialogHelper.createLoadingDialog(activity, "加载中...", false, null);
            if (activity.lockOrientationOnLoad) {
                // Sensor landscape still lets the device turn between the two landscape sides,
                // while portrait is fixed.
                activity.orientationLock = 10;
                if (activity.isLandscape)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                VideoEditActivity.access$000(activity);
            }
        } else if (what == 201 && val != null) {
            // The value for code 201 must be an int array; any other type throws
            // ClassCastException here.
            int pos_value[] = (int[]) val;
            activity.progressBar.setDotPositions(pos_value);
        }
        // False is returned for every code, handled or not.
        return false;
    }
}
