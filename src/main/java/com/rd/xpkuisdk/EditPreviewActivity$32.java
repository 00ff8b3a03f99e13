/*
 * Click handler for leaving the screen. With unsaved changes it shows dialog 1; otherwise it
 * finishes with result code 0 and no transition animation.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class EditPreviewActivity$32 implements View.OnClickListener {
    final EditPreviewActivity activity;

    EditPreviewActivity$32(EditPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.isModified) {
            activity.onCreateDialog(1).show();
        } else {
            activity.setResult(0);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
