/*
 * Pairs each PCM sample encoding with its byte width, which the recorder uses to convert between
 * bytes and frames.
 */
package com.alvaza.internal.recorder;

import android.media.AudioFormat;

enum PcmFormat {
	/**
	 * The first argument is bytes per sample, the second the AudioFormat encoding constant.
	 */
	PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT), PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);
	private int bytesPerSample;
	private int audioFormat;

	private PcmFormat(int bytesPerSample, int audioFormat) {
		this.bytesPerSample = bytesPerSample;
		this.audioFormat = audioFormat;
	}

	public int getBytesPerSample() {
		return bytesPerSample;
	}

	public int getAudioFormat() {
		return audioFormat;
	}

}
