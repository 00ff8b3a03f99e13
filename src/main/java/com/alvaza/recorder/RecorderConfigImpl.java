/*
 * Package-private RecorderConfig subclass that adds preview and output size helpers. Each helper
 * is read from the current video configuration on every call, so later changes made through
 * applyChange or setPreviewSize show up at once.
 */
package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.modal.RecorderAudioConfig;
import com.alvaza.recorder.modal.RecorderVideoConfig;

/**
 * video/audio configure
 */
class RecorderConfigImpl extends RecorderConfig {
	private static final long serialVersionUID = 813446598764039373L;

	@Override
	public RecorderVideoConfig getVideoConfiguration() {
		return super.getVideoConfiguration();
	}

	@Override
	public RecorderAudioConfig getAudioConfig() {
		return super.getAudioConfig();
	}

	@Override
	public void applyChange(RecorderConfig config) {
		super.applyChange(config);
	}

	void setPreviewSize(int width, int height) {
		getVideoConfiguration().setPreviewVideoSize(width, height);
	}

	public float getPreviewAspectRatio() {
		return getVideoConfiguration().getPreviewAspectRatio();
	}

	public float getVideoAspectRatio() {
		return getVideoConfiguration().getVideoAspectRatio();
	}

	public int getPreviewWidth() {
		return getVideoConfiguration().getPreviewWidth();
	}

	public int getPreviewHeight() {
		return getVideoConfiguration().getPreviewHeight();
	}

	@Override
	public int getVideoWidth() {
		return getVideoConfiguration().getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return getVideoConfiguration().getVideoHeight();
	}

	public int getPreviewBufferByteSize() {
		// Reserves 1.5 bytes per preview pixel, truncated to int; 1280x720 gives 1,382,400.
		return (int)(getPreviewWidth() * getPreviewHeight() * 1.5f);
	}

	public int getPreviewMaxSide() {
        // The larger preview side; a 720x1280 preview gives 1280.
        return Math.max(getPreviewWidth(), getPreviewHeight());
	}

	public int getOutputMaxSide() {
        return Math.max(getVideoWidth(), getVideoHeight());
	}
}
