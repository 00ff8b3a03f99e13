package com.rd.xpkuisdk.model;

import android.view.View;

/**
 * An item of a horizontal list: the view that shows it.
 */
public class ListItem {
    private final View view;

    public ListItem(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
