/*
 * Watches global layout passes to detect the soft keyboard and slide a subtitle container above
 * it. The constructor records the root view height and a default Y for the container. Each layout
 * pass measures how much of that height is hidden; past a threshold it shows the word editor,
 * moves the container and reports onInput(true) once. Otherwise reset hides the editor, restores
 * the default Y and reports onInput(false) only if it had been open.
 */
package com.pelvovik.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alvaza.base.lib.utils.CoreUtils;

public class OnInputGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private InputListener mListener;
    private static final String TAG = "OnInputGlobalLayoutListener";
    private View root;
    private Rect mRootRect = new Rect();
    private Rect rectVisible = new Rect();
    private boolean isFullScreen = false;

    private View mLlWordEditer;
    private int mEditParentHeight;
    private int mMenuBarHeight;
    /**
     * Hidden heights of 300 px or less count as no keyboard, so smaller insets such as a
     * navigation bar do not open the editor.
     */
    private final int MIN_INPUT_HEIGHT = 300;
    private boolean bInputOpenEd = false;
    private View scrollToView;//字幕容器
    private int defaultY = 0;
    /**
     * Read once in the constructor and reused on every pass, so a later change in root view height
     * is not picked up.
     */
    private int rHeight;

    public boolean isShowInput() {
        return bInputOpenEd;
    }

    public OnInputGlobalLayoutListener(View root, View scrollToView
            , View mLlWordEditer, boolean isFullScreen, InputListener listener) {
        this.root = root;
        this.mListener = listener;
        this.scrollToView = scrollToView;
        root.getGlobalVisibleRect(mRootRect);
        this.mLlWordEditer = mLlWordEditer;
        bInputOpenEd = false;
        mEditParentHeight = CoreUtils.dpToPixel(90f);
        mMenuBarHeight = 0;
        rHeight = root.getRootView().getHeight();
        root.getWindowVisibleDisplayFrame(rectVisible);
        this.isFullScreen = isFullScreen;
        int height = scrollToView.getHeight();
        // Full screen uses the visible height, otherwise the visible bottom; with a bottom of 1800
        // and a 400 px container, defaultY is 1400.
        defaultY = (this.isFullScreen ? rectVisible.height() : rectVisible.bottom) - height;
    }

    @Override
    public void onGlobalLayout() {
        root.getWindowVisibleDisplayFrame(rectVisible);
        int height = (isFullScreen ? rectVisible.height() : rectVisible.bottom);
        int keyboardHeight = rHeight - height;
        if (keyboardHeight > MIN_INPUT_HEIGHT) {
            mLlWordEditer.setVisibility(View.VISIBLE);
            int[] location = new int[2];
            mLlWordEditer.getLocationInWindow(location);
            // Example: rHeight 2000 and keyboardHeight 800, with mEditParentHeight at 270 px,
            // gives 930; mMenuBarHeight is only ever 0 in this class.
            int currentY = rHeight - keyboardHeight - mEditParentHeight - mMenuBarHeight;
            // The bInputOpenEd guard keeps repeated layout passes from moving the container or
            // calling onInput(true) again while the keyboard stays open.
            if (scrollToView != null && location[1] > currentY && !bInputOpenEd) {
                bInputOpenEd = true;
                scrollToView.setY(currentY);
                if (mListener != null) {
                    mListener.onInput(true);
                }
            }
        } else {
            reset();
        }
    }

    public void resetUI() {
        // A defaultY of 0 or below leaves the UI untouched.
        if (defaultY > 0) {
            reset();
        }
    }

    /**
     * The editor is hidden even when scrollToView is null, but the flag is cleared only when
     * scrollToView exists.
     */
    private void reset() {
        mLlWordEditer.setVisibility(View.GONE);
        if (scrollToView != null) {
            if (bInputOpenEd) {
                if (mListener != null) {
                    mListener.onInput(false);
                }
            }
            scrollToView.setY(defaultY);
            bInputOpenEd = false;
        }
    }
}
