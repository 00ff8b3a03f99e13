/*
 * Gesture listener that hides tipView on a double tap and returns true to mark it handled. Other
 * gestures keep SimpleOnGestureListener's default behavior.
 */
package com.rd.xpkuisdk;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class LiveCameraActivity$33 extends GestureDetector.SimpleOnGestureListener
{

    LiveCameraActivity$33(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onDoubleTap(MotionEvent event)
    {
        activity.tipView.setVisibility(View.GONE);
        return true;
    }

    final LiveCameraActivity activity;
}
