/*
 * Tablet edit menu button variant that only passes the HORIZONTAL constant to the EditMenuView
 * constructor.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 编辑菜单按钮(平板)：图标在左，文字在右
 */
public class HorizontalEditMenuView extends EditMenuView {

    public HorizontalEditMenuView(Context context, AttributeSet attrs) {
        super(context, attrs, HORIZONTAL);
    }
}
