/*
 * Enforces a single checked RadioButton across any depth of nested layouts. After inflation it
 * hooks every RadioButton under it; a button becoming checked calls check, which walks the tree
 * again, checks only the matching id and then tells the listener. The checking flag stops the
 * setChecked calls of that walk from re-entering check.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in several rows (nested layouts): one checked at a time.
 */
public class MultiLineRadioGroup extends LinearLayout {
    public interface OnTypeSelectedListener {
        void onTypeChecked(int id);
    }

    private OnTypeSelectedListener listener;
    /**
     * -1 until the first check, meaning nothing chosen.
     */
    private int checkedId = -1;
    /**
     * True only during check's walk; without it, setChecked(true) on a not-yet-checked target
     * would fire its listener and call check again recursively.
     */
    private boolean checking;

    public MultiLineRadioGroup(Context context) {
        super(context);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    public int getCheckedId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only buttons present at inflation are hooked; buttons added later do not join the
        // exclusive choice.
        bind(this);
    }

    private void bind(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Unchecking events are ignored, so only the newly checked button drives
                        // the group.
                        if (isChecked && !checking) {
                            check(button.getId());
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                bind((ViewGroup) child);
            }
        }
    }

    /** Checks the button id, unchecks the others and tells the listener. */
    public void check(int id) {
        checking = true;
        // An id that no button has is still stored, and the walk then leaves every button
        // unchecked.
        checkedId = id;
        uncheckOthers(this, id);
        checking = false;
        // Told on every call, even when id was already checked: calling check twice with one id
        // notifies twice.
        if (listener != null) {
            listener.onTypeChecked(id);
        }
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }
}
