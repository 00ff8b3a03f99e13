/*
 * Click listener that hides hintView (GONE, so it takes no layout space) and turns the hint off
 * through AppConfig.setHintEnabled(false).
 */
package com.rd.xpkuisdk;

import android.view.View;

import com.rd.xpkuisdk.utils.AppConfig;

final class LiveCameraActivity$28
    implements android.view.View.OnClickListener
{

    LiveCameraActivity$28(LiveCameraActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.hintView.setVisibility(View.GONE);
        AppConfig.setHintEnabled(false);
    }

    final LiveCameraActivity activity;
}
