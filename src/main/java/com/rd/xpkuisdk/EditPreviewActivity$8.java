/*
 * Follows a save that writes a reversed copy of the selected video to path, and swaps that copy
 * into the timeline when the save succeeds. onSaveStart opens one progress dialog, locks the
 * current orientation and keeps the screen on. onSaveProgress feeds the dialog while it exists.
 * onSaveEnd closes the dialog and either resumes playback after a failure or rebuilds the clip.
 * The cancel and abort listeners share the progressDialog field and may null or dismiss it, so
 * this class checks it for null before each use.
 */
package com.rd.xpkuisdk;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.WindowManager;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.LoadingDialog2;
import com.rd.xpkuisdk.utils.DialogHelper;

final class EditPreviewActivity$8 implements EnhanceVideoEditor.SaveListener {
    final EditPreviewActivity activity;
    final String path;
    /**
     * Timeline entry for the clip being reversed; its media supplies the source size, rotation,
     * flip, speed and rectangles.
     */
    final VideoOb videoOb;
    final EnhanceVideoEditor editor;
    LoadingDialog2 progressDialog;
    Dialog exitDialog;

    EditPreviewActivity$8(EditPreviewActivity activity, String path, VideoOb videoOb, EnhanceVideoEditor editor) {
        this.activity = activity;
        this.path = path;
        this.videoOb = videoOb;
        this.editor = editor;
        progressDialog = null;
        exitDialog = null;
    }

    @Override
    public final void onSaveProgress(int progress) {
        if (this.progressDialog != null) {
            this.progressDialog.setProgress(progress);
            this.progressDialog.refreshProgress();
        }
    }

    @Override
    public final void onSaveStart(EnhanceVideoEditor sender) {
        // Repeated start callbacks reuse the existing dialog instead of stacking a second one.
        if (progressDialog == null) {
            progressDialog = DialogHelper.showLoadingDialog(activity, activity.getString(ResourceIds.StringRes.reversingVideo), new EditPreviewActivity$8$1(this));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setAbortListener(new EditPreviewActivity$8$2(this, sender));
            // Setting playOffset to 10 puts it past 4, the value at which the timer task applies
            // an orientation, so the lock set below holds during the save.
            activity.playOffset = 10;
            if (activity.isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onSaveEnd(EnhanceVideoEditor sender, int retcode) {

        // A negative result leaves the timeline as it is, closes the loading dialog, resumes
        // playback and releases the editor.
        if (retcode < 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            activity.needsPlaybackRefresh = true;
            EditPreviewActivity.resumePlaybackAt(activity, activity.selectedIndex);
            editor.clear2();
            editor.release();
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The output size comes from the reversed file and the source size from the original clip;
        // their ratio scales the rectangles below.
        VideoObject videoObject = (VideoObject) EnhanceVideoEditor.createMediaObject(path);
        int width = videoObject.getWidth();
        int height = videoObject.getHeight();
        int srcWidth = ((VideoObject) videoOb.media).getWidth();
        int srcHeight = ((VideoObject) videoOb.media).getHeight();
        int rotation = ((VideoObject) videoOb.media).getRotation();
        // A quarter-turn rotation swaps the output width and height
        if (rotation == 90 || rotation == 270) {
            width = videoObject.getHeight();
            height = videoObject.getWidth();
        }
        Rect cropRect = ((VideoObject) videoOb.media).getCropRect();
        Rect previewRect = ((VideoObject) videoOb.media).getPreviewRect();
        Rect innerRect = ((VideoObject) videoOb.media).getInnerRect();
        Rect outerRect = ((VideoObject) videoOb.media).getOuterRect();
        // An all-zero crop rectangle is widened to the full source frame, so the scaling below
        // keeps the whole picture.
        if ((cropRect.left == 0) & (cropRect.right == 0) & (cropRect.top == 0) & (cropRect.bottom == 0)) {
            cropRect.right = srcWidth;
            cropRect.bottom = srcHeight;
        }
        Rect scaledCropRect = new Rect();
        // Each edge is multiplied by the output size before dividing by the source size. With
        // rotation 90 and an output reporting 1920x1080, width becomes 1080. Against a 1920-wide
        // source, a right edge of 1920 then scales to 1920*1080/1920 = 1080.
        scaledCropRect.left = (int) Math.ceil(cropRect.left * width / srcWidth);
        scaledCropRect.right = (int) Math.ceil(cropRect.right * width / srcWidth);
        scaledCropRect.top = (int) Math.ceil(cropRect.top * height / srcHeight);
        scaledCropRect.bottom = (int) Math.ceil(cropRect.bottom * height / srcHeight);
        Rect scaledPreviewRect = new Rect();
        scaledPreviewRect.left = (int) Math.ceil(previewRect.left * width / srcWidth);
        scaledPreviewRect.right = (int) Math.ceil(previewRect.right * width / srcWidth);
        scaledPreviewRect.top = (int) Math.ceil(previewRect.top * height / srcHeight);
        scaledPreviewRect.bottom = (int) Math.ceil(previewRect.bottom * height / srcHeight);
        // Rotation, flip, factor, speed and image bytes are copied from the source clip, so the
        // reversed clip keeps the same settings.
        videoObject.setRotation(rotation);
        videoObject.setFlipped(((VideoObject) videoOb.media).isFlipped());
        videoObject.setFactor(((VideoObject) videoOb.media).getFactor());
        videoObject.setSpeed(((VideoObject) videoOb.media).getSpeed());
        videoObject.setImageBytes(((VideoObject) videoOb.media).getImageBytes());
        videoObject.setFactor(((VideoObject) videoOb.media).getFactor());
        // The inner and outer rectangles are passed unscaled, with the inner rectangle's own width
        // and height.
        videoObject.setRectsWithSize(innerRect, outerRect, innerRect.width(), innerRect.height());
        videoObject.setCropRects(scaledCropRect, scaledPreviewRect);

        // The new entry starts as a copy built from the source media and then takes the reversed
        // object as its media.
        VideoOb newVideoOb = activity.copyVideoOb(videoOb.media);

        VideoOb reversedVideoOb = new VideoOb(newVideoOb);
        reversedVideoOb.media = videoObject;
        // The reversed object replaces the selected slot in the adapter list, mediaObjects and the
        // VideoOb list, so all three stay at the same index.
        activity.mediaAdapter.getMediaList().set(activity.selectedIndex, reversedVideoOb.media);
        activity.mediaAdapter.notifyDataSetChanged();
        activity.mediaObjects.set(activity.selectedIndex, reversedVideoOb.media);
        activity.replaceVideoOb(videoOb, reversedVideoOb);
        activity.updateAddItemStates();
        activity.syncEditorMedia();
        activity.scrollToItem(activity.selectedIndex);
        activity.refreshPlayer();
        // The refresh flag is set before resuming, so playback restarts at the selected item with
        // the new media.
        activity.needsPlaybackRefresh = true;
        EditPreviewActivity.resumePlaybackAt(activity, activity.selectedIndex);
        // The editor is cleared and released only after the timeline update. Failed saves release
        // it in their own branch.
        editor.clear2();
        editor.release();
    }
}
