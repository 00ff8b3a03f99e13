package com.pelvovik.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener kept in an item view's tag: the adapter moves its position on every bind, and a
 * second tap that follows the first too closely is dropped, so one tap gives one onSingleClick.
 */
public abstract class BaseItemClickListener implements View.OnClickListener {

    /**
     * Taps closer together than this count as one.
     */
    private static final long MIN_CLICK_INTERVAL = 500;

    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    protected int position;

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}
