/*
 * Click listener that flips the global RecordConfig option by reading its current state and
 * setting the opposite.
 */
package com.rd.xpkuisdk;

import android.view.View;

import com.rd.recorder.RecordConfig;

final class LiveCameraActivity$36
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$36(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        RecordConfig.setOptionEnabled(!RecordConfig.isOptionEnabled());
        // This runs after the toggle, so access$1000 sees the new option state.
        LiveCameraActivity.access$1000(activity);
    }

    final LiveCameraActivity activity;
}
