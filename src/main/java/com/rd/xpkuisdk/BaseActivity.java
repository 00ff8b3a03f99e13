/*
 * Base class for the SDK's activities. It applies a screen orientation chosen from a static mode
 * before the activity is created, and offers small helpers for setting text, images and visibility
 * by view id. It also reports page start and end to the analytics library from onResume and
 * onPause, under a page name that subclasses may replace.
 */
package com.rd.xpkuisdk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.ianalysis.Analytics;

import java.util.HashMap;

public abstract class BaseActivity extends FragmentActivity {

    final int stateIdle = 0;
    final int stateActive = 1;
    final int stateDone = 2;
    /**
     * Subclasses should assign pageName before onResume. It is read on each resume and pause as
     * the analytics page key.
     */
    protected String pageName = "baseActivity";
    private HashMap<String, Object> extraValues = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate. Mode 1 forces portrait, mode 2 sensor
        // landscape, and any other value follows the activity behind.
        if (VideoEditActivity.orientationMode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (VideoEditActivity.orientationMode == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
        super.onCreate(savedInstanceState);
    }

    public void clickView(View v) {
    }

    protected final void setTextViewText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public final void setViewVisible(int layoutId, boolean visible) {
        // Hiding uses GONE rather than INVISIBLE, so the view gives up its layout space, and no
        // animation is played.
        setViewVisibility(layoutId, visible ? View.VISIBLE : View.GONE, 0);
    }

    protected final void setImageResourceById(int layoutId, int drawableId) {
        ((ImageView) findViewById(layoutId)).setImageResource(drawableId);
    }

    protected final void setViewVisibility(int layoutResID, int visibility, int animResID) {
        // Missing views are ignored rather than failing.
        View view = findViewById(layoutResID);
        if (view != null) {
            // Any running animation is cleared first. A new one is loaded only for a positive
            // resource id and only when the visibility actually changes, so repeated calls with
            // the same state do not replay it.
            view.clearAnimation();
            if (animResID > 0 && view.getVisibility() != visibility)
                view.setAnimation(AnimationUtils.loadAnimation(this, animResID));
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, under the same pageName, so each visible stretch is
        // reported as one page visit.
        Analytics.onPageStart(this, pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, pageName);
    }

    protected final void recordEvent(String event_id, String label) {
        Analytics.onEvent(this, event_id, label);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
