/*
 * Abort listener for the export progress dialog: on an abort request it shows a confirm dialog
 * asking whether to cancel the unfinished export, with a "否" button that does nothing and a "是"
 * button that cancels.
 */
package com.rd.xpkuisdk;

import com.rd.xpkuisdk.ui.LoadingDialog2;
import com.rd.xpkuisdk.utils.DialogHelper;

final class VideoEditActivity$37$2
        implements LoadingDialog2.AbortListener {
    final VideoEditActivity$37 owner;

    VideoEditActivity$37$2(VideoEditActivity$37 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancelRequested() {
        // The dialog is stored in cancelDialog so onSaveEnd can close it if the export ends while
        // it is open.
        owner.cancelDialog =
                DialogHelper.showConfirmDialog(owner.activity, "", "视频尚未导出完成，是否取消？", "否", new VideoEditActivity$37$2$1(this), "是",
                        new VideoEditActivity$37$2$2(this));
    }
}
