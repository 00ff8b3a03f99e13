/*
 * Vertical layout that shows a text label with an arrow icon above or below it, shifted sideways
 * by a pixel offset. The constructor only creates the label and the icon. update sets the text and
 * margins and adds both children in the chosen order, so it must run exactly once before the view
 * is shown, since adding a child that already has a parent is rejected. After layout, computeSize
 * places the icon again from the measured label width and returns the combined size.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.xpkuisdk.ResourceIds;

/**
 * 带指示图标的文字提示Layout
 */
public class AutoView extends android.widget.LinearLayout {
    private String text;
    private Paint paint;
    private TextView label;
    private View icon;
    /**
     * Icon width and height in pixels, also used as its bottom margin.
     */
    private final int iconSize = 45;
    private boolean iconFirst;
    /**
     * Left margin of the icon in pixels.
     */
    private int offset;
    /**
     * Set by update; when false, computeSize aligns the icon to the label's right edge instead.
     */
    private boolean hasOffset;
    /**
     * Where the icon sits as a fraction of label width; 0 means use offset.
     */
    private double ratio;

    public void update(boolean iconFirst, int offset, int resId, double ratio) {
        this.iconFirst = iconFirst;
        this.hasOffset = true;
        this.ratio = ratio;
        // The icon is hidden but is still added below.
        if (offset == -1) {
            icon.setVisibility(View.GONE);
        }
        this.text = label.getResources().getString(resId);
        // Example: offset 100 gives a left margin of 78 and a right margin of 123 (78 + 45).
        this.offset = offset - 22;
        label.setText(text);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(labelParams);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        if (iconFirst) {
            icon.setBackgroundResource(ResourceIds.DrawableIds.autoViewArrowUp);
            iconParams.setMargins(this.offset, 0, this.offset + iconParams.width, iconParams.height);
            icon.setLayoutParams(iconParams);
            addView(icon);
            // The icon's bottom margin equals its 45 px height, so a -45 top margin on the label
            // cancels that gap.
            labelParams.setMargins(0, -iconParams.bottomMargin, 0, 0);
            label.setLayoutParams(labelParams);
            addView(label);
        } else {
            label.setLayoutParams(labelParams);
            addView(label);
            iconParams.setMargins(this.offset, 0, this.offset + iconParams.width, iconParams.height);
            icon.setBackgroundResource(ResourceIds.DrawableIds.autoViewArrowDown);
            icon.setLayoutParams(iconParams);
            addView(icon);
        }
    }

    public AutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        getResources().getDimensionPixelSize(ResourceIds.DimenIds.autoViewTextSize);
        setOrientation(LinearLayout.VERTICAL);
        label = new TextView(context);
        label.setText(text);
        // TextView.setTextSize uses scaled pixels.
        label.setTextSize(15);
        paint.setTextSize(15);
        paint.setAntiAlias(true);
        label.setTextColor(getResources().getColor(ResourceIds.ColorIds.autoViewText));
        label.setPadding(8, 8, 8, 8);
        label.setBackgroundResource(ResourceIds.DrawableIds.autoViewBackground);
        this.icon = new View(context);
    }


    public int[] computeSize() {
        LinearLayout.LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        //按比例计算图标偏移
        if (ratio != 0.0) {
            // Centres the icon at the ratio point: for a label width of 300, ratio 0.5 and icon
            // width 45, this gives 150 - 22 = 128 (integer halving).
            this.offset = (int) (label.getWidth() * ratio - icon.getWidth() / 2);
        }

        if (iconFirst) {
            if (hasOffset) {
                iconParams.setMargins(this.offset, 0, this.offset + iconParams.width, iconParams.height);
            } else {
                // With no offset set, the icon's right edge sits offset pixels inside the label's
                // right edge; when offset is 0 it sits flush.
                int margin = label.getWidth() - this.offset;
                iconParams.setMargins(margin - iconSize, 0, margin, iconParams.height);
            }

            icon.setLayoutParams(iconParams);
        } else {
            if (hasOffset) {
                iconParams.setMargins(this.offset, 0, this.offset + iconParams.width, iconParams.height);
            } else {
                int margin = label.getWidth() - this.offset;
                iconParams.setMargins(margin - iconSize, 0, margin, iconParams.height);
            }
            icon.setLayoutParams(iconParams);
        }

        // Relies on completed layout; before it, both widths and heights are 0.
        return new int[]{label.getWidth(), label.getHeight() + icon.getHeight()};
    }

}
