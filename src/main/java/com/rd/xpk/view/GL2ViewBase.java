/*
 * Runs OpenGL ES 2 drawing for a SurfaceView on a dedicated thread that is tied to the surface's
 * lifetime. surfaceCreated starts the thread, which sets up EGL, calls onGlContextCreated, and
 * then waits on a shared lock for a renderer plus a reason to draw. surfaceChanged, requestDraw,
 * setRenderingMode and attachRenderer change state under that lock and notify it. surfaceDestroyed
 * tells the thread to exit and waits for it, so the renderer's onSurfaceDestroyed and the EGL
 * teardown finish before the surface goes away.
 */
package com.rd.xpk.view;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView drawn with OpenGL ES 2 on a thread of its own. Once the context is made
 * (onGlContextCreated, on that thread) the subclass attaches its Renderer; frames are then drawn
 * all the time (rendering mode 1) or when asked for (mode 0, requestDraw).
 */
public abstract class GL2ViewBase extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "GL2ViewBase";

    /**
     * Called on the rendering thread.
     */
    public interface Renderer {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();

        void onSurfaceDestroyed();
    }

    /**
     * Guards renderer, renderingMode, drawRequested and glThread, as well as the thread's exit,
     * sizeChanged, width and height. Every writer calls notifyAll so the waiting GL thread checks
     * its wake condition again.
     */
    private final Object lock = new Object();
    private Renderer renderer;
    private GLThread glThread;
    /**
     * Starts in continuous drawing; setRenderingMode changes it, and any value other than 1 acts
     * like 0.
     */
    private int renderingMode = 1;
    private boolean drawRequested;

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * The GL context is current on the rendering thread; attach the renderer here.
     */
    protected abstract void onGlContextCreated();

    /**
     * The activity showing the view paused.
     */
    public abstract void onHostPause();

    /**
     * The activity showing the view resumed.
     */
    public abstract void onHostResume();

    /**
     * Wakes the GL thread, because it waits for as long as no renderer is attached.
     */
    protected final void attachRenderer(Renderer renderer) {
        synchronized (lock) {
            this.renderer = renderer;
            lock.notifyAll();
        }
    }

    /**
     * 1 draws frame after frame, 0 only when requestDraw asks.
     */
    public final void setRenderingMode(int mode) {
        synchronized (lock) {
            renderingMode = mode;
            lock.notifyAll();
        }
    }

    public final void requestDraw() {
        synchronized (lock) {
            // The GL thread clears this flag when it takes a frame, so several requests made
            // before that frame produce a single frame.
            drawRequested = true;
            lock.notifyAll();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            // Only one GL thread exists per surface; a repeated surfaceCreated while a thread is
            // set does nothing.
            if (glThread == null) {
                glThread = new GLThread(holder);
                glThread.start();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The new size is picked up at the next frame the thread takes, and onSurfaceChanged runs
        // before that frame's onDrawFrame.
        synchronized (lock) {
            if (glThread != null) {
                glThread.width = width;
                glThread.height = height;
                glThread.sizeChanged = true;
                lock.notifyAll();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        GLThread thread;
        synchronized (lock) {
            thread = glThread;
            // Clearing the field lets a later surfaceCreated start a fresh thread with a new EGL
            // context.
            glThread = null;
            if (thread != null) {
                thread.exit = true;
                lock.notifyAll();
            }
        }
        if (thread != null) {
            // The surface must outlive the frames drawn on it
            try {
                // Blocks the caller until the thread has called onSurfaceDestroyed and torn EGL
                // down.
                thread.join();
            } catch (InterruptedException e) {
                // Keeps the interrupt status for the caller; in that case the GL thread may still
                // be running.
                Thread.currentThread().interrupt();
            }
        }
    }

    private final class GLThread extends Thread {
        private final SurfaceHolder holder;
        /**
         * exit, sizeChanged, width and height are read and written only while holding lock.
         */
        boolean exit;
        boolean sizeChanged;
        int width;
        int height;
        private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        private EGLContext context = EGL14.EGL_NO_CONTEXT;
        private EGLSurface surface = EGL14.EGL_NO_SURFACE;

        GLThread(SurfaceHolder holder) {
            super("GL2ViewBase");
            this.holder = holder;
        }

        private boolean setUp() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the major version to version[0] and the minor version to
            // version[1].
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                return false;
            }
            // Requests an 8-bit RGBA config that can render OpenGL ES 2.
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // A count of 0 means no config matched, so configs[0] would be unusable.
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return false;
            }
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            surface = EGL14.eglCreateWindowSurface(display, configs[0], holder.getSurface(),
                    new int[]{EGL14.EGL_NONE}, 0);
            // Succeeds only when the context and surface both exist and are made current on this
            // thread, which the GL calls that follow need.
            return context != EGL14.EGL_NO_CONTEXT && surface != EGL14.EGL_NO_SURFACE
                    && EGL14.eglMakeCurrent(display, surface, surface, context);
        }

        /**
         * Each handle is checked before it is destroyed, so this also runs after a setUp that
         * stopped partway.
         */
        private void tearDown() {
            if (display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (surface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(display, surface);
                }
                if (context != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(display, context);
                }
                EGL14.eglTerminate(display);
            }
            display = EGL14.EGL_NO_DISPLAY;
        }

        @Override
        public void run() {
            // If setUp fails, the thread releases whatever it created and ends without calling
            // onGlContextCreated or any renderer method.
            if (!setUp()) {
                Log.e(TAG, "EGL setup failed");
                tearDown();
                return;
            }
            // Runs with the context current on this thread; the subclass is expected to call
            // attachRenderer here.
            onGlContextCreated();
            Renderer current;
            synchronized (lock) {
                current = renderer;
            }
            // Only a renderer attached by now gets onSurfaceCreated; one attached later starts
            // with onSurfaceChanged or onDrawFrame.
            if (current != null) {
                current.onSurfaceCreated();
            }
            while (true) {
                boolean changed;
                int w, h;
                synchronized (lock) {
                    // Waits while there is no renderer, or while in mode 0 with no size change and
                    // no draw request. For example, in mode 0 a requestDraw sets drawRequested,
                    // the wait ends, one frame is drawn and the flag is cleared.
                    while (!exit && (renderer == null || (!sizeChanged && !drawRequested && renderingMode != 1))) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt is treated like a request to exit.
                            exit = true;
                        }
                    }
                    if (exit) {
                        break;
                    }
                    // Takes a snapshot of the shared state and clears the flags under the lock, so
                    // drawing happens outside it and does not block callers on the UI thread.
                    changed = sizeChanged;
                    sizeChanged = false;
                    drawRequested = false;
                    w = width;
                    h = height;
                    current = renderer;
                }
                if (changed) {
                    current.onSurfaceChanged(w, h);
                }
                current.onDrawFrame();
                // Puts the frame on screen; a failed swap is not checked.
                EGL14.eglSwapBuffers(display, surface);
            }
            // onSurfaceDestroyed runs before tearDown, while the context is still current, so the
            // renderer can free its GL objects.
            synchronized (lock) {
                current = renderer;
            }
            if (current != null) {
                current.onSurfaceDestroyed();
            }
            tearDown();
        }
    }
}
