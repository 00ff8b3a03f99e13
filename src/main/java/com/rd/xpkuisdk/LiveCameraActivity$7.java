/*
 * Filter selection listener for the camera's horizontal list. A selected position becomes the
 * recorder's filter through RecordConfig, unless AppStateChecker reports that filters are locked.
 */
package com.rd.xpkuisdk;

import com.rd.recorder.RecordConfig;
import com.rd.xpk.editor.utils.LogUtil;
import com.rd.xpkuisdk.utils.AppStateChecker;
import com.rd.xpkuisdk.ui.HorizontalListViewCamera;

final class LiveCameraActivity$7 implements HorizontalListViewCamera.SelectListener {

    LiveCameraActivity$7(LiveCameraActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public final void onSelect(int position)
    {
        // When filters are locked, the selection is only logged with the filter_locked_tip string,
        // and RecordConfig keeps its current filter.
        if(AppStateChecker.isFilterLocked())
        {
            LogUtil.log("LiveCameraActivity", activity.getString(R.string.filter_locked_tip));
            return;
        } else
        {
            // position is the selected list position, which is the filter's position in the camera's list.
            RecordConfig.setFilter(position);
            return;
        }
    }
    final LiveCameraActivity activity;
}
