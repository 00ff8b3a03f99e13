/*
 * Abort hook on the progress dialog. When a stop is requested, it shows a two-button confirmation
 * alert and keeps that alert in the save listener's exitDialog. It carries the editor that
 * reported the save start, so the second button can cancel that save.
 */
package com.rd.xpkuisdk;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpkuisdk.ui.LoadingDialog2;
import com.rd.xpkuisdk.utils.DialogHelper;

final class EditPreviewActivity$8$2 implements LoadingDialog2.AbortListener {
    final EditPreviewActivity$8 outer;
    final EnhanceVideoEditor editor;

    EditPreviewActivity$8$2(EditPreviewActivity$8 outer, EnhanceVideoEditor editor) {
        this.outer = outer;
        this.editor = editor;
    }

    @Override
    public final void onCancelRequested() {
        outer.exitDialog = DialogHelper.showAlertDialog(outer.activity, "", "视频尚未倒序完成，是否取消？", "否", new EditPreviewActivity$8$2$1(this), "是", new EditPreviewActivity$8$2$2(this));
    }
}
