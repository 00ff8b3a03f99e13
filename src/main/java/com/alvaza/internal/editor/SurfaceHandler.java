/*
 * Lazily creates one HandlerThread for the process and exposes its Handler. ExSurfaceTexture
 * delivers frame-available callbacks on that thread instead of on the GL thread or the UI thread.
 */
package com.alvaza.internal.editor;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * SurfaceTexture帧更新专用线程
 */
class SurfaceHandler {
	private HandlerThread handlerThread;
	private Handler handler;
	private static SurfaceHandler instance;

	private SurfaceHandler() {
		handlerThread = new HandlerThread("SurfaceHandlerThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	/**
	 * Synchronized so that concurrent first calls start only one thread.
	 */
	public static synchronized SurfaceHandler getInstance() {
		if (instance == null) {
			instance = new SurfaceHandler();
		}
		return instance;
	}

	public Handler get() {
		return handler;
	}
}
