/*
 * Touch listener for the capture control. In video mode a press starts recording and a release
 * stops it. In photo mode a release takes a 360 by 640 picture saved under a PIC jpg path in the
 * save directory.
 */
package com.rd.xpkuisdk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.recorder.RecordConfig;
import com.rd.xpkuisdk.utils.MediaPathBuilder;

final class LiveCameraActivity$19
    implements android.view.View.OnTouchListener
{

    LiveCameraActivity$19(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
        switch(event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // A press is ignored if it comes within 1000 ms of the last accepted press or once
            // currentProgress has reached maxProgress. For example, a press 800 ms after the last
            // one does nothing.
            if(!activity.photoMode && SystemClock.uptimeMillis() - lastClickTime >= 1000L && activity.currentProgress < activity.maxProgress)
            {
                lastClickTime = SystemClock.uptimeMillis();
                LiveCameraActivity.access$800(activity);
                activity.startRecording();
            }
            break;

        case MotionEvent.ACTION_UP:
            if(activity.photoMode)
            {
                RecordConfig.takePicture(MediaPathBuilder.build(MediaPathBuilder.getSaveDir(), "PIC", "jpg"), 360, 640, 50);
            } else
            if(activity.recording)
                activity.setRecordingState(false);
            break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    private long lastClickTime;
    final LiveCameraActivity activity;
}
