/*
 * Cancel listener for the export progress dialog: it stops the save, drops the outer listener's
 * dialog reference and sends message 6, which shows the cancelling dialog.
 */
package com.rd.xpkuisdk;

import android.content.DialogInterface;

final class VideoEditActivity$37$1
        implements DialogInterface.OnCancelListener {
    final VideoEditActivity$37 owner;

    VideoEditActivity$37$1(VideoEditActivity$37 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.activity.exportEditor.cancelSave();
        // With progressDialog null, later progress updates are skipped and the next onSaveStart
        // builds a new dialog.
        owner.progressDialog = null;
        owner.activity.uiHandler.obtainMessage(6).sendToTarget();
    }
}
