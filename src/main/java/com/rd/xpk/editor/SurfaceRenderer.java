package com.rd.xpk.editor;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rd.xpk.editor.utils.NativeLoader;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * OpenGL renderer attached to a GL2ViewBase, serving its rendering thread via
 * callbacks.
 * <p>
 * It calls native functions within to perform specific purpose. Purpose is
 * identified by the state value, which is advanced on each draw call.
 */
public class SurfaceRenderer implements GL2ViewBase.Renderer {

    private static final String TAG = "SurfaceRenderer";
    private ArrayList<ExSurfaceTexture> textures;
    private GL2ViewBase view;
    /**
     * Draw states: 0 waits, 1 initializes, 2 sets up the viewport, 3 reinitializes, 4 resets, 5
     * renders. Transitions only move back to lower states, except forward steps in onDrawFrame.
     */
    private int state;
    protected int viewWidth;
    protected int viewHeight;
    private float aspectRatio;
    private Rect viewport;
    private boolean needsClear;
    private boolean pendingReinit;
    private RendererHandler handler;
    @SuppressWarnings("unused")
    private long m_lNativeContext; // accessed by native methods

    static {
        NativeLoader.load();
        native_init();
    }

    public SurfaceRenderer(GL2ViewBase view) {
        this.state = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.aspectRatio = 0;
        this.viewport = new Rect();

        this.view = view;
        textures = new ArrayList<ExSurfaceTexture>();

        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            handler = new RendererHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new RendererHandler(this, looper);
        } else {
            handler = null;
        }

