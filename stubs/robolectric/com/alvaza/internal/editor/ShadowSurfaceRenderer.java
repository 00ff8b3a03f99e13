package com.alvaza.internal.editor;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native renderer behind SurfaceRenderer's native_* methods, under Robolectric. It renders nothing
 * real: it binds the renderer (native_setup, so that its events are handled), makes the camera frame's texture when
 * the recorder's preview asks for it (event 2), draws when the preview hands it frames (event 1), and for each frame
 * drawn calls the frame hook with that texture (event 7) and answers a snapshot with a plain frame of the drawn size
 * (event 8). A frame read back for the hook (extraDrawOp) is that plain frame.
 */
@Implements(SurfaceRenderer.class)
public class ShadowSurfaceRenderer {
    static final int PLAIN = Color.GRAY;
    private static int sTextures = 10;
    @RealObject
    private SurfaceRenderer mRenderer;
    private Object mRef;
    private volatile int mWidth, mHeight;
    private volatile int mTexture;
    private Object mSurfaceTexture;
    private volatile long mPts;

    @Implementation
    protected void native_setup(Object rendererItem) {
        mRef = rendererItem;
        ReflectionHelpers.setField(mRenderer, "m_lNativeContext", (long) System.identityHashCode(mRenderer));
    }

    private Object post(int type, int arg1, int arg2, Object obj) {
        return ReflectionHelpers.callStaticMethod(SurfaceRenderer.class, "postEventFromNative",
                ClassParameter.from(Object.class, mRef), ClassParameter.from(int.class, type),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj));
    }

    /**
     * The camera frame's texture, made once (on the GL thread, where the preview asks for it).
     */
    public synchronized Object attachTexture() {
        if (mSurfaceTexture == null) {
            int texture = ++sTextures;
            mSurfaceTexture = post(2, texture, 0, null);
            mTexture = texture;
        }
        return mSurfaceTexture;
    }

    public synchronized void detachTexture() {
        mSurfaceTexture = null;
        mTexture = 0;
    }

    /**
     * New frames at pts (ms): a frame is drawn.
     */
    public void requestFrame(long pts) {
        mPts = pts;
        post(1, 0, 0, null);
    }

    @Implementation
    protected Object native_applyFeature(int what, int arg1, int arg2, Object obj) {
        if (what == 1) {
            mWidth = arg1;
            mHeight = arg2;
        } else if (what == 4 && obj instanceof Object[]) {
            // 0: the frame as a bitmap; 1: the frame drawn with a mask
            if (arg1 == 0 && ((Object[]) obj)[1] instanceof Bitmap) {
                ((Bitmap) ((Object[]) obj)[1]).eraseColor(PLAIN);
            }
            return mPts;
        }
        return null;
    }

    @Implementation
    protected long native_renderFrame(int renderFlags) {
        if ((renderFlags & 1) != 0 && mWidth > 0 && mHeight > 0) {
            ByteBuffer pixels = ByteBuffer.allocate(mWidth * mHeight * 4);
            for (int i = 0; i < mWidth * mHeight; i++) {
                pixels.putInt(0x808080ff);
            }
            post(8, mWidth, mHeight, pixels);
        }
        if (mTexture != 0) {
            post(7, mTexture, 1, null);
        }
        return (renderFlags & 2) != 0 ? 2 : mPts;
    }
}
