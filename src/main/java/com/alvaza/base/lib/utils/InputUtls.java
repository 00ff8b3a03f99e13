/*
 * Shows and hides the soft keyboard for a given view. A null view or a missing InputMethodManager
 * makes either call do nothing beyond the steps it can still perform.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示、隐藏
 */
public class InputUtls {

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden by the view's window token before focus is cleared.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    /**
     * 获取焦点并弹出软键盘
     */
    public static void showInput(View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable first, since requestFocus has no effect on a view that cannot
        // take focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as implicit rather than forced.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
