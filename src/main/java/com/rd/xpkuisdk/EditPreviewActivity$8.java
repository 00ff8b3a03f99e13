package com.rd.xpkuisdk;

import android.app.Dialog;
import android.graphics.Rect;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.LoadingDialog2;
import com.rd.xpkuisdk.utils.DialogHelper;

/**
 * Save listener for reversing the selected clip. On success it swaps the reversed file in at
 * selectedIndex, keeping the source clip's settings.
 */
final class EditPreviewActivity$8 implements EnhanceVideoEditor.SaveListener {
    final EditPreviewActivity activity;
    final String path;
    final VideoOb videoOb;
    final EnhanceVideoEditor editor;
    LoadingDialog2 progressDialog;
    Dialog exitDialog;

    EditPreviewActivity$8(EditPreviewActivity activity, String str, VideoOb videoOb, EnhanceVideoEditor enhanceVideoEditor) {
        this.activity = activity;
        path = str;
        this.videoOb = videoOb;
        editor = enhanceVideoEditor;
        progressDialog = null;
        exitDialog = null;
    }

    @Override
    public final void onSaveProgress(int i) {
        if (this.progressDialog != null) {
            this.progressDialog.setProgress(i);
            this.progressDialog.refreshProgress();
        }
    }

    @Override
    public final void onSaveStart(EnhanceVideoEditor enhanceVideoEditor) {
        // Only the first start creates the dialog. Later starts reuse it.
        if (progressDialog == null) {
            progressDialog = DialogHelper.showLoadingDialog(activity, activity.getString(ResourceIds.StringRes.reversingVideo), new EditPreviewActivity$8$1(this));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setAbortListener(new EditPreviewActivity$8$2(this, enhanceVideoEditor));
            // Setting playOffset to 10 keeps the $29 tick counter past 4, so that timer won't
            // change orientation during the save.
            activity.playOffset = 10;
            // Orientation is locked to the current layout while saving.
            if (activity.isLandscape) {
                activity.setRequestedOrientation(6);
            } else {
                activity.setRequestedOrientation(1);
            }
        }
        // Keep the screen on for the whole save, including repeated starts.
        activity.getWindow().addFlags(128);
    }

    @Override
    public final void onSaveEnd(EnhanceVideoEditor enhanceVideoEditor, int i) {

        // A negative result leaves the timeline as it is, closes the loading dialog, resumes
        // playback and releases the editor.
        if (i < 0) {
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
        VideoObject videoObject = (VideoObject) EnhanceVideoEditor.createMediaObject(path);
        int width = videoObject.getWidth();
        int height = videoObject.getHeight();
        int srcWidth = ((VideoObject) videoOb.media).getWidth();
        int srcHeight = ((VideoObject) videoOb.media).getHeight();
        int wt = ((VideoObject) videoOb.media).getRotation();
        // A quarter-turn rotation swaps the output width and height
        if (wt == 90 || wt == 270) {
            width = videoObject.getHeight();
            height = videoObject.getWidth();
        }
        Rect rect = ((VideoObject) videoOb.media).getCropRect();
        Rect rect2 = ((VideoObject) videoOb.media).getPreviewRect();
        Rect rect3 = ((VideoObject) videoOb.media).getInnerRect();
        Rect rect4 = ((VideoObject) videoOb.media).getOuterRect();
        // An all-zero clip rect means uncropped, so treat it as the full source frame.
        if ((rect.left == 0) & (rect.right == 0) & (rect.top == 0) & (rect.bottom == 0)) {
            rect.right = srcWidth;
            rect.bottom = srcHeight;
        }
        // Scale the clip and show rects from source size to output size. For example, with
        // srcWidth 1920 and width 960, left 480 becomes 240.
        Rect rect6 = new Rect();
        rect6.left = (int) Math.ceil(rect.left * width / srcWidth);
        rect6.right = (int) Math.ceil(rect.right * width / srcWidth);
        rect6.top = (int) Math.ceil(rect.top * height / srcHeight);
        rect6.bottom = (int) Math.ceil(rect.bottom * height / srcHeight);
        Rect rect7 = new Rect();
        rect7.left = (int) Math.ceil(rect2.left * width / srcWidth);
        rect7.right = (int) Math.ceil(rect2.right * width / srcWidth);
        rect7.top = (int) Math.ceil(rect2.top * height / srcHeight);
        rect7.bottom = (int) Math.ceil(rect2.bottom * height / srcHeight);
        videoObject.setRotation(wt);
        videoObject.setFlipped(((VideoObject) videoOb.media).isFlipped());
        videoObject.setFactor(((VideoObject) videoOb.media).getFactor());
        videoObject.setSpeed(((VideoObject) videoOb.media).getSpeed());
        videoObject.setImageBytes(((VideoObject) videoOb.media).getImageBytes());
        videoObject.setFactor(((VideoObject) videoOb.media).getFactor());
        // The source rects are passed through unscaled.
        videoObject.setRectsWithSize(rect3, rect4, rect3.width(), rect3.height());
        videoObject.setCropRects(rect6, rect7);

        // The new VideoOb copies the old one's settings, then points at the reversed media.
        VideoOb newVideoOb = activity.copyVideoOb(videoOb.media);

        VideoOb newVideoOb2 = new VideoOb(newVideoOb);
        newVideoOb2.media = videoObject;
        // The adapter list and mediaObjects are both replaced at selectedIndex to stay aligned.
        activity.mediaAdapter.getMediaList().set(activity.selectedIndex, newVideoOb2.media);
        activity.mediaAdapter.notifyDataSetChanged();
        activity.mediaObjects.set(activity.selectedIndex, newVideoOb2.media);
        activity.replaceVideoOb(videoOb, newVideoOb2);
        activity.updateAddItemStates();
        activity.syncEditorMedia();
        activity.scrollToItem(activity.selectedIndex);
        activity.refreshPlayer();
        activity.needsPlaybackRefresh = true;
        EditPreviewActivity.resumePlaybackAt(activity, activity.selectedIndex);
        // The editor is cleared and released only after the timeline update. Failed saves release
        // it in their own branch.
        editor.clear2();
        editor.release();
    }
}
