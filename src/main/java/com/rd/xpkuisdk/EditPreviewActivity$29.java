package com.rd.xpkuisdk;

import java.util.TimerTask;

final class EditPreviewActivity$29 extends TimerTask {
    final EditPreviewActivity activity;

    EditPreviewActivity$29(EditPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only the fourth tick sets an orientation: portrait, sensor landscape or behind.
        // onSaveStart moves the counter to 10, past 4, which stops this.
        activity.playOffset = activity.playOffset + 1;
        if (activity.playOffset == 4) {
            if (VideoEditActivity.orientationMode == 1) {
                activity.setRequestedOrientation(1);
            } else if (VideoEditActivity.orientationMode == 2) {
                activity.setRequestedOrientation(6);
            } else {
                activity.setRequestedOrientation(3);
            }
        }
    }
}
