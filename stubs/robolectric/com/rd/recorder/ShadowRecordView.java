package com.rd.recorder;

import android.opengl.GLSurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the window's surface behind the rd recorder's camera preview (RecordView, an OpenGL view), under
 * Robolectric: as on a device, once the view is attached its surface is made, and its renderer hears
 * onSurfaceCreated and onSurfaceChanged (with the view's size), here on the main thread in place of a GL thread. As
 * the view leaves the window its surface goes (surfaceDestroyed, whose queued events run here: GLSurfaceView's
 * detach has ended its GL thread), so a removed preview lets the camera go before the next one's surface is made.
 */
@Implements(className = "com.rd.recorder.RecordView")
public class ShadowRecordView extends ShadowGLSurfaceView {

    @RealObject
    private GLSurfaceView view;

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        view.addOnAttachStateChangeListener(DETACH);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) view;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
    }

    private static final View.OnAttachStateChangeListener DETACH = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
            GLSurfaceView view = (GLSurfaceView) v;
            view.surfaceDestroyed(view.getHolder());
            List<Runnable> events = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mGLThread"), "mEventQueue");
            for (Runnable event : new ArrayList<>(events)) {
                event.run();
            }
            events.clear();
        }
    };
}
