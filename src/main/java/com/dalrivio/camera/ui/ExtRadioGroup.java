/*
 * Builds a horizontal row of equally wide text options from a string array and highlights the
 * selected one in black on white, with the rest in white on transparent. The selected index lives
 * in mChecked and is shared by the click handlers, check and getChecked. A tap on an option that
 * is not already selected highlights it first and then reports its index to the listener. The
 * selection that addMenu applies reports nothing.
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
 * Row of exclusive text options (e.g. the recording speeds); a tap selects one and reports its
 * index.
 */
public class ExtRadioGroup extends LinearLayout {
    /**
     * Kept in the same order as the menus array, so position i here is option i in check.
     */
    private final List<TextView> mViews = new ArrayList<>();
    /**
     * -1 means no option is selected.
     */
    private int mChecked = -1;
    private IListener mListener;

    public ExtRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Replaces the options with menus; checked is selected (without a callback).
     */
    public void addMenu(int checked, String[] menus) {
        removeAllViews();
        mViews.clear();
        if (menus == null) {
            return;
        }
        for (int i = 0; i < menus.length; i++) {
            // A final copy of i for the click lambda, so each option reports its own index rather
            // than the loop's last value.
            final int index = i;
            TextView view = new TextView(getContext());
            view.setText(menus[i]);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            view.setOnClickListener(v -> {
                // A tap on the option that is already selected does nothing, so the listener hears
                // only real changes.
                if (index != mChecked) {
                    // The highlight and mChecked are updated before the callback, so getChecked
                    // inside onChecked already returns the new index.
                    check(index);
                    if (mListener != null) {
                        mListener.onChecked(index);
                    }
                }
            });
            mViews.add(view);
            // A width of 0 with weight 1 splits the row evenly; for example, 4 options on a 400 px
            // row are 100 px each, all at full height.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // An index outside the array, such as -1, highlights no option.
        check(checked);
    }

    private void check(int index) {
        mChecked = index;
        for (int i = 0; i < mViews.size(); i++) {
            TextView view = mViews.get(i);
            view.setTextColor(i == index ? Color.BLACK : Color.WHITE);
            view.setBackgroundColor(i == index ? Color.WHITE : Color.TRANSPARENT);
        }
    }

    public int getChecked() {
        return mChecked;
    }

    public void setIListener(IListener listener) {
        mListener = listener;
    }

    public interface IListener {
        void onChecked(int id);
    }
}
