package com.rd.recorder;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the window's surface behind the rd recorder's camera preview (RecordView, an OpenGL view), under
 * Robolectric: as on a device, once the view is attached its surface is made, and its renderer hears
 * onSurfaceCreated and onSurfaceChanged (with the view's size), here on the main thread in place of a GL thread.
 */
@Implements(className = "com.rd.recorder.RecordView")
public class ShadowRecordView extends ShadowGLSurfaceView {

    @RealObject
    private GLSurfaceView view;

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) view;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
    }
}
