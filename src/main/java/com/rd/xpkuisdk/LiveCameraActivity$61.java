/*
 * Click listener that flips the global RecordConfig option by setting the opposite of its current
 * state.
 */
package com.rd.xpkuisdk;

import android.view.View;

import com.rd.recorder.RecordConfig;

final class LiveCameraActivity$61
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$61(LiveCameraActivity activity)
    {
        this.activity = activity;

    }

    public final void onClick(View view)
    {
        RecordConfig.setOptionEnabled(!RecordConfig.isOptionEnabled());
        // This follows the toggle, so access$1000 runs against the option's new state.
        LiveCameraActivity.access$1000(activity);
    }

    final LiveCameraActivity activity;
}
