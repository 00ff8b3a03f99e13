/*
 * Records mono 16-bit microphone audio at 44100 Hz and hands the samples to an EncodeThread that
 * writes MP3. start() prepares the recorder and encoder, starts capture, and spawns a reader
 * thread that queues every read while the recording flag is set; start() itself blocks until that
 * thread has set the flag. stop() clears the flag and waits up to 1.5 s for the encoder thread.
 * The reader then tops up samples to match the elapsed time, releases the recorder and sends
 * PROCESS_STOP.
 */
package com.alvaza.internal.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;
import android.os.Process;

import java.io.File;
import java.io.IOException;

public final class MP3Recorder {

	private long startTime;
	private AudioRecord recorder = null;
	private int volume;
	private int bufferSize;
	private short[] buffer;
	private File outputFile;
	private EncodeThread encoder;
	private static final PcmFormat PCM_FORMAT = PcmFormat.PCM_16BIT;

	/**
	 * Volatile because the reader thread sets it, stop() clears it, and loops on other threads
	 * poll it.
	 */
	private volatile boolean recording = false;

	public MP3Recorder(File outputFile) {
		this.outputFile = outputFile;
	}

	private void prepare() throws IOException {
		final int sampleRate = 44100;
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, PCM_FORMAT.getAudioFormat());
		int bytesPerFrame = PCM_FORMAT.getBytesPerSample();
		// Worked example: a minimum of 3528 bytes gives 1764 frames; 1764 % 160 = 4, so 156 is
		// added, giving 1920 frames and 3840 bytes.
		int frameSize = bufferSize / bytesPerFrame;
		// round the frame count up to a multiple of 160
		if (frameSize % 160 != 0) {
			frameSize += (160 - frameSize % 160);
			bufferSize = frameSize * bytesPerFrame;
		}

		encoder = new EncodeThread(outputFile, bufferSize);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, PCM_FORMAT.getAudioFormat(), bufferSize);
		buffer = new short[bufferSize];
		int bitrate = 32;
		LameUtil.init(44100, 1, 44100, bitrate, 7);
		encoder.start();
		// getHandler() waits for the encoder thread's looper, which is why encoder.start() must
		// come first.
		recorder.setRecordPositionUpdateListener(encoder, encoder.getHandler());
		// Requests a callback every 160 frames, matching the rounding above.
		recorder.setPositionNotificationPeriod(160);
	}

	/** 获取支持的最大音量 */
	public int getMaxVolume() {
		return 2000;
	}

	/** 返回当前音量大小 */
	public int getVolume() {
		return volume;
	}

	public boolean isRecording() {
		return recording;
	}

	public void start() throws IOException {
		// A second start() while recording does nothing.
		if (recording) {
			return;
		}
		prepare();
		try {
			recorder.startRecording();
		} catch (RuntimeException e) {
			// Releases the recorder before rethrowing so that a failed start leaves no open
			// capture.
			recorder.release();
			recorder = null;
			throw e;
		}
		new Thread() {

			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

				// Sets the flag and notifies under the same lock that start() waits on.
				recording = true;
				synchronized (MP3Recorder.this) {
					MP3Recorder.this.notifyAll();
				}
				startTime = System.currentTimeMillis();
				long samples = 0;
				while (recording) {
					int bufferReadResult = recorder.read(buffer, 0, bufferSize);
					if (bufferReadResult > 0) {
						samples += bufferReadResult;
						encoder.addChunk(buffer, bufferReadResult);
					}
				}
				long t = System.currentTimeMillis() - startTime;
				// Converts elapsed milliseconds into expected samples; for example, 2000 ms gives
				// 88200, and reads continue until that many have been queued or a read returns 0
				// or less.
				long totalTime = t * 44100 / 1000;
				while (samples < totalTime) {
					int bufferReadResult = recorder.read(buffer, 0, bufferSize);
					if (bufferReadResult > 0) {
						samples += bufferReadResult;
						encoder.addChunk(buffer, bufferReadResult);
					} else {
						break;
					}
				}
				recorder.stop();
				recorder.release();
				recorder = null;
				// Sent only after the recorder is released, so the encoder drains a queue that is
				// no longer growing.
				Message.obtain(encoder.getHandler(), EncodeThread.PROCESS_STOP).sendToTarget();
			}
		}.start();
		synchronized (this) {
			try {
				// the thread may have set the flag and notified before this waits
				while (!recording) {
					this.wait();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public void stop() {
		recording = false;
		try {
			// Bounded so the caller waits at most 1.5 s; the encoder may still be finishing after
			// this returns.
			encoder.join(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
