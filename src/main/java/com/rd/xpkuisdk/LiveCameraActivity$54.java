/*
 * Click listener that flips the global RecordConfig option by setting the opposite of its current
 * state.
 */
package com.rd.xpkuisdk;

import android.view.View;

import com.rd.recorder.RecordConfig;

final class LiveCameraActivity$54
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$54(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        RecordConfig.setOptionEnabled(!RecordConfig.isOptionEnabled());
        // This is called after the toggle, so access$1000 works with the new option value.
        LiveCameraActivity.access$1000(activity);
    }

    final LiveCameraActivity activity;
}
