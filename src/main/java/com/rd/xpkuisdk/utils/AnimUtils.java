/*
 * Makes the view visible at full opacity, fades it to transparent over FADE_MS, then sets it
 * INVISIBLE so it stays hidden. startAnimation and animate make the same call; the context
 * argument is not read.
 */
package com.rd.xpkuisdk.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The play button's fade once playback starts: it shows the pause icon, then fades out.
 */
public class AnimUtils {
    private static final long FADE_MS = 1000;

    public static void startAnim(Context context, final View view) {
        if (view == null) {
            return;
        }
        // Brings back a view left INVISIBLE by an earlier fade.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(FADE_MS);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this the view would snap back to full opacity when the animation ends;
                // INVISIBLE keeps its space in the layout.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fade);
    }

    public static void startAnimation(Context context, View view) {
        startAnim(context, view);
    }

    public static void animate(Context context, View view) {
        startAnim(context, view);
    }
}
