/*
 * Base View for the range seekbar, supplying the listener contract and a horizontal proximity
 * test.
 */
package com.rd.xpkuisdk.ui.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RangSeekBarBase extends View {
    protected final int defaultWidth = 120;
    protected final int defaultPadding = 5;
    protected int thumbSize = 5;

    /**
     * Callbacks for a press on a target, for each drag step with its value, and for the release
     * with the final value.
     */
    public interface SeekBarListener {

        /**
         * seekbar被按下
         *
         * @param which
         */
        boolean onThumbPressed(int which);

        /**
         * 滑动
         *
         * @param indicatorTimeInMs
         */
        void onThumbDragged(long indicatorTimeInMs);

        /**
         * 按下后松开
         *
         * @param indicatorTimeInMs
         */
        void onThumbReleased(long indicatorTimeInMs);
    }

    public final int getThumbSize() {
        return thumbSize;
    }

    public RangSeekBarBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangSeekBarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Overrides the field's initial 5 for every instance built through either constructor.
        thumbSize = 30;

    }

    private static final int atleastValue = 50;

    /**
     * True when localX lies less than 50 px from the coordinate, on either side.
     */
    protected static boolean isWithinThreshold(float localX, int thumbCoordinate) {
        return Math.abs(localX - thumbCoordinate) < atleastValue;
    }
}
