/*
 * Timer task that adds one to the activity's hideCounter on each run and, once the counter passes
 * 8, posts message 7 on every run.
 */
package com.rd.xpkuisdk;

import java.util.TimerTask;

final class VideoEditActivity$24
        extends TimerTask {
    final VideoEditActivity activity;

    VideoEditActivity$24(VideoEditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.hideCounter = 1 + activity.hideCounter;
        if (activity.hideCounter > 8) {
            // The task runs on the timer's thread, so view work is handed to the UI handler.
            activity.uiHandler.sendEmptyMessage(7);
        }
    }
}
