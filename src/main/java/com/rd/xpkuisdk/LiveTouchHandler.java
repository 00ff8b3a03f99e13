/*
 * Treats a short, still touch on the camera preview as a tap and asks the recorder to focus.
 * ACTION_DOWN records the position and time, and ACTION_UP compares against them.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.rd.recorder.RecordConfig;
import com.rd.recorder.TouchRecorder;

/**
 * Touches on the camera preview: a tap focuses the camera.
 */
public class LiveTouchHandler implements TouchRecorder {
    /**
     * Movement in pixels below which a touch still counts as a tap.
     */
    private final int touchSlop;
    private float downX, downY;
    private long downTime;

    public LiveTouchHandler(Activity activity) {
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                // A tap must stay within the slop on both axes and last less than twice the tap
                // timeout; for example, a 100 ms timeout allows up to 200 ms.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop
                        && event.getEventTime() - downTime < ViewConfiguration.getTapTimeout() * 2L) {
                    RecordConfig.tapFocus();
                }
                break;
            // Moves and cancels are ignored, so a cancelled touch keeps its down values until the
            // next ACTION_DOWN.
            default:
                break;
        }
    }
}
