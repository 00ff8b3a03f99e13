/*
 * Click listener that clears all four compound drawables of filterText, then animates the bottom
 * panel through animateBottomPanel.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$30
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$30(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.filterText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        activity.animateBottomPanel();
    }

    final LiveCameraActivity activity;
}
