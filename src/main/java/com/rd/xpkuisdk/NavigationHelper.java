package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Where the trim screen goes with its result when it runs on its own.
 */
public class NavigationHelper {
    private static final NavigationHelper INSTANCE = new NavigationHelper();

    public static NavigationHelper getInstance() {
        return INSTANCE;
    }

    /** Plays the exported video. */
    public void openVideo(Activity activity, String path) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra("视频路径", path);
        activity.startActivity(intent);
    }

    /** Hands the trimmed range back to the screen that started the trim. */
    public void openTrimResult(Activity activity, int start, int end) {
        Intent intent = new Intent();
        intent.putExtra("intercept_start", start);
        intent.putExtra("intercept_end", end);
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /** Leaves with result code resultCode. */
    public void navigate(Activity activity, int resultCode) {
        activity.setResult(resultCode);
        activity.finish();
    }
}
