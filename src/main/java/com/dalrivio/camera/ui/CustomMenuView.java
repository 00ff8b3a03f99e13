/*
 * Builds one TextView per Bean in a centred horizontal row and tracks a single selected position,
 * shown by text colour. addMenu rebuilds everything and sets the starting selection without a
 * callback. A tap on an unselected tab selects it first and then tells the listener its position,
 * which getMenuId maps back to the Bean's id.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of text tabs (e.g. 录像 / 拍照); one is selected at a time and a tap on another reports its
 * position.
 */
public class CustomMenuView extends LinearLayout {
    private final List<Bean> mList = new ArrayList<>();
    private final List<TextView> mViews = new ArrayList<>();
    /**
     * -1 means no tab is selected; every tab then shows the dimmed colour.
     */
    private int mSelected = -1;
    private OnMenuListener mListener;

    public CustomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Replaces the tabs; the one with selectedId is selected (without a callback).
     */
    public void addMenu(List<Bean> list, int selectedId) {
        removeAllViews();
        mList.clear();
        mViews.clear();
        mSelected = -1;
        if (list == null) {
            return;
        }
        mList.addAll(list);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < mList.size(); i++) {
            // Copied into a final local so that each click lambda keeps its own position.
            final int position = i;
            TextView view = new TextView(getContext());
            view.setText(mList.get(i).name);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setOnClickListener(v -> {
                // A tap on the tab that is already selected does nothing and sends no callback.
                if (position != mSelected) {
                    // Colours and mSelected change before the listener runs, so the listener sees
                    // the new selection.
                    select(position);
                    if (mListener != null) {
                        mListener.onSelected(position);
                    }
                }
            });
            mViews.add(view);
            addView(view);
            // With duplicate ids the last match wins; with no match, mSelected stays -1 and no tab
            // is highlighted.
            if (mList.get(i).id == selectedId) {
                mSelected = i;
            }
        }
        select(mSelected);
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < mViews.size(); i++) {
            // 0x99FFFFFF is white with alpha 0x99 (153 of 255, about 60 % opacity).
            mViews.get(i).setTextColor(i == position ? Color.WHITE : 0x99FFFFFF);
        }
    }

    /**
     * The id of the tab at position, -1 outside the list.
     */
    public int getMenuId(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position).id : -1;
    }

    public void setListener(OnMenuListener listener) {
        mListener = listener;
    }

    public interface OnMenuListener {
        void onSelected(int position);
    }

    public static class Bean {
        final String name;
        final int id;

        public Bean(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }
}
