package com.rd.xpk.editor;

import android.view.SurfaceHolder;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Stand-in for the window's surface behind the rd engine's playback view, under Robolectric: as on a device, the
 * view's surface is created once the view is attached to its window (its holder's callbacks hear surfaceCreated),
 * so the view prepares its editor; its screen stopped (covered by another) loses it (surfaceDestroyed), and gets a
 * new one when it is resumed again, after the result it was handed.
 */
@Implements(EnhancePlaybackView.class)
public class ShadowEnhancePlaybackView extends ShadowSurfaceView {

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        surface(true);
        if (realView.getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) realView.getContext()).getLifecycle().addObserver(new LifecycleEventObserver() {
                private boolean stopped;

                @Override
                public void onStateChanged(LifecycleOwner screen, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_STOP && realView.isAttachedToWindow()) {
                        stopped = true;
                        surface(false);
                    } else if (event == Lifecycle.Event.ON_RESUME && stopped) {
                        stopped = false;
                        surface(true);
                    }
                }
            });
        }
    }

    private void surface(boolean created) {
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }
}
