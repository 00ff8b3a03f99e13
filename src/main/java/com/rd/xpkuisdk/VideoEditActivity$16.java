/*
 * Animation listener that, when the animation it listens to ends, hides the filter and subtitle
 * layers, shows the effect layer and starts the panelIn animation on it; the repeat and start
 * callbacks do nothing.
 */
package com.rd.xpkuisdk;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class VideoEditActivity$16
        implements Animation.AnimationListener {
    final VideoEditActivity activity;

    VideoEditActivity$16(VideoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.filterLayer.setVisibility(View.GONE);
        activity.effectLayer.setVisibility(View.VISIBLE);
        activity.subtitleLayer.setVisibility(View.GONE);
        // Loading the in-animation at end time chains it after the outgoing one instead of running
        // both at once.
        Animation anim = AnimationUtils.loadAnimation(activity.getBaseContext(), ResourceIds.AnimationIds.panelIn);
        activity.effectLayer.startAnimation(anim);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
