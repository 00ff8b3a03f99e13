package com.rd.xpkuisdk;

import android.view.MotionEvent;
import android.view.View;

final class LiveCameraActivity$35
    implements android.view.View.OnTouchListener
{

    LiveCameraActivity$35(LiveCameraActivity livecameraactivity)
    {
        activity = livecameraactivity;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Every touch goes to the gesture detector, and its result decides whether the touch is
        // consumed.
        return activity.gestureDetector.onTouchEvent(motionevent);
    }

    final LiveCameraActivity activity;
}
