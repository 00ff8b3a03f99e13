package com.ve.demo.start;

import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/**
 * Stand-in for the device's display under Robolectric, over Robolectric's ShadowEGL14: a frame handed to the screen
 * (eglSwapBuffers) waits for the display's next refresh (60 Hz), as on a device, so a view that draws all the time
 * draws at the display's rate instead of spinning.
 */
@Implements(EGL14.class)
public class ShadowDisplayVsync extends ShadowEGL14 {
    private static final long FRAME_MS = 16;

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        try {
            Thread.sleep(FRAME_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
