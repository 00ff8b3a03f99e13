/*
 * Runnable that shows or hides a recording indicator according to the visible flag given at
 * construction. Which indicator changes depends on whether altLayout is visible at run time, so
 * one task serves both layouts.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class LiveCameraActivity$11 implements Runnable {

    final LiveCameraActivity activity;
    final Boolean visible;

    LiveCameraActivity$11(LiveCameraActivity activity, Boolean visible)
    {
        super();
        this.activity = activity;
        this.visible = visible;
    }


    public final void run()
    {
        // 0 equals View.VISIBLE, so the alternate indicator is used only while altLayout is
        // showing.
        if(activity.altLayout.getVisibility() == 0)
        {
            // Unboxes visible, so a null Boolean throws here.
            if(!visible)
                activity.altIndicator.setVisibility(View.INVISIBLE);
            else
                activity.altIndicator.setVisibility(View.VISIBLE);
        } else
        if(!visible)
            activity.indicator.setVisibility(View.INVISIBLE);
        else
            activity.indicator.setVisibility(View.VISIBLE);
    }
}
