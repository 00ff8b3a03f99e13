package com.ve.demo.start;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Stand-in for the device's window system under Robolectric, over Robolectric's ShadowSurfaceView (whose holder keeps
 * the callbacks): a SurfaceView gets its surface when it is attached and laid out with a size (surfaceCreated, then
 * surfaceChanged with that size and at each new size), and loses it when it is detached (surfaceDestroyed).
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceViewWindow extends ShadowSurfaceView {
    private boolean mCreated;
    private int mWidth, mHeight;

    private final View.OnLayoutChangeListener mLayout = (v, left, top, right, bottom, l, t, r, b) -> {
        if (right - left > 0 && bottom - top > 0) {
            surface(right - left, bottom - top);
        }
    };

    private final View.OnAttachStateChangeListener mAttach = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            v.removeOnLayoutChangeListener(mLayout);
            v.removeOnAttachStateChangeListener(this);
            if (mCreated) {
                mCreated = false;
                for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceDestroyed(getFakeSurfaceHolder());
                }
            }
        }
    };

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        realView.addOnLayoutChangeListener(mLayout);
        realView.addOnAttachStateChangeListener(mAttach);
        if (realView.getWidth() > 0 && realView.getHeight() > 0) {
            surface(realView.getWidth(), realView.getHeight());
        }
    }

    private void surface(int width, int height) {
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        if (!mCreated) {
            mCreated = true;
            mWidth = mHeight = 0;
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
            }
        }
    }
}
