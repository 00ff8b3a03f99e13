/*
 * Opens VideoPreviewActivity for a recorded video path through one shared instance.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows a recorded video.
 */
public class PreviewRouter {
    private static final PreviewRouter INSTANCE = new PreviewRouter();

    public static PreviewRouter getInstance() {
        return INSTANCE;
    }

    public void open(Activity activity, String path) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        // Uses the same extra key as NavigationHelper.openVideo, so both reach the preview screen
        // the same way.
        intent.putExtra("视频路径", path);
        activity.startActivity(intent);
    }
}