        native_setup(new WeakReference<SurfaceRenderer>(this));
    }

    @SuppressLint("HandlerLeak")
    private final class RendererHandler
            extends Handler {
        private SurfaceRenderer owner;

        public RendererHandler(SurfaceRenderer owner,
                               Looper looper) {
            super(looper);
            this.owner = owner;
        }

        /**
         * Called when a message was received
         */
        public final void handleMessage(Message message) {
            if (owner.m_lNativeContext == 0L) {
                Log.w(TAG,
                        "mediaplayer went away with unhandled events");
                return;
            }

            switch (message.what) {
                case 1:
                    // Redraw while in the normal rendering state
                    synchronized (viewport) {
                        // Redraw requests are honoured only in state 5.
                        if (state == 5) {
                            owner.requestRedraw();
                        }
                    }
                    return;

                case 4:
                    // Fall back to the reset state and render again
                    synchronized (viewport) {
                        // Only ever moves the state back. A renderer still in 0 to 4 is left as
                        // is.
                        if (state > 4) {
                            state = 4;
                        }
                        view.setRenderingMode(1);
                    }
                    return;

                case 3:
                    // Reinitialize the renderer now, or remember the request until
                    // the viewport is initialized
                    synchronized (viewport) {
                        // In states 0 to 3 the request is kept and run at the end of state 2.
                        if (state > 3) {
                            state = 3;
                            view.setRenderingMode(1);
                        } else {
                            pendingReinit = true;
                        }
                    }
                    return;

                case 2:
                default:
                    Log.e(TAG,
                            "Unknown message type " + message.what);
                    break;
            }
        }
    }

    public final void requestClear() {
        needsClear = true;
    }

    /**
     * Override frame rendering state so the viewport is initialized again, and
     * set the view to render.
     *
     * @param aspectRatio New video aspect ratio to be rendered
     */
    final void setAspectRatio(float aspectRatio) {
        synchronized (viewport) {
            this.aspectRatio = aspectRatio;
            // A new ratio forces the viewport to be recomputed. States 0 and 1 are left so
            // initialization order is kept.
            if (state > 2) {
                state = 2;
            }
            view.setRenderingMode(1);
        }
    }

    @Override
    public final void onSurfaceChanged(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        synchronized (viewport) {
            // A size change redoes the viewport under the same rule.
            if (state > 2) {
                state = 2;
            }
            view.setRenderingMode(1);
        }
    }


    @Override
    public final void onSurfaceCreated() {
        // Every new surface restarts from state 1 and goes through full initialization.
        synchronized (viewport) {
            this.state = 1;
            view.setRenderingMode(1);
        }
    }

    @Override
    public final void onDrawFrame() {
        synchronized (viewport) {
            switch (state) {

                case 0:
                    // wait for initialization
                    break;
                case 1:
                    // Move on to viewport initialization before calling the library
                    // to initialize the renderer.
                    this.state = 2;
                    // Step 0 runs with zero sizes, before any viewport is known.
                    native_initRenderer(0, 0, 0);
                    break;
                case 2:
                    // Initialize viewport and OES texture rectangle
                    if (viewWidth == 0 || viewHeight == 0 || !(aspectRatio > 0)) {
                        // if view size is empty, do nothing for this frame
                        break;
                    }

                    if (needsClear) {
                        clearFrame();
                    }

                    MediaObject.fitRect(viewWidth,
                            viewHeight,
                            aspectRatio,
                            viewport);

                    // set open gl viewport and size
                    GLES20.glViewport(viewport.left,
                            viewport.top,
                            viewport.width(),
                            viewport.height());

                    // Step 1 receives the computed viewport size, not the view size.
                    native_initRenderer(1,
                            viewport.width(),
                            viewport.height());

                    if (pendingReinit) {
                        // a reinit was requested before the viewport was ready;
                        // do it now
                        native_initRenderer(2,
                                viewport.width(),
                                viewport.height());
                        pendingReinit = false;
                        // Goes straight to 4, since step 2 has just been run here.
                        state = 4;
                        break;
                    }

                    // clear frame for completed initializations.
                    this.state = 5;
                    if (needsClear) {
                        clearFrame();
                    }
                    break;

                case 3:
                    // Reinitialize renderer
                    native_initRenderer(2,
                            viewport.width(),
                            viewport.height());
                    pendingReinit = false;
                    state = 4;
                    break;

                case 4:
                    // reset, then continue with normal rendering
                    native_reset();
                    state = 5;
                    if (needsClear) {
                        clearFrame();
                    }
                    break;

                case 5:
                    // Only state 5 sets mode 0. Every step back sets mode 1.
                    view.setRenderingMode(0);
                    // At here, we do normal rendering steps.
                    native_renderFrame();
                    break;
            }
        }
    }

    private static void clearFrame() {
        // Clears to transparent black.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public final void onSurfaceDestroyed() {
        // Every texture created for the native side is released and forgotten here.
        Iterator iterator = textures.iterator();
        while (iterator.hasNext()) {
            ExSurfaceTexture texture = (ExSurfaceTexture) iterator.next();
            texture.release();
        }
        textures.clear();
        // Native code is told only after all textures are released.
        native_viewDestroyed();
    }

    /**
     * Destroy all resources
     */
    public final void release() {
        native_release();
    }

    protected final void requestRedraw() {
        view.requestDraw();
    }

    @Override
    protected void finalize() {
        // Finalizes natively only while the context is still set.
        if (m_lNativeContext != 0L)
            native_finalize();
    }

    private static final native void native_init();

    private final native void native_setup(Object obj);

    private final native void native_finalize();

    private native void native_release();

    private final native void native_initRenderer(int step, int width, int height);

    private final native void native_viewDestroyed();

    private final native void native_reset();

    private final native void native_renderFrame();

    @SuppressWarnings("deprecation")
    private static Object
    postEventFromNative(Object ref, int what, int arg1, int arg2, Object obj) {
        SurfaceRenderer context = (SurfaceRenderer) ((WeakReference) ref).get();
        if (context == null)
            return null;

        // Code 2 builds a texture for name arg1 on the calling thread. Its handler binds to that
        // thread's looper or the main one. It is kept so onSurfaceDestroyed can release it.
        if (what == 2) {
            ExSurfaceTexture surface =
                    new ExSurfaceTexture(arg1);
            context.textures.add(surface);
            return surface;
        }

        // Other codes run on the handler's looper thread, where state changes take the viewport
        // lock.
        if (context.handler != null) {
            Message message =
                    context.handler.obtainMessage(what, arg1, arg2, obj);
            context.handler.sendMessage(message);
        }
        return null;

    }
}
