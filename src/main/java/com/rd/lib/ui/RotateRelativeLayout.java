package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Panel of camera controls. Turning the panel turns each rotatable control in it, so the panel
 * keeps its place and only what it holds faces the user.
 */
public class RotateRelativeLayout extends RelativeLayout implements Rotatable {

    public RotateRelativeLayout(Context context) {
        super(context);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChildRotation(int degree) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Rotatable) {
                ((Rotatable) child).setRotationCompat(degree);
            }
        }
    }
}
