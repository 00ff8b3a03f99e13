/*
 * Animation listener that, when the animation it listens to ends, shows the filter layer, hides
 * the effect and subtitle layers and starts the panelIn animation on the filter layer; repeat and
 * start do nothing.
 */
package com.rd.xpkuisdk;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class VideoEditActivity$17
        implements Animation.AnimationListener {
    final VideoEditActivity activity;

    VideoEditActivity$17(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.filterLayer.setVisibility(View.VISIBLE);
        activity.effectLayer.setVisibility(View.GONE);
        activity.subtitleLayer.setVisibility(View.GONE);
        // The layer is made visible before the in-animation starts, so the animation is drawn from
        // its first frame.
        Animation anim = AnimationUtils.loadAnimation(activity.getBaseContext(), ResourceIds.AnimationIds.panelIn);
        activity.filterLayer.startAnimation(anim);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
