/*
 * Wraps a SurfaceTexture for a GL texture name together with the Surface built on it, bridging
 * frames to native code. Native code calls the static postEventFromNative: one code blocks until
 * onFrameAvailable signals a frame, then latches it with updateTexImage and passes the transform
 * matrix on; another returns the Surface; the rest are queued on a handler bound to the creating
 * thread's looper, where code 3 releases everything. onFrameAvailable and awaitFrame share the
 * frameAvailable flag under frameLock, so each signal is consumed by one update.
 */
package com.rd.xpk.editor;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.rd.xpk.editor.utils.LogUtil;

import java.lang.ref.WeakReference;

/***
 * Wraps a SurfaceTexture together with the Surface created from it, and passes
 * frame availability and the texture transform matrix to the native layer.
 */
public final class ExSurfaceTexture
        implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "ExSurfaceTexture";
    /**
     * Guards frameAvailable between the thread delivering frame callbacks and the thread waiting
     * in awaitFrame.
     */
    private Object frameLock = new Object();
    private boolean frameAvailable;
    /**
     * 4x4 matrix of 16 floats, filled by getTransformMatrix on each latched frame; all 1.0 until
     * the first one.
     */
    private float[] eglMatrix;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private FrameHandler handler;
    @SuppressWarnings("unused")
    private long m_lNativeContext; // accessed by native methods


    public ExSurfaceTexture(int TextureName) {
        Looper looper;
        // Prefers the calling thread's looper, falling back to the main looper.
        if ((looper = Looper.myLooper()) != null) {
            handler = new FrameHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new FrameHandler(this, looper);
        } else {
            handler = null;
        }

        // Passed as a weak reference, so postEventFromNative returns null once this object is
        // collected.
        native_setup(new WeakReference<ExSurfaceTexture>(this));
        eglMatrix = new float[16];
        for (int i = 0; i < eglMatrix.length; i++) {
            eglMatrix[i] = 1.0F;
        }

        surfaceTexture = new SurfaceTexture(TextureName);
        // Listener is attached before the Surface exists, so no frame can arrive unobserved.
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    @SuppressLint("HandlerLeak")
    private final class FrameHandler
            extends Handler {

        private ExSurfaceTexture owner;

        public FrameHandler(ExSurfaceTexture owner,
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
                case 3:
                    owner.release();
                    break;
                default:
                    Log.e(TAG,
                            "Unknown message type " + message.what);
                    break;
            }
        }
    }

    /**
     * Waits at most once: with timeOutMs of 0 or less, or if the single timed wait ends without a
     * frame, it returns false and leaves the texture untouched.
     */
    private boolean awaitFrame(int timeOutMs) {
        synchronized (frameLock) {
            while (!frameAvailable) {
                // The SurfaceTexture.OnFrameAvailableListener will trigger
                // frameAvailable=true. Wait here to avoid constantly repolling the
                // updateTexImage method.
                try {
                    if (timeOutMs > 0) {
                        frameLock.wait(timeOutMs);
                    }

                } catch (InterruptedException e) {
                    LogUtil.log("HWCodec",
                            "updateTexImage called," +
                                    e.toString());
                    // Interruption returns false without consuming a pending frame.
                    return false;
                }
                if (!frameAvailable) {
                    return false;
                }
            }
            // Cleared under the lock so each notification yields one update.
            frameAvailable = false;
        }
        // A frame is available.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(eglMatrix);
        native_setTransformMatrix(eglMatrix);
        return true;
    }

    @SuppressWarnings("deprecation") private static Object
    postEventFromNative(Object ref, int what, int arg1, int arg2, Object obj) {
        ExSurfaceTexture context =
                (ExSurfaceTexture) ((WeakReference) ref).get();
        if (context == null)
            return null;
        // Code 1 waits for a frame, with arg1 as timeout, and returns TRUE or null. Code 2 returns
        // the Surface. Other codes go through the handler.
        if (what == 1)
            if (context.awaitFrame(arg1))
                return Boolean.valueOf(true);
            else
                return null;

        if (what == 2)
            return context.surface;

        if (context.handler != null) {
            Message message =
                    context.handler.obtainMessage(what, arg1, arg2, obj);
            context.handler.sendMessage(message);
        }
        return null;

    }

    private native void native_setTransformMatrix(float eglMatrix[]);

    private final native void native_setup(Object obj);

    static final native void native_init();

    private final native void native_finalize();

    private native void native_release();

    /**
     * Release the native resources.
     */
    public final void release() {
        // Null checks let repeated calls skip the Java parts; the listener is detached before
        // release so no further callbacks arrive.
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }

        native_release();
    }


    protected final void finalize() {
        if (m_lNativeContext != 0L) {
            release();
        }
    }

    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            // A second frame before consumption only logs; the flag stays true, so two frames
            // produce one update.
            if (frameAvailable) {
                Log.w(TAG,
                        " frame could be dropped");
            }

            frameAvailable = true;
            frameLock.notifyAll();
        }
    }
}
