/*
 * Animation listener that, when the animation ends, puts the given preview fragment into the
 * fragment container, starts the panelIn animation on the edit panel, sets the panel toggle from
 * the visible flag and records the fragment as current.
 */
package com.rd.xpkuisdk;

import android.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rd.xpkuisdk.fragment.PreviewFragment;

final class VideoEditActivity$27
        implements Animation.AnimationListener {
    final VideoEditActivity activity;
    /**
     * Fragment and flag are fixed at construction, so each animation needs its own listener
     * instance.
     */
    final PreviewFragment fragment;
    final boolean visible;

    VideoEditActivity$27(VideoEditActivity activity, PreviewFragment fragment, boolean visible) {
        this.activity = activity;
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(ResourceIds.IdRes.fragmentContainer, fragment);
        // commit only schedules the replace, so the new fragment may not be attached yet when the
        // following lines run.
        transaction.commit();
        Animation anim = AnimationUtils.loadAnimation(activity.getBaseContext(), ResourceIds.AnimationIds.panelIn);
        activity.findViewById(ResourceIds.IdRes.editPanel).startAnimation(anim);

        activity.setViewVisible(ResourceIds.IdRes.panelToggle, visible);
        // currentFragment is set last, once the replace is queued and the panel is animating in.
        activity.currentFragment = fragment;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
