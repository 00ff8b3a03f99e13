package com.rd.recorder.opengl.surface;

/**
 * The renderer of a camera preview surface; called on the rendering thread.
 */
public interface RenderCallback {
    void onResume();

    void onPause();

    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    /**
     * The surface went away: what was made for it must be released.
     */
    void onContentChanged();

    void onDrawFrame();
}
