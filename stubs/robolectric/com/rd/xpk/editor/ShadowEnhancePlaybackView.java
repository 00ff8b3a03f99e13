package com.rd.xpk.editor;

import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Stand-in for the window's surface behind the rd engine's playback view, under Robolectric: as on a device, the
 * view's surface is created once the view is attached to its window (its holder's callbacks hear surfaceCreated),
 * so the view prepares its editor.
 */
@Implements(EnhancePlaybackView.class)
public class ShadowEnhancePlaybackView extends ShadowSurfaceView {

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
