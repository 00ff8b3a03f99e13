/*
 * Surfaces are given only from draw on SDK 35 and later, and only to views whose shadow is exactly
 * ShadowSurfaceView.
 */
package com.ve.demo.start;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device's window system under Robolectric, over Robolectric's ShadowViewRootImpl: as a window
 * draws, each SurfaceView in it that is laid out with a size gets its surface (surfaceCreated, then surfaceChanged with
 * that size and at each new size, through the callbacks Robolectric's ShadowSurfaceView keeps), and loses it when it
 * leaves the window (surfaceDestroyed). Robolectric's VideoView and GLSurfaceView stand-ins keep theirs without one.
 */
@Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
public class ShadowWindowSurfaces extends ShadowViewRootImpl {
    private static final Map<SurfaceView, int[]> SURFACES = new WeakHashMap<>();

    @Override
    @Implementation(minSdk = 35)
    protected boolean draw(boolean fullRedrawNeeded, @ClassName("android.window.SurfaceSyncGroup") Object activeSyncGroup,
                           boolean syncBuffer) {
        boolean drawn = super.draw(fullRedrawNeeded, activeSyncGroup, syncBuffer);
        surfaces(realObject.getView());
        return drawn;
    }

    @Resetter
    public static void reset() {
        ShadowViewRootImpl.reset();
        SURFACES.clear();
    }

    private static final View.OnAttachStateChangeListener DETACH = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            view.removeOnAttachStateChangeListener(this);
            SURFACES.remove(view);
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceDestroyed(holder);
            }
        }
    };

    private static void surfaces(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof SurfaceView && Shadow.extract(view).getClass() == ShadowSurfaceView.class
                && view.isAttachedToWindow() && view.getWidth() > 0 && view.getHeight() > 0) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            int[] size = SURFACES.get(view);
            if (size == null) {
                size = new int[2];
                SURFACES.put((SurfaceView) view, size);
                view.addOnAttachStateChangeListener(DETACH);
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
            if (size[0] != view.getWidth() || size[1] != view.getHeight()) {
                size[0] = view.getWidth();
                size[1] = view.getHeight();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    // The format passed is always RGBA_8888 here, while a device passes the one
                    // the holder asked for.
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, size[0], size[1]);
                }
            }
        }
    }
}
