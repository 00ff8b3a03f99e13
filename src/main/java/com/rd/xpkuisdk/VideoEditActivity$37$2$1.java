/*
 * Click listener for the confirm dialog's "否" button; it does nothing, so the export keeps
 * running.
 */
package com.rd.xpkuisdk;

import android.content.DialogInterface;

final class VideoEditActivity$37$2$1
        implements DialogInterface.OnClickListener {
    VideoEditActivity$37$2$1(VideoEditActivity$37$2 owner) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
