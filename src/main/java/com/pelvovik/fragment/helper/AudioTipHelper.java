/*
 * Adds an AudioTipView to a given ViewGroup with 40dp side margins and removes it again. On close
 * it records the view's top and height, so the next open places the view where it was left.
 */
package com.pelvovik.fragment.helper;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.pelvovik.ui.AudioTipView;
import com.alvaza.base.lib.utils.CoreUtils;

public class AudioTipHelper {
    public ViewGroup mViewGroup;
    private int top;
    private int height;
    private AudioTipView mRoot;

    public AudioTipHelper(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
        // Starting position of 65dp from the top and 150dp high, used until the first close
        // replaces them.
        top = CoreUtils.dpToPixel(65f);
        height = CoreUtils.dpToPixel(150f);
    }

    public void open(boolean isSwitch, AudioTipView.Callback callback) {
        mRoot = new AudioTipView(mViewGroup.getContext(), null, isSwitch, top, height);
        mRoot.setCallback(callback);
        // The width is the parent's width minus 80dp, matching the two 40dp margins set below.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mViewGroup.getWidth() - CoreUtils.dpToPixel(80), ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = CoreUtils.dpToPixel(40f);
        params.rightMargin = CoreUtils.dpToPixel(40f);
        mViewGroup.addView(mRoot, params);
    }

    public void setText(String text) {
        // Valid only between open and close, while mRoot is set.
        mRoot.setText(text);
    }

    public void close() {
        if (mRoot != null) {
            // Keeps the view's current top and height so the next open reuses them.
            top = mRoot.getViewTop();
            height = mRoot.getViewHeight();
            mRoot.close();
            ViewParent parent = mRoot.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRoot);
            }
            mRoot = null;
        }
    }

    public String getText() {
        return mRoot != null ? mRoot.getText() : null;
    }
}
