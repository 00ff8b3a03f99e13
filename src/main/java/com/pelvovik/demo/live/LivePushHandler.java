/*
 * A push handler whose start only shows a fixed toast message. init only logs, destroy does
 * nothing, and startPush and stopPush just set or clear the bStarted flag.
 */
package com.pelvovik.demo.live;

import android.content.Context;
import android.util.Log;

import com.pelvovik.utils.Utils;

public class LivePushHandler {
    private static final String TAG = "PushHandler";

    private boolean bStarted = false;

    private Context mContext;
    private String mPushUrl;

    public LivePushHandler(Context mContext) {
        this.mContext = mContext;
    }

    public void init(float fHalfFocalLength) {
        Log.e(TAG, "init: " + this);
    }

    public void start(String pushUrl) {
        // The push URL is not used; only the toast is shown.
        Utils.autoToastNormal(mContext, "\u6b64\u7248\u4e0d\u652f\u6301");
    }

    public void startPush() {
        bStarted = true;
    }

    public void stopPush() {
        bStarted = false;
    }


    public void destroy() {

    }

}
