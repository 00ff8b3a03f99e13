/*
 * Click listener for the confirm dialog's "是" button: it cancels and dismisses the export progress
 * dialog, then calls access$8300 if hasCancelCallback is set.
 */
package com.rd.xpkuisdk;

import android.content.DialogInterface;

final class VideoEditActivity$37$2$2
        implements DialogInterface.OnClickListener {
    final VideoEditActivity$37$2 owner;

    VideoEditActivity$37$2$2(VideoEditActivity$37$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dialog.cancel runs the dialog's cancel listener, if one is set, before it is dismissed.
        owner.owner.progressDialog.cancel();
        owner.owner.progressDialog.dismiss();

        if (owner.owner.activity.hasCancelCallback) {
            VideoEditActivity.access$8300();
        }
    }
}
