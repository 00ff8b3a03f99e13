/*
 * Handler on the given looper that carries out UI work that other parts request by message code.
 * Message 6 starts an export cancel, 55 sets the edit screen up for the current orientation and
 * resumes playback, 7 hides the rotate panel and may hide the system bars, 11 restores edit mode,
 * and recreateMessage recreates the activity. Codes not listed do nothing.
 */
package com.rd.xpkuisdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.rd.lib.utils.DisplayUtil;
import com.rd.xpkuisdk.utils.DialogHelper;

final class VideoEditActivity$38
        extends Handler {
    final VideoEditActivity activity;

    VideoEditActivity$38(VideoEditActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 6) {
            // The flag is set before the dialog exists, so that dialog's cancel listener finishes
            // the activity.
            activity.cancellingExport = true;
            activity.cancellingDialog = DialogHelper.createLoadingDialog(activity, "取消中...", false, new VideoEditActivity$38$1(this));
            activity.cancellingDialog.show();
            activity.uiHandler.postDelayed(new VideoEditActivity$38$2(this), 5000);//5秒后解锁
        } else if (msg.what == 55) {
            VideoEditActivity.access$4900(activity);
            VideoEditActivity.access$5000(activity);
            activity.playButton.setVisibility(View.GONE);
            // Landscape makes the progress view editable and shows it with its hint and the
            // default actions; portrait selects the default tab and shows the menu layout instead.
            if (activity.isLandscape) {
                VideoEditActivity.access$7200(activity);
                activity.progressView.setEditable(true);
                activity.progressView.setVisibility(View.VISIBLE);
                activity.hintView.setVisibility(View.VISIBLE);
                activity.showDefaultActions();
                VideoEditActivity.access$7900(activity);
            } else {
                activity.selectDefaultTab();
                activity.setViewVisible(ResourceIds.IdRes.menuLayout, true);
            }
            // Processing ends before playback starts, and keep-screen-on is cleared as in
            // onSaveEnd.
            activity.setProcessing(false);
            activity.startPlayback();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (msg.what == 7) {
            // Message 7 comes from the hide timer and acts only while the rotate panel is visible.
            if (activity.rotatePanel.getVisibility() == View.VISIBLE) {
                activity.rotatePanel.setVisibility(View.INVISIBLE);
                // System bars are hidden only when the bottom bar is also hidden and the device
                // supports immersive mode.
                if (activity.bottomBar.getVisibility() != View.VISIBLE) {
                    if (DisplayUtil.isImmersiveSupported()) {
                        // With IMMERSIVE_STICKY a swipe shows the system bars for a moment before
                        // they hide again.
                        activity.contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            }
        } else if (msg.what == 11)
        {
            activity.restoreEditMode();
        }else  if( msg.what==activity.recreateMessage)
        {
            // This check comes after the fixed codes, so a recreateMessage equal to 6, 55, 7 or 11
            // never recreates.
            activity.recreate();
        }
    }
}
