/*
 * Click handler for leaving the screen. When config.exitConfirmEnabled is set, it shows dialog 5
 * whatever isModified is. Otherwise modified work shows dialog 1, and unmodified work finishes
 * with result code 0 and no transition animation.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class EditPreviewActivity$33 implements View.OnClickListener {
    final EditPreviewActivity activity;

    EditPreviewActivity$33(EditPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.config.exitConfirmEnabled) {
            activity.onCreateDialog(5).show();
            return;
        }

        if (activity.isModified) {
            activity.onCreateDialog(1).show();
        } else {
            activity.setResult(0);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
