/*
 * Save listener that drives the export screen through the editor's save callbacks. onSaveStart
 * builds the progress dialog once, with its cancel and abort listeners, pins the orientation and
 * keeps the screen on; onSaveProgress feeds that dialog. onSaveEnd releases the export editor,
 * restores orientation and screen, then either hands the export path on or deletes the file and
 * reports the failure. progressDialog and cancelDialog are shared with the nested listeners, which
 * clear or dismiss them, and onSaveEnd closes whichever are still open, except on the retry path.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.WindowManager;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpkuisdk.ui.LoadingDialog2;
import com.rd.xpkuisdk.utils.AppConfig;
import com.rd.xpkuisdk.utils.AppStateChecker;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.LogUtils;

import java.io.File;

final class VideoEditActivity$37
        implements EnhanceVideoEditor.SaveListener {
    final VideoEditActivity activity;
    /**
     * Null until the first onSaveStart and again after a cancel or onSaveEnd; while null, progress
     * updates are dropped.
     */
    LoadingDialog2 progressDialog;
    /**
     * Confirm dialog shown after an abort request; kept here so it can be closed when saving ends.
     */
    Dialog cancelDialog;

    VideoEditActivity$37(VideoEditActivity activity) {
        this.activity = activity;
        progressDialog = null;
        cancelDialog = null;
    }

    @Override
    public final void onSaveProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
            progressDialog.refresh();
        }
    }

    @Override
    public final void onSaveStart(EnhanceVideoEditor videoSave) {
        // The null check stops a repeated onSaveStart from stacking a second dialog, and only the
        // call that builds the dialog pins the orientation.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(activity, activity.getString(ResourceIds.StringRes.exporting), new VideoEditActivity$37$1(this));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setAbortListener(new VideoEditActivity$37$2(this));
            activity.orientationLock = 10;
            if (activity.isLandscape)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keep-screen-on is added on every start and cleared in onSaveEnd on both success and
        // failure.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onSaveEnd(EnhanceVideoEditor videoSave, int result) {
        // The saving flag is cleared before any branch, so failed or cancelled exports also end
        // the saving state.
        AppConfig.setSaving(false);

        // Clearing the orientation lock and restarting the auto-rotate timer undoes the pin set in
        // onSaveStart.
        activity.orientationLock = 0;
        activity.startAutoRotateTimer();

        // The editor is released only if it is still held; the cancelling dialog's cancel listener
        // releases it too.
        if (activity.exportEditor != null) {
            activity.exportEditor.release();
            VideoEditActivity.access$3900(activity);
        }
        activity.cancellingExport = false;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Zero or above counts as success; negative results are error codes handled below.
        if (result >= 0) {

            // The watermark file is deleted only after a successful export.
            if (activity.watermarkConfig != null)
                AppStateChecker.deleteFile(activity.watermarkConfig.filePath);

            // returnEditResult picks which SDK callback receives the export path.
            if (activity.returnEditResult)
                SdkCallbacks.getInstance().onEditResult(activity, activity.exportPath);
            else
                SdkCallbacks.getInstance().onExportResult(activity, activity.exportPath);

            // With keepEditing the activity stays open. Otherwise the export path goes back to the
            // caller under the "编辑返回媒体地址" extra and the activity finishes. The code is not
            // RESULT_OK, which EditPreviewActivity takes as "go on editing these lists": it passes
            // this result up and closes.
            if (activity.editConfig.keepEditing) {
                VideoEditActivity.access$2900(activity, true);
            } else {
                Intent intent = new Intent();
                intent.putExtra("编辑返回媒体地址", activity.exportPath);
                activity.setResult(Activity.RESULT_FIRST_USER, intent);
                activity.finish();
            }
        } else {
            // 删除生成的文件
            new File(activity.exportPath).delete();

            // Result -8 shows no error message. The cancelling dialog is dismissed if it is shown.
            if (result == -8) {
                if (activity.cancellingDialog != null) {
                    activity.cancellingDialog.dismiss();
                    activity.cancellingDialog = null;
                }
            } else if (result == -264 && activity.retryOnUnsupported) {
                activity.orientationLock = 10;
                VideoEditActivity.access$4400(activity);
                activity.startExport();
                return;
            } else {
                // Any other error shows the generic failure text, or the buffer error text for
                // -281, and logs the message with its code.
                String hintmsg = activity.getString(ResourceIds.StringRes.exportFailed);
                if (result == -281)
                    hintmsg = activity.getString(ResourceIds.StringRes.exportBufferError);

                DialogHelper.showMessage(activity, null, hintmsg, 0);
                LogUtils.log(hintmsg + ",result:" + result);
                Log.e("VideoEditActivity", hintmsg + ",result:" + result);
            }
            // Processing ends and playback resumes unless the user had paused it.
            activity.setProcessing(false);
            if (!activity.pausedByUser) {
                activity.startPlayback();
            }
        }
        // Both dialogs are closed and cleared so the next export builds fresh ones.
        if (cancelDialog != null) {
            cancelDialog.dismiss();
            cancelDialog.cancel();
            cancelDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
