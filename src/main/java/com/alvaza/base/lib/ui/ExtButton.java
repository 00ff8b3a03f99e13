/*
 * Button subclass that adds no behavior of its own. Its three constructors pass straight to
 * Button, so it can be created in code or inflated from layout XML.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * SDK 界面的按钮
 */
public class ExtButton extends Button {

    public ExtButton(Context context) {
        super(context);
    }

    public ExtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
