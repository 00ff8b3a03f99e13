/*
 * TextView subclass that adds no behavior of its own. Its three constructors pass straight to
 * TextView, so it can be built in code or inflated from layout XML.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * SDK 界面的文字视图
 */
public class ExtTextView extends TextView {

    public ExtTextView(Context context) {
        super(context);
    }

    public ExtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
