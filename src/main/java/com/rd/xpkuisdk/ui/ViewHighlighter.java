package com.rd.xpkuisdk.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows a one-time hint bubble at a point of a view; a tap on it closes it and tells the
 * listener.
 */
public class ViewHighlighter {
    public interface OnHintClickListener {
        void onClick();
    }

    /**
     * The hint textId at (x, y) of anchor: above the view, or below it with below.
     */
    public static PopupWindow showHint(View anchor, boolean below, int x, int y,
                                       final OnHintClickListener listener, int textId, int yOffset) {
        TextView text = new TextView(anchor.getContext());
        text.setText(textId);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.rgb(255, 235, 120));
        int pad = (int) (8 * anchor.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int px = location[0] + x - text.getMeasuredWidth() / 2;
        int py = below ? location[1] + anchor.getHeight() + y + yOffset
                : location[1] + y - text.getMeasuredHeight() + yOffset;
        if (anchor.getWindowToken() != null) {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, px), Math.max(0, py));
        }
        return popup;
    }

    /** The hint textId above anchor, at (x, y) of it. */
    public static PopupWindow showHint(View anchor, int x, int y, OnHintClickListener listener, int textId) {
        return showHint(anchor, false, x, y, listener, textId, 0);
    }
}
