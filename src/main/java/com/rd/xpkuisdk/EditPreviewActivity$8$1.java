/*
 * Cancel listener for the progress dialog that clears the save listener's reference to it, so
 * later progress updates skip it and the next save start builds a new dialog.
 */
package com.rd.xpkuisdk;

import android.content.DialogInterface;

final class EditPreviewActivity$8$1 implements DialogInterface.OnCancelListener {
    final EditPreviewActivity$8 owner;

    EditPreviewActivity$8$1(EditPreviewActivity$8 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.progressDialog = null;
    }
}
