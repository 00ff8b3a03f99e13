/*
 * Click listener that holds a LiveCameraActivity, but its onClick body is empty, so a click
 * changes nothing.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$27
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$27(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
    }

    final LiveCameraActivity activity;
}
