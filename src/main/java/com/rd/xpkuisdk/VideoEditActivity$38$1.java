/*
 * Cancel listener for the cancelling dialog: it releases the export editor if still held, clears
 * the activity's cancellingDialog and finishes the activity while an export cancel is under way.
 */
package com.rd.xpkuisdk;

import android.content.DialogInterface;

final class VideoEditActivity$38$1
        implements DialogInterface.OnCancelListener {
    final VideoEditActivity$38 owner;

    VideoEditActivity$38$1(VideoEditActivity$38 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.activity.exportEditor != null) {
            owner.activity.exportEditor.release();
            VideoEditActivity.access$3900(owner.activity);
        }
        owner.activity.cancellingDialog = null;
        // cancellingExport is set by message 6 and cleared in onSaveEnd, so the activity finishes
        // only if the dialog is cancelled before the save has ended.
        if (owner.activity.cancellingExport) {
            owner.activity.finish();
        }
    }
}
