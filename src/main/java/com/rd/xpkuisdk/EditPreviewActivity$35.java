/*
 * Click handler that runs the activity's clickView with a null view instead of the clicked one.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class EditPreviewActivity$35 implements View.OnClickListener {
    final EditPreviewActivity activity;

    EditPreviewActivity$35(EditPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.clickView(null);
    }
}
