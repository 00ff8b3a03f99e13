/*
 * Shows a popup of white-balance choices limited to what the recorder reports as supported, and
 * sends the chosen value to the camera view model. show reads the current mode and the supported
 * list from RecorderCore, hides buttons for unsupported modes and wires the rest to onValue. It
 * then checks the button for the current mode and opens the window beside the anchor view. onValue
 * relies on the popupWindow, supportList, mActivity and mCameraViewModel fields that show sets, so
 * it works only after show has run.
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
import android.widget.Toast;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import java.util.List;

public class PopWindCameraWhiteBalance {
    private static final long DURATION = 500;
    private static final float START_ALPHA = 0.6f;
    private static final float END_ALPHA = 0.8f;
    private Activity mActivity;
    private CameraViewModel mCameraViewModel;
    private float bgAlpha = 1f;
    private boolean bright = false;
    private PopupWindow popupWindow;

    /**
     * Set in show and read again by onValue when a button is tapped; each call to show replaces
     * it.
     */
    private List<String> supportList;

    /**
     * Each call inflates a fresh layout and builds a new window, overwriting the fields above.
     */
    public void show(Activity activity, View view, CameraViewModel cameraViewModel) {
        this.mActivity = activity;
        this.mCameraViewModel = cameraViewModel;
        String whiteBalance = RecorderCore.getWhiteBalance();
        supportList = RecorderCore.getSupportedWhiteBalance();
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.vecamera_menu_pop_white_balance, null);
        // When the list is null, no option is hidden and no button gets a click listener, so every
        // option stays visible and a tap only moves the radio check.
        if (null != supportList) {
            // Each option follows one pattern: the string looked up in the supported list is the
            // same string onValue receives. For example, a list holding "daylight" but not "shade"
            // keeps rbdaylight clickable and removes rbShade from the layout.
            View rbAuto = contentView.findViewById(R.id.rbAuto);
            if (supportList.contains("auto")) {
                rbAuto.setOnClickListener(v -> {
                    onValue("auto");
                });
            } else {
                // GONE rather than INVISIBLE, so a hidden option takes no space and the
                // wrap-content popup shrinks to the options that remain.
                rbAuto.setVisibility(View.GONE);
            }
            View rbincandescent = contentView.findViewById(R.id.rbincandescent);
            if (supportList.contains("incandescent")) {
                rbincandescent.setOnClickListener(v -> {
                    onValue("incandescent");
                });
            } else {
                rbincandescent.setVisibility(View.GONE);
            }
            View rbfluorescent = contentView.findViewById(R.id.rbfluorescent);
            if (supportList.contains("fluorescent")) {
                rbfluorescent.setOnClickListener(v -> {
                    onValue("fluorescent");
                });
            } else {
                rbfluorescent.setVisibility(View.GONE);
            }
            View rbwarm_fluorescent = contentView.findViewById(R.id.rbwarm_fluorescent);
            if (supportList.contains("warm-fluorescent")) {
                rbwarm_fluorescent.setOnClickListener(v -> {
                    onValue("warm-fluorescent");
                });
            } else {
                rbwarm_fluorescent.setVisibility(View.GONE);
            }
            View rbdaylight = contentView.findViewById(R.id.rbdaylight);
            if (supportList.contains("daylight")) {
                rbdaylight.setOnClickListener(v -> {
                    onValue("daylight");
                });
            } else {
                rbdaylight.setVisibility(View.GONE);
            }
            View rbcloudy_daylight = contentView.findViewById(R.id.rbcloudy_daylight);
            if (supportList.contains("cloudy-daylight")) {
                rbcloudy_daylight.setOnClickListener(v -> {
                    onValue("cloudy-daylight");
                });
            } else {
                rbcloudy_daylight.setVisibility(View.GONE);
            }
            View rbtwilight = contentView.findViewById(R.id.rbtwilight);
            if (supportList.contains("twilight")) {
                rbtwilight.setOnClickListener(v -> {
                    onValue("twilight");
                });
            } else {
                rbtwilight.setVisibility(View.GONE);
            }
            View rbshade = contentView.findViewById(R.id.rbShade);
            if (supportList.contains("shade")) {
                rbshade.setOnClickListener(v -> {
                    onValue("shade");
                });
            } else {
                rbshade.setVisibility(View.GONE);
            }
        }
        RadioGroup radioGroup = contentView.findViewById(R.id.rgWhiteBalance);
        // Calling equals on the constant lets a null current mode fall through every branch to the
        // final else without throwing.
        if ("auto".equals(whiteBalance)) {
            radioGroup.check(R.id.rbAuto);
        } else if ("incandescent".equals(whiteBalance)) {
            radioGroup.check(R.id.rbincandescent);
        } else if ("fluorescent".equals(whiteBalance)) {
            radioGroup.check(R.id.rbfluorescent);
        } else if ("warm-fluorescent".equals(whiteBalance)) {
            radioGroup.check(R.id.rbwarm_fluorescent);
        } else if ("daylight".equals(whiteBalance)) {
            radioGroup.check(R.id.rbdaylight);
        } else if ("cloudy-daylight".equals(whiteBalance)) {
            radioGroup.check(R.id.rbcloudy_daylight);
        } else if ("twilight".equals(whiteBalance)) {
            radioGroup.check(R.id.rbtwilight);
        } else if ("shade".equals(whiteBalance)) {
            radioGroup.check(R.id.rbShade);
        } else {
            radioGroup.check(R.id.rbAuto);
        }
        // Focusable window; outside touch plus the non-null transparent background lets a tap
        // outside dismiss it.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Placed 20 dp from the left edge, level with the anchor view's top in window coordinates.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, CoreUtils.dpToPixel(20), location[1]);
        popupWindow.setOnDismissListener(() -> {
            toggleBright();
        });
        bright = false;
        toggleBright();

    }

    /**
     * Dismisses first so the menu closes whatever the outcome, then checks the value against the
     * list that show stored. A supported value is posted to the view model's white-balance holder;
     * any other value shows a short toast. supportList is non-null here because the only callers
     * are the listeners set inside show's null check.
     */
    private void onValue(String value) {
        popupWindow.dismiss();
        if (supportList.contains(value)) {
            mCameraViewModel.getWhiteBalance().postValue(value);
        } else {
            Toast.makeText(mActivity, R.string.vecamera_wb_un_support, Toast.LENGTH_SHORT).show();
        }
    }

    public void toggleBright() {

    }

    public interface Callback {
        void onWB(String wb);
    }
}
