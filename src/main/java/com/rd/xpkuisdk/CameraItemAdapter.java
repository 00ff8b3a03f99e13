package com.rd.xpkuisdk;

import android.app.Activity;

import com.rd.xpkuisdk.ui.HorizontalListViewCamera;

import java.util.List;

/**
 * Fills the camera's filter strip: one item per filter, labelled with its name.
 */
public class CameraItemAdapter {
    private final Activity activity;

    public CameraItemAdapter(Activity activity) {
        this.activity = activity;
    }

    public void bindItems(HorizontalListViewCamera list, List<String> filters) {
        list.clearItems();
        for (int i = 0; i < filters.size(); i++) {
            list.setItem(i, ResourceIds.DrawableIds.filterIcon, filters.get(i));
        }
    }
}
