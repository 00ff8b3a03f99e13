/*
 * Runnable posted with the cancelling dialog that makes the dialog cancelable, if it still exists,
 * so the user can close it.
 */
package com.rd.xpkuisdk;

final class VideoEditActivity$38$2
        implements Runnable {
    final VideoEditActivity$38 owner;

    VideoEditActivity$38$2(VideoEditActivity$38 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.activity.cancellingDialog != null) {
            owner.activity.cancellingDialog.setCancelable(true);
        }
    }
}
