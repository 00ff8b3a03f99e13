/*
 * Tracks the soft keyboard through global layout passes and moves the input container between a
 * default Y and a Y just above the keyboard. The constructor sets the default Y from the root's
 * bounds and the container height. On each pass it compares the root view height with the visible
 * frame height. It swaps the word editor and confirm button and calls the KeyboardListener's
 * onShow, onChange and onHide. Setters can change the offsets, stop Y changes or keep the editor
 * visible. enableInputListener false turns onGlobalLayout into a no-op.
 */
package com.pelvovik.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pelvovik.R;

public class OnSubGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private KeyboardListener mListener;
    /**
     * mSureBtn may be null; every use checks it, while mLlWordEdit is used without a check.
     */
    private final View mRoot, mScrollToView, mLlWordEdit, mSureBtn;
    private final Rect mRectVisible = new Rect();
    private Rect mRootRect = new Rect();
    private boolean mHideWordEditer = true;

    /**
     * Starts from the same dimension resource as mMenuBarHeight; both can be replaced through
     * setEditHeight and setMenuBarHeight.
     */
    private int mEditParentHeight;//字幕和输入框和按钮容器总高度
    private int mMenuBarHeight;//根据父布局计算键盘高度，去除状态条
    private int mDefaultY;//键盘隐藏后，输入的默认位置
    private int mCurrentY = 0; //键盘显示后，输入的默认位置
    /**
     * When true the container is never moved, and mInputOpenEd is then not cleared on hide, so a
     * later keyboard opening does not call onChange again.
     */
    private boolean mIsNoSetY = false;
    private boolean mInputOpenEd;
    private boolean enableInputListener = true;


    public int getDefaultY() {
        return mDefaultY;
    }

    public void setDefaultY(int defaultY) {
        this.mDefaultY = defaultY;
    }

    public OnSubGlobalLayoutListener(View root, View scrollView, View wordEdit, View sureBtn, boolean enableInputListener) {
        this.mRoot = root;
        this.enableInputListener = enableInputListener;
        this.mScrollToView = scrollView;
        root.getGlobalVisibleRect(mRootRect);
        this.mLlWordEdit = wordEdit;
        mInputOpenEd = false;
        mEditParentHeight = root.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        mMenuBarHeight = root.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        // Example: a root bottom of 1800 and a 500 px container give a default Y of 1300.
        mDefaultY = mRootRect.bottom - scrollView.getHeight();
        this.mSureBtn = sureBtn;
    }

    @Override
    public void onGlobalLayout() {
        mRoot.getWindowVisibleDisplayFrame(mRectVisible);
        int rHeight = mRoot.getRootView().getHeight();
        // Uses the visible frame height, not its bottom, so any area above the visible frame also
        // counts toward keyboardHeight.
        int keyboardHeight = rHeight - mRectVisible.height();
        if (enableInputListener) {
            // Above 200 px counts as keyboard shown.
            if (keyboardHeight > 200) {
                mLlWordEdit.setVisibility(View.VISIBLE);
                int[] location = new int[2];
                mLlWordEdit.getLocationInWindow(location);
                // Recomputed on every shown pass and kept for getCurrentY; for example 2000 - 900
                // - 150 - 150 = 800 when both offsets are 150 px.
                mCurrentY = rHeight - keyboardHeight - mEditParentHeight - mMenuBarHeight;
                if (mSureBtn != null) {
                    mSureBtn.setVisibility(View.GONE);
                }
                // The container moves and onChange fires only on the first pass where the editor
                // lies below mCurrentY; the flag suppresses repeats.
                if (mScrollToView != null && location[1] > mCurrentY && !mInputOpenEd) {
                    mInputOpenEd = true;
                    if (!mIsNoSetY) {
                        mScrollToView.setY(mCurrentY);
                    }
                    if (mListener != null) {
                        mListener.onChange();
                    }
                }

                if (mListener != null) {
                    // onShow fires on every layout pass while the keyboard is shown, not just the
                    // first.
                    mListener.onShow();
                }
            } else {
                if (mSureBtn != null) {
                    mSureBtn.setVisibility(View.VISIBLE);
                }
                if (mListener != null) {
                    // onHide likewise fires on every pass while the keyboard is hidden.
                    mListener.onHide();
                }
                if (mHideWordEditer) {
                    mLlWordEdit.setVisibility(View.GONE);
                }
                if (mScrollToView != null && mInputOpenEd && !mIsNoSetY) {
                    mScrollToView.setY(mDefaultY);
                    mInputOpenEd = false;
                }
            }
        }
    }

    public void resetUI() {
        // Does nothing unless a default Y above 0 was set.
        if (mDefaultY > 0) {
            if (mSureBtn != null) {
                mSureBtn.setVisibility(View.VISIBLE);
            }
            if (mHideWordEditer) {
                mLlWordEdit.setVisibility(View.GONE);
            }
            // Only this branch clears mInputOpenEd, and it is skipped when Y changes are disabled
            // or the listener is off.
            if (mScrollToView != null && !mIsNoSetY && enableInputListener) {
                mScrollToView.setY(mDefaultY);
                mInputOpenEd = false;
            }
        }
    }

    /**
     * True disables every Y move, both here and in resetUI.
     */
    public void setNoSetY(boolean setY) {
        mIsNoSetY = setY;
    }

    public boolean isShowInput() {
        return mInputOpenEd;
    }

    public void setMenuBarHeight(int menuBarHeight) {
        this.mMenuBarHeight = menuBarHeight;
    }

    public void setEditHeight(int editHeight) {
        this.mEditParentHeight = editHeight;
    }

    public void setHideWordEditer(boolean hideWordEditer) {
        mHideWordEditer = hideWordEditer;
    }

    public void setListener(KeyboardListener listener) {
        this.mListener = listener;
    }

    public int getCurrentY() {
        return mCurrentY;
    }
}
