/*
 * A fixed-size vertical tile made of an icon strip and a one-line caption, with a normal and a
 * highlighted style. setHighlightLabel and setLabelRes switch the icon and caption color to the
 * highlighted look and set the text. resetStyle restores the normal look but keeps the text, and
 * setLabelText changes only the text.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.utils.DisplayUtil;
import com.rd.xpkuisdk.ResourceIds;

public class TransitionView extends LinearLayout {
    private Resources resources;
    private ImageView icon;
    private TextView label;

    public TransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes are converted from dp to pixels, 40 x 86 dp for the tile, while the margins of 3
        // are raw pixels.
        LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(DisplayUtil.dpToPixel(40.0f), DisplayUtil.dpToPixel(86.0f));
        viewLp.setMargins(3, 0, 3, 0);
        setLayoutParams(viewLp);

        icon = new ImageView(context);
        label = new TextView(context);

        addView(icon);
        addView(label);

        LinearLayout.LayoutParams subViewLp = new LinearLayout.LayoutParams(DisplayUtil.dpToPixel(20.0f), DisplayUtil.dpToPixel(71.0f));
        icon.setLayoutParams(subViewLp);
        icon.setBackgroundResource(ResourceIds.DrawableIds.transitionNormal);

        // The caption reuses the tile's pixel width, so it spans the full 40 dp while the icon is
        // 20 dp wide.
        subViewLp = new LinearLayout.LayoutParams(viewLp.width, DisplayUtil.dpToPixel(16.0f));
        label.setLayoutParams(subViewLp);
        label.setText(ResourceIds.StringRes.transitionDefault);
        label.setSingleLine(true);
        label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        label.setTextColor(resources.getColor(ResourceIds.ColorIds.primaryText));
    }

    public final void setLabelRes(int resId) {
        // -1 means no label and leaves the tile unchanged.
        if (resId == -1) {
            return;
        }

        // A failed lookup is swallowed and leaves text and style as they were; a successful lookup
        // also applies the highlighted style.
        try {
            setHighlightLabel(resources.getString(resId));
        } catch (Exception e) {
        }
    }

    public final void setHighlightLabel(String translabel) {
        icon.setBackgroundResource(ResourceIds.DrawableIds.transitionSelected);
        label.setText(translabel);
        label.setTextColor(resources.getColor(ResourceIds.ColorIds.highlightText));
    }

    public final String getLabel() {
        return (String) this.label.getText();
    }

    public final void setLabelText(String text) {
        label.setText(text);
    }

    public final void resetStyle() {
        // The caption text is left untouched; only the icon and color return to normal.
        Resources resources = getResources();

        icon.setBackgroundResource(ResourceIds.DrawableIds.transitionNormal);
        this.label.setTextColor(resources.getColor(ResourceIds.ColorIds.primaryText));
    }
}
