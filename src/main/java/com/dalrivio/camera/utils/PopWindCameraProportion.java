/*
 * Builds and shows a popup menu of six aspect-ratio radio buttons placed beside a given view. show
 * inflates the layout and wires each button to dismiss the popup and report a fixed integer code
 * to the listener. It then checks the button whose code equals defValue, and creates and positions
 * the window. The popupWindow field is shared between show and the click handlers, which dismiss
 * whatever window it holds when tapped.
 */
package com.dalrivio.camera.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.listener.RecorderProportionListener;

public class PopWindCameraProportion {
    private static final long DURATION = 500;
    private static final float START_ALPHA = 0.6f;
    private static final float END_ALPHA = 0.8f;
    private Activity mActivity;
    private float bgAlpha = 1f;
    private boolean bright = false;
    private PopupWindow popupWindow;

    /**
     * defValue and the values passed to onRatio use the same codes: for example, defValue 2 checks
     * rb34, and a tap on rb34 reports 2.
     */
    public void show(Activity activity, View view, int defValue, RecorderProportionListener listener) {
        this.mActivity = activity;
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.vecamera_menu_pop_proportion, null);
        // The lambdas read popupWindow only when tapped, and by then it holds the window created
        // further down in this method.
        contentView.findViewById(R.id.rb916).setOnClickListener(v -> {
            popupWindow.dismiss();
            listener.onRatio(4);
        });

        contentView.findViewById(R.id.rb169).setOnClickListener(v -> {
            popupWindow.dismiss();
            listener.onRatio(5);
        });
        contentView.findViewById(R.id.rb1).setOnClickListener(v -> {
            popupWindow.dismiss();
            listener.onRatio(1);
        });
        contentView.findViewById(R.id.rb34).setOnClickListener(v -> {
            popupWindow.dismiss();
            listener.onRatio(2);
        });
        contentView.findViewById(R.id.rb43).setOnClickListener(v -> {
            popupWindow.dismiss();
            listener.onRatio(3);
        });
        contentView.findViewById(R.id.rb0).setOnClickListener(v -> {
            popupWindow.dismiss();
            listener.onRatio(0);
        });
        RadioGroup radioGroup = contentView.findViewById(R.id.rgProportion);
        if (defValue == 4) {
            radioGroup.check(R.id.rb916);
        } else if (defValue == 5) {
            radioGroup.check(R.id.rb169);
        } else if (defValue == 1) {
            radioGroup.check(R.id.rb1);
        } else if (defValue == 2) {
            radioGroup.check(R.id.rb34);
        } else if (defValue == 3) {
            radioGroup.check(R.id.rb43);
        } else {
            radioGroup.check(R.id.rb0);
        }
        // The last argument makes the window focusable, and outside touch plus a non-null
        // transparent background lets a tap outside close it.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // x is a fixed 20 dp from the left edge and y is the anchor's top in window coordinates,
        // so the menu opens level with the anchor view.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, CoreUtils.dpToPixel(20), location[1]);
        popupWindow.setOnDismissListener(() -> {
            toggleBright();
        });
        bright = false;
        toggleBright();
    }

    public void toggleBright() {


    }
}
