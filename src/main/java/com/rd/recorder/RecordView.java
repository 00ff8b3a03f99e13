/*
 * Bridges GLSurfaceView to a RenderCallback: it asks for an OpenGL ES 2 context, draws
 * continuously, and forwards surface creation, size changes and each frame to the callback on the
 * GL thread, where resume, pause and surface loss are queued too.
 */
package com.rd.recorder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.rd.recorder.opengl.surface.RenderCallback;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera preview surface: an OpenGL ES 2 view whose frames the RenderCallback draws.
 */
class RecordView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private final RenderCallback callback;

    RecordView(Context context, RenderCallback callback) {
        super(context);
        this.callback = callback;
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        callback.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        callback.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        callback.onDrawFrame();
    }

    @Override
    public void onResume() {
        // super.onResume restarts the GL thread first, so the queued resume runs after it.
        super.onResume();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                callback.onResume();
            }
        });
    }

    @Override
    public void onPause() {
        // Queued before super.onPause, so the callback's pause is requested while the GL thread is
        // still running.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                callback.onPause();
            }
        });
        super.onPause();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // What was made for the surface goes with it, on the rendering thread
        queueEvent(new Runnable() {
            @Override
            public void run() {
                callback.onContentChanged();
            }
        });
        // Called after queueing, so the callback's cleanup is requested before the surface and its
        // context go away.
        super.surfaceDestroyed(holder);
    }
}
