package com.rd.xpkuisdk;

/**
 * Shows or hides whichever indicator is active: altIndicator while altLayout is visible, otherwise
 * indicator.
 */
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
        if(activity.altLayout.getVisibility() == 0)
        {
            // Unboxes visible, so a null Boolean throws here; 4 is INVISIBLE and 0 is VISIBLE.
            if(!visible)
                activity.altIndicator.setVisibility(4);
            else
                activity.altIndicator.setVisibility(0);
        } else
        if(!visible)
            activity.indicator.setVisibility(4);
        else
            activity.indicator.setVisibility(0);
    }
}
