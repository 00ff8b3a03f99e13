/*
 * Click handler that opens the proportion dialog, then sets its selection to the activity's
 * proportionStatus and redraws the selection so the dialog shows that value.
 */
package com.rd.xpkuisdk;

import android.view.View;

final class EditPreviewActivity$2 implements View.OnClickListener {
    final EditPreviewActivity activity;

    EditPreviewActivity$2(EditPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.proportionDialog.show();
        activity.proportionDialog.selectedProportion = activity.proportionStatus;
        activity.proportionDialog.refreshSelection();
    }
}
