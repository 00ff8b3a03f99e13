/*
 * A RangeSeekBar preset to a duration and data range of 0 to 10 * 1000, using the app's orange
 * color palette.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvovik.R;

/**
 * 范围特效拖动栏
 */

public class ExpRangeSeekBar extends RangeSeekBar {
    public ExpRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setDuration(10 * 1000);
        super.initData(0, 10 * 1000, context);
        progressBetweenColor = getResources().getColor(R.color.main_orange);
        progressNormalCcolor = getResources().getColor(R.color.fu_menu_text_color);
        progressProgressColor = getResources().getColor(R.color.play_orange);
        progresTextColor = getResources().getColor(R.color.volume_text_color_99);
        // initColor runs only after all four color fields have been assigned.
        initColor();
    }

}
