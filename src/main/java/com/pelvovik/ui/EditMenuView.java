/*
 * A LinearLayout that builds its own icon ImageView and label TextView, stacked vertically by
 * default or side by side through the protected constructor. Both children copy the parent's
 * drawable state, so the parent's selected or pressed state drives the label's color state list
 * and any state-based icon drawable. The android:src and android:text attributes from layout XML
 * are read through the EditMenuView styleable at construction.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * 编辑菜单按钮：图标在上，文字在下；选中时图标和文字高亮
 */
public class EditMenuView extends LinearLayout {
    protected final ImageView mIcon;
    protected final TextView mName;

    public EditMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, VERTICAL);
    }

    protected EditMenuView(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        setOrientation(orientation);
        setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        // Lets a state-based icon drawable follow the parent's selected or pressed state.
        mIcon.setDuplicateParentStateEnabled(true);
        mName = new TextView(context);
        mName.setDuplicateParentStateEnabled(true);
        mName.setGravity(Gravity.CENTER);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mName.setTextColor(ContextCompat.getColorStateList(context, R.color.edit_menu_text_color));
        // The icon is a fixed 24 dp square.
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(mIcon, new LayoutParams(size, size));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        // A 4 dp gap between icon and label: above the label when stacked, to its left when side
        // by side.
        if (orientation == VERTICAL) {
            lp.topMargin = margin;
        } else {
            lp.leftMargin = margin;
        }
        addView(mName, lp);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditMenuView);
        int icon = ta.getResourceId(R.styleable.EditMenuView_android_src, 0);
        CharSequence text = ta.getText(R.styleable.EditMenuView_android_text);
        ta.recycle();
        // Without a src attribute the icon is left empty rather than set to resource 0.
        if (icon != 0) {
            mIcon.setImageResource(icon);
        }
        // A missing text attribute gives null, which TextView shows as empty.
        mName.setText(text);
    }

    public void setText(String text) {
        mName.setText(text);
    }

    public void setDrawables(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setTextSize(float sp) {
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * 是否显示选中的底色
     */
    public void setBackground(boolean background) {
        if (background) {
            setBackgroundResource(R.drawable.edit_menu_bg_checked);
        } else {
            // The null argument resolves to View.setBackground(Drawable), not to this boolean
            // overload, and removes any background.
            setBackground(null);
        }
    }
}
