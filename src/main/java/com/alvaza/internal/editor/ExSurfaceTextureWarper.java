/*
 * Exposes a SurfaceTexture and a hook for its frame-available events, as returned to native code.
 */
package com.alvaza.internal.editor;

import android.graphics.SurfaceTexture;

/**
 * SurfaceTexture包装器
 */
public interface ExSurfaceTextureWarper {
	public SurfaceTexture getSurfaceTexture();

	public void setOnFrameAvailableListener(
			SurfaceTexture.OnFrameAvailableListener listener);
}
