/*
 * Provides a checkable LinearLayout row. It inflates a background view, a title and an optional
 * message, and fills them from XML attributes along with two background drawables and an initial
 * checked state. Each change to the checked state swaps the background drawable.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;

public class RBLinearLayout extends LinearLayout implements Checkable {
    private boolean isChecked;
    private Drawable drawableN, drawableP;
    private View ivBG;
    private TextView tvTitle;
    private TextView tvMsg;

    public RBLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and added with addView below, so the inflated row becomes a
        // child of this layout.
        View view = inflate(context, R.layout.vemultitrack_rblinear_layout, null);
        ivBG = view.findViewById(R.id.ivBg);
        tvTitle = view.findViewById(R.id.tvMenuTitle);
        tvMsg = view.findViewById(R.id.tvMenuMsg);

        // Values come from the vemultitrack_rbItem styleable; the array is recycled only after
        // every value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.vemultitrack_rbItem);

        tvTitle.setText(a.getString(R.styleable.vemultitrack_rbItem_menuTitle));
        tvMsg.setText(a.getString(R.styleable.vemultitrack_rbItem_menuMsg));
        // With no message its line is hidden, so no empty line stands under the title.
        tvMsg.setVisibility(TextUtils.isEmpty(tvMsg.getText()) ? GONE : VISIBLE);
        drawableN = a.getDrawable(R.styleable.vemultitrack_rbItem_bg_n);
        drawableP = a.getDrawable(R.styleable.vemultitrack_rbItem_bg_p);
        // Unchecked unless the attribute sets it.
        isChecked = a.getBoolean(R.styleable.vemultitrack_rbItem_checked, false);

        addView(view);
        a.recycle();

        // The initial background is applied through the same path as later changes.
        setChecked(isChecked);
    }

    @Override
    public void setChecked(boolean checked) {
        this.isChecked = checked;
        // Either drawable is null when its attribute is absent, and setting null clears the
        // background.
        ivBG.setBackground(checked ? drawableP : drawableN);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * toggle leaves the state as it is; only setChecked changes it.
     */
    @Override
    public void toggle() {
    }
}
