/*
 * Wraps a platform SurfaceTexture bound to a GL texture name so native code can drive it through
 * postEventFromNative. Native code asks for the Surface or SurfaceTexture, sets the buffer size,
 * latches frames and releases it. Each frame-available callback sets frameAvailable under
 * frameLock and wakes updateTexImage, which latches the frame and passes its transform matrix to
 * native. Native code holds only a weak reference, so events for an instance that has been
 * collected return null.
 */
package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

import com.alvaza.internal.editor.utils.Log;

import java.lang.ref.WeakReference;

/**
 * 扩展的SurfaceTexture
 */
final class ExSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener, ExSurfaceTextureWarper {
	private static final String TAG = "AlvaZa(RendererTex)";
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	/**
	 * Optional outside listener; it is called inside frameLock before frameAvailable is set.
	 */
	private SurfaceTexture.OnFrameAvailableListener frameListener;
	private int textureId;
	/**
	 * Set by onFrameAvailable and cleared by updateTexImage, always while frameLock is held.
	 */
	private boolean frameAvailable;
	private final Object frameLock = new Object();
	/**
	 * Holds the 4x4 matrix that SurfaceTexture.getTransformMatrix fills, reused for every frame.
	 */
	private float[] transformMatrix;
	/**
	 * Last size passed to setDefaultBufferSize, kept so that repeated equal requests skip the
	 * platform call.
	 */
	private int bufferWidth;
	private int bufferHeight;
	/**
	 * Non-zero while a native counterpart is bound; release calls native_release only in that
	 * case.
	 */
	private long m_lNativeContext; // accessed by native methods

	public ExSurfaceTexture(int textureName) {
		// Binds the native counterpart before the SurfaceTexture exists, so callbacks into the
		// native side have a target.
		initNative();
		transformMatrix = new float[16];
		textureId = textureName;
		surfaceTexture = new SurfaceTexture(textureId);
		// From API 21 the frame callbacks are posted to the shared SurfaceHandler thread. They can
		// then arrive while another thread is blocked waiting in updateTexImage.
		if (Build.VERSION.SDK_INT >= 21)
			surfaceTexture
					.setOnFrameAvailableListener(this, SurfaceHandler.getInstance().get());
		else
			surfaceTexture.setOnFrameAvailableListener(this);
	}

	/**
	 * Binds this instance to its native counterpart.
	 */
	private void initNative() {
		native_setup(new WeakReference<ExSurfaceTexture>(this));
	}

	private void setBufferSize(int width, int height) {
		if (bufferWidth != width || bufferHeight != height) {
			surfaceTexture.setDefaultBufferSize(width, height);
			bufferWidth = width;
			bufferHeight = height;
		}
	}

	/**
	 * Waits at most one timeout period for a frame. With a timeout of zero or less it does not
	 * wait and returns false if no frame is pending. A wake-up with no frame, for example after
	 * the timeout runs out, also returns false. After a frame is latched the result is true, even
	 * if updateTexImage or the matrix step threw, because those errors are only printed.
	 */
	private boolean updateTexImage(final int timeout) {
		boolean result = false;
		System.currentTimeMillis();
		synchronized (frameLock) {
			while (!frameAvailable) {
				try {
					if (timeout > 0)
						frameLock.wait(timeout);
					if (!frameAvailable)
						return false;
				} catch (InterruptedException e) {
					Log.d(TAG, "updateTexImage called," + e.toString());
					return false;
				}
			}
			// Cleared before latching, so a frame that arrives during updateTexImage marks a fresh
			// pending frame.
			frameAvailable = false;
			try {
				surfaceTexture.updateTexImage();
				surfaceTexture.getTransformMatrix(transformMatrix);
				native_setTransformMatrix(transformMatrix);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}

	static native void native_init();

	private native void native_setup(Object texIns);

	private native void native_finalize();

	private native void native_release();

	private native void native_setTransformMatrix(float[] matrix);

	/**
	 * Entry point for calls from native code. ref is the WeakReference given to native_setup, and
	 * what selects the action. For case 1 the Boolean result becomes null when no frame was
	 * latched.
	 */
	private static Object postEventFromNative(Object ref, int what, int arg1,
			int arg2, Object obj) {
		ExSurfaceTexture t = (ExSurfaceTexture) ((WeakReference<?>) ref).get();
		if (t == null) {
			return null;
		}

		switch (what) {
		case 1: // update tex image, arg1 is the wait timeout
			return t.updateTexImage(arg1) ? true : null;

		case 2: // obtain surface
			return t.getSurface();

		case 3: // dispose surface
			// Releases only the Surface. The SurfaceTexture stays alive, and a later getSurface
			// call builds a new Surface on it.
			if (t.surface != null) {
				t.surface.release();
				t.surface = null;
			}
			break;

		case 4: // release
			t.release();
			break;

		case 5: // set default buffer size
			// Sizes of zero or less are ignored, so the buffer keeps its previous default size.
			if (arg1 > 0 && arg2 > 0) {
				t.setBufferSize(arg1, arg2);
			}
			break;

		case 6: // obtain surface texture
			return t.getSurfaceTexture();
		default:
			break;
		}

		return null;
	}

	/**
	 * Creates the Surface on first request and returns the same one until case 3 or release drops
	 * it.
	 */
	protected Surface getSurface() {
		if (surface == null)
			surface = new Surface(surfaceTexture);
		return surface;
	}

	@Override
	public SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Runs under frameLock so the flag update and notifyAll cannot interleave with the check
		// in updateTexImage.
		synchronized (frameLock) {
			if (frameListener != null)
				frameListener.onFrameAvailable(surfaceTexture);
			// A frame that is still pending has not been latched yet, so the new frame can replace
			// it unseen.
			if (frameAvailable)
				Log.w(TAG, " frame could be dropped");
			frameAvailable = true;
			frameLock.notifyAll();
		}
	}

	@Override
	public void setOnFrameAvailableListener(
			SurfaceTexture.OnFrameAvailableListener listener) {
		frameListener = listener;
	}

	public void release() {
		if (surface != null) {
			surface.release();
			surface = null;
		}
		if (surfaceTexture != null) {
			// The listener is removed before release so that no callback reaches a texture that
			// has already been released.
			surfaceTexture.setOnFrameAvailableListener(null);
			surfaceTexture.release();
			surfaceTexture = null;
		}
		if (m_lNativeContext != 0)
			native_release();
		transformMatrix = null;
		frameListener = null;
	}
}
