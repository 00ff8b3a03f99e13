/*
 * A TextView that remembers its last shadow settings so it can change how it looks when selected.
 * When selected, it draws the shadow in opaque black and scrolls as a marquee. When not selected,
 * it restores the saved shadow colour and cuts long text with a trailing ellipsis.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    private float shadowRadius, shadowDx, shadowDy;
    private int shadowColor;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int shadowColor) {
        // The values are stored before the shadow is applied, so refreshDrawableState can reapply
        // the same radius and offsets with either colour.
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        this.shadowColor = shadowColor;
        super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    @Override
    public void refreshDrawableState() {
        if (isSelected()) {
            // Calling the superclass directly swaps only the colour and leaves the saved
            // shadowColor as it is, ready to be restored on deselection.
            super.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0xFF000000);
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            setEllipsize(TextUtils.TruncateAt.END);
        }
        super.refreshDrawableState();
    }
}
