/*
 * Listener for the confirmation alert's first button. It takes no action, so choosing it leaves
 * the save and its progress dialog running.
 */
package com.rd.xpkuisdk;

import android.content.DialogInterface;

final class EditPreviewActivity$8$2$1 implements DialogInterface.OnClickListener {
    final EditPreviewActivity$8$2 owner;

    EditPreviewActivity$8$2$1(EditPreviewActivity$8$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int nineColorIndex) {
    }
}
