/*
 * Touch listener that passes each touch event to the activity's gestureDetector and returns its
 * result as whether the event was consumed.
 */
package com.rd.xpkuisdk;

import android.view.MotionEvent;
import android.view.View;

final class LiveCameraActivity$35
    implements android.view.View.OnTouchListener
{

    LiveCameraActivity$35(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
        return activity.gestureDetector.onTouchEvent(event);
    }

    final LiveCameraActivity activity;
}
