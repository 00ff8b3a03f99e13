/*
 * Click handler that forwards to EditPreviewActivity.handleOptionClick with its owning activity
 * and keeps no state of its own.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class EditPreviewActivity$31 implements View.OnClickListener {
    final EditPreviewActivity activity;

    EditPreviewActivity$31(EditPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EditPreviewActivity.handleOptionClick(activity);
    }
}
