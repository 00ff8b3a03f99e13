/*
 * Listener for the confirmation alert's second button. It asks the saving editor to stop, then
 * cancels and dismisses the progress dialog held by the save listener.
 */
package com.rd.xpkuisdk;

import android.content.DialogInterface;

final class EditPreviewActivity$8$2$2 implements DialogInterface.OnClickListener {
    final EditPreviewActivity$8$2 owner;

    EditPreviewActivity$8$2$2(EditPreviewActivity$8$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int nineColorIndex) {
        owner.editor.cancelSave();
        owner.outer.progressDialog.cancel();
        owner.outer.progressDialog.dismiss();
    }
}
