/*
 * Decides that the soft keyboard is up when the window's visible frame ends more than a quarter of
 * the root view's height above the bottom of the root view.
 */
package com.pelvovik.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * 软键盘
 */
public class KeyboardUtils {

    /**
     * 软键盘是否弹起: 窗口可见区域比根视图矮了四分之一以上
     */
    public static boolean isKeyboardUp(FragmentActivity activity) {
        if (activity == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        int height = root.getRootView().getHeight();
        // Example: root 2000 px high and visible bottom 1200 gives 800 > 500, so the keyboard
        // counts as up. A height of 0 before layout returns false.
        return height > 0 && height - rect.bottom > height / 4;
    }
}
