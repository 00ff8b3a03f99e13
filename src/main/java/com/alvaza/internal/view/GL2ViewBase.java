/*
 * Runs OpenGL ES on a thread of its own. The UI thread passes surface callbacks, size, pause and
 * render requests to GLThread by setting flags under one lock and notifying. The thread waits on
 * that lock and takes one job per turn: exit, a queued event, surface loss, or a frame. It then
 * does the EGL and renderer work outside the lock. The configuration setters must come before
 * setRenderer, which starts the thread. Detaching from the window stops the thread and waits for
 * it, and attaching again starts a new thread with the same renderer.
 */
package com.alvaza.internal.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView that renders with OpenGL ES on its own thread, in the way of GLSurfaceView: the
 * subclass sets the context version and config ({@link #setEGLContextClientVersion(int)},
 * {@link #setEGLConfigChooser(boolean, int, int)}) and its {@link Renderer} in
 * {@link #initRenderer(boolean, int, int)}; frames are drawn continuously or on
 * {@link #requestRender()} ({@link #setRenderMode(int)}). A frame whose
 * {@link Renderer#onDrawFrame(GL10)} returns false is not shown.
 */
public abstract class GL2ViewBase extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "GL2ViewBase";

    /**
     * The renderer of a GL2ViewBase; every call comes on the GL thread.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        /**
         * @return true to show the frame drawn
         */
        boolean onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    /**
     * Used both to choose the renderable type of the config and as the EGL context client version.
     */
    private int mClientVersion = 2;
    private boolean mTranslucent;
    private int mDepthSize;
    private int mStencilSize;
    private Renderer mRenderer;
    private GLThread mGLThread;
    /**
     * The GL thread reads this each time it wakes. In RENDERMODE_WHEN_DIRTY it draws only after
     * requestRender, sizeChanged or setPaused.
     */
    private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    public GL2ViewBase(Context context) {
        super(context);
        // Surface callbacks arrive on the UI thread and are forwarded to the GL thread when one
        // exists.
        getHolder().addCallback(this);
    }

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Sets up the context and renderer; subclasses call {@link #setRenderer(Renderer)} here.
     *
     * @param translucent whether the surface has an alpha channel
     * @param depthSize   depth buffer bits
     * @param stencilSize stencil buffer bits
     */
    protected abstract void initRenderer(boolean translucent, int depthSize, int stencilSize);

    public void setEGLContextClientVersion(int version) {
        // The context is built from these values on its first frame, so they are refused once the
        // thread exists.
        checkRenderThreadState();
        mClientVersion = version;
    }

    public void setEGLConfigChooser(boolean translucent, int depthSize, int stencilSize) {
        checkRenderThreadState();
        mTranslucent = translucent;
        mDepthSize = depthSize;
        mStencilSize = stencilSize;
        if (translucent) {
            // Only a translucent surface changes the holder's format; an opaque one keeps the
            // holder's default.
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    public void setRenderer(Renderer renderer) {
        checkRenderThreadState();
        mRenderer = renderer;
        // The thread starts at once but draws nothing until a surface with a non-zero size has
        // been reported.
        mGLThread = new GLThread();
        mGLThread.start();
    }

    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
        if (mGLThread != null) {
            // wakes the thread to the new mode; like GLSurfaceView, it asks for no frame
            mGLThread.renderModeChanged();
        }
    }

    public int getRenderMode() {
        return mRenderMode;
    }

    public void requestRender() {
        if (mGLThread != null) {
            mGLThread.requestRender();
        }
    }

    /**
     * Runs r on the GL thread before the next frame.
     */
    public void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        if (mGLThread != null) {
            mGLThread.queueEvent(r);
        }
    }

    public void onPause() {
        if (mGLThread != null) {
            mGLThread.setPaused(true);
        }
    }

    public void onResume() {
        if (mGLThread != null) {
            mGLThread.setPaused(false);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mGLThread != null) {
            mGLThread.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mGLThread != null) {
            mGLThread.sizeChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mGLThread != null) {
            mGLThread.surfaceDestroyed();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the renderer is kept but the thread is gone. The new thread creates a
        // fresh EGL context, so the renderer gets onSurfaceCreated again.
        if (mGLThread == null && mRenderer != null) {
            mGLThread = new GLThread();
            mGLThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mGLThread != null) {
            // Blocks the UI thread until the GL thread has destroyed its surface and context.
            mGLThread.requestExitAndWait();
            mGLThread = null;
        }
        super.onDetachedFromWindow();
    }

    private void checkRenderThreadState() {
        if (mGLThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }

    /**
     * The GL thread: owns the EGL context and surface and calls the renderer.
     */
    private class GLThread extends Thread {
        /**
         * Guards every flag shared with the UI thread. Each change calls notifyAll so the waiting
         * GL thread checks its state again.
         */
        private final Object mLock = new Object();
        private final ArrayList<Runnable> mEvents = new ArrayList<>();
        private SurfaceHolder mHolder;
        /**
         * This tracks the holder's surface, while mSurface tracks the EGL surface. When this is
         * false but mSurface is set, the surface has been lost.
         */
        private boolean mHasSurface;
        private boolean mSurfaceIsNew;
        private boolean mSizeChanged;
        private boolean mPaused;
        /**
         * Starts true, but no frame is drawn until sizeChanged has given a non-zero width and
         * height.
         */
        private boolean mRequestRender = true;
        private boolean mExit;
        private boolean mExited;
        private int mWidth;
        private int mHeight;
        private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;
        private EGLConfig mConfig;

        GLThread() {
            setName("GL2ViewBase-" + getId());
        }

        void surfaceCreated(SurfaceHolder holder) {
            synchronized (mLock) {
                mHolder = holder;
                mHasSurface = true;
                // Marks the next frame to create a new EGL surface and to call onSurfaceCreated
                // and onSurfaceChanged.
                mSurfaceIsNew = true;
                mLock.notifyAll();
            }
        }

        void surfaceDestroyed() {
            synchronized (mLock) {
                mHasSurface = false;
                mLock.notifyAll();
                // Waits until the thread let go of the surface, as the holder requires.
                while (mSurface != EGL14.EGL_NO_SURFACE && !mExited) {
                    try {
                        mLock.wait(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

        void sizeChanged(int width, int height) {
            synchronized (mLock) {
                mWidth = width;
                mHeight = height;
                mSizeChanged = true;
                // A resize always asks for a frame, even in RENDERMODE_WHEN_DIRTY.
                mRequestRender = true;
                mLock.notifyAll();
            }
        }

        void setPaused(boolean paused) {
            synchronized (mLock) {
                mPaused = paused;
                mRequestRender = true;
                mLock.notifyAll();
            }
        }

        void requestRender() {
            synchronized (mLock) {
                mRequestRender = true;
                mLock.notifyAll();
            }
        }

        void renderModeChanged() {
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }

        void queueEvent(Runnable r) {
            synchronized (mLock) {
                mEvents.add(r);
                mLock.notifyAll();
            }
        }

        void requestExitAndWait() {
            synchronized (mLock) {
                mExit = true;
                mLock.notifyAll();
                while (!mExited) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

        @Override
        public void run() {
            try {
                guardedRun();
            } catch (InterruptedException ignored) {
            } finally {
                // Runs on a normal exit and on an exception from the renderer alike. Setting
                // mExited releases the waits in requestExitAndWait and surfaceDestroyed.
                destroySurface();
                destroyContext();
                synchronized (mLock) {
                    mExited = true;
                    mLock.notifyAll();
                }
            }
        }

        private void guardedRun() throws InterruptedException {
            while (true) {
                Runnable event = null;
                boolean created = false;
                boolean changed = false;
                boolean draw = false;
                boolean lostSurface = false;
                int width, height;
                synchronized (mLock) {
                    while (true) {
                        if (mExit) {
                            return;
                        }
                        if (!mEvents.isEmpty()) {
                            // Events run first, in the order queued and one per turn. They run
                            // even while paused or without a surface.
                            event = mEvents.remove(0);
                            break;
                        }
                        // Surface loss is handled before any frame, so the renderer never draws
                        // into a surface whose holder is gone.
                        if (!mHasSurface && mSurface != EGL14.EGL_NO_SURFACE) {
                            lostSurface = true;
                            break;
                        }
                        // A frame needs a surface, no pause, a non-zero size, and either a request
                        // or continuous mode.
                        if (mHasSurface && !mPaused && mWidth > 0 && mHeight > 0
                                && (mRequestRender || mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                            created = mSurfaceIsNew;
                            // A new surface counts as a size change, so the renderer always learns
                            // the size after onSurfaceCreated.
                            changed = mSizeChanged || mSurfaceIsNew;
                            mSurfaceIsNew = false;
                            mSizeChanged = false;
                            mRequestRender = false;
                            draw = true;
                            break;
                        }
                        // wait releases the lock, so the UI thread can set flags while this thread
                        // sleeps.
                        mLock.wait();
                    }
                    // The size is copied under the lock so it matches the flags taken in the same
                    // turn.
                    width = mWidth;
                    height = mHeight;
                }
                if (event != null) {
                    // The event runs outside the lock, so UI-thread calls are not blocked while it
                    // runs.
                    event.run();
                    continue;
                }
                if (lostSurface) {
                    if (mRenderer != null) {
                        // All renderer calls receive a null GL10, and onSurfaceCreated also
                        // receives a null config.
                        mRenderer.onSurfaceDestroyed(null);
                    }
                    // The surface is destroyed before notifying, so the UI thread waiting in
                    // surfaceDestroyed sees mSurface cleared.
                    destroySurface();
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                    continue;
                }
                if (draw) {
                    // Also creates a surface when none exists, for example when the previous one
                    // was lost.
                    if (created || mSurface == EGL14.EGL_NO_SURFACE) {
                        if (!createSurface()) {
                            // On failure nothing is drawn and the request is already cleared.
                            // Continuous mode tries again on its next turn; RENDERMODE_WHEN_DIRTY
                            // waits for another request.
                            continue;
                        }
                        mRenderer.onSurfaceCreated(null, null);
                        // Forces onSurfaceChanged after every new surface.
                        changed = true;
                    }
                    if (changed) {
                        mRenderer.onSurfaceChanged(null, width, height);
                    }
                    // When false is returned the buffers are not swapped, so the previous frame
                    // stays on screen.
                    if (mRenderer.onDrawFrame(null)) {
                        EGL14.eglSwapBuffers(mDisplay, mSurface);
                    }
                }
            }
        }

        private boolean createSurface() {
            // The display and context are made once and kept across surface loss; only the window
            // surface is made again.
            if (mDisplay == EGL14.EGL_NO_DISPLAY) {
                mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                int[] version = new int[2];
                // The major version goes into index 0 and the minor version into index 1.
                if (mDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
                    android.util.Log.e(TAG, "eglInitialize failed");
                    mDisplay = EGL14.EGL_NO_DISPLAY;
                    return false;
                }
            }
            if (mContext == EGL14.EGL_NO_CONTEXT) {
                // The ES3 bit is used for version 3 and above, otherwise the ES2 bit.
                int renderable = mClientVersion >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;
                int[] attributes = {
                        EGL14.EGL_RED_SIZE, 8,
                        EGL14.EGL_GREEN_SIZE, 8,
                        EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_ALPHA_SIZE, mTranslucent ? 8 : 0,
                        EGL14.EGL_DEPTH_SIZE, mDepthSize,
                        EGL14.EGL_STENCIL_SIZE, mStencilSize,
                        EGL14.EGL_RENDERABLE_TYPE, renderable,
                        EGL14.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                // At most one matching config is asked for; a count of 0 means none matched.
                if (!EGL14.eglChooseConfig(mDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                    android.util.Log.e(TAG, "eglChooseConfig failed");
                    return false;
                }
                mConfig = configs[0];
                int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, mClientVersion, EGL14.EGL_NONE};
                // The context shares objects with no other context.
                mContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
                if (mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
                    android.util.Log.e(TAG, "eglCreateContext failed");
                    mContext = EGL14.EGL_NO_CONTEXT;
                    return false;
                }
            }
            // Any earlier surface is released before a new one is made on the current holder.
            destroySurface();
            SurfaceHolder holder;
            // The holder is read under the lock because surfaceCreated writes it from the UI
            // thread.
            synchronized (mLock) {
                holder = mHolder;
            }
            if (holder == null) {
                return false;
            }
            mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, holder.getSurface(),
                    new int[]{EGL14.EGL_NONE}, 0);
            if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE) {
                android.util.Log.e(TAG, "eglCreateWindowSurface failed");
                mSurface = EGL14.EGL_NO_SURFACE;
                return false;
            }
            // The frame proceeds only when making the context current succeeds.
            return EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
        }

        private void destroySurface() {
            if (mSurface != EGL14.EGL_NO_SURFACE) {
                // The surface is unbound from the context before it is destroyed.
                EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(mDisplay, mSurface);
                // Cleared under the lock because surfaceDestroyed polls it from the UI thread.
                synchronized (mLock) {
                    mSurface = EGL14.EGL_NO_SURFACE;
                }
            }
        }

        private void destroyContext() {
            if (mContext != EGL14.EGL_NO_CONTEXT) {
                // The context and display are released only when the thread ends, from run's
                // finally block.
                EGL14.eglDestroyContext(mDisplay, mContext);
                mContext = EGL14.EGL_NO_CONTEXT;
            }
            if (mDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglTerminate(mDisplay);
                mDisplay = EGL14.EGL_NO_DISPLAY;
            }
        }
    }
}
