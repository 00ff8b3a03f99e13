/*
 * Runs a Looper thread that turns queued 16-bit PCM chunks into MP3 bytes through LameUtil and
 * appends them to one output file. The recording thread calls addChunk, which copies samples into
 * a synchronized FIFO. AudioRecord position callbacks, delivered through this thread's handler,
 * each encode one chunk. A PROCESS_STOP message drains the rest of the queue, flushes the encoder,
 * closes the file and quits the looper so that run() returns. getHandler() blocks until run() has
 * created the handler, so the thread must be started first.
 */
package com.alvaza.internal.recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class EncodeThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {
	private FileOutputStream outputStream;
	private byte[] encodeBuffer;
	private EncodeHandler handler;
	/**
	 * Counted down once in run() after the handler is assigned; until then getHandler() blocks on
	 * it.
	 */
	private CountDownLatch handlerReady = new CountDownLatch(1);
	/**
	 * Synchronized because the recording thread adds chunks while this thread removes them.
	 */
	private List<PcmChunk> pendingChunks = Collections.synchronizedList(new ArrayList<PcmChunk>());

	public final static int PROCESS_STOP = 1;

	static class EncodeHandler extends Handler {

		WeakReference<EncodeThread> threadRef;

		public EncodeHandler(EncodeThread thread) {
			super();
			this.threadRef = new WeakReference<>(thread);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PROCESS_STOP) {
				EncodeThread thread = threadRef.get();
				// Drains every queued chunk until encodeNextChunk returns 0, then drops pending
				// messages, flushes and quits the looper, which ends run().
				while (true) {
					int result = thread.encodeNextChunk();
					if (result <= 0)
						break;// no more chunks to encode
				}
				removeCallbacksAndMessages(null);
				thread.flushAndClose();
				getLooper().quit();
			}
			super.handleMessage(msg);
		}
	}

	private class PcmChunk {
		private short[] samples;
		private int length;

		public PcmChunk(short[] samples, int length) {
			super();
			// The caller reuses one read buffer for every read, so without this copy each queued
			// chunk would later show whatever samples were read last.
			this.samples = samples.clone();
			this.length = length;
		}

		public short[] getSamples() {
			return samples;
		}

		public int getLength() {
			return length;
		}
	}

	public EncodeThread(File file, int bufferSize) throws FileNotFoundException {
		outputStream = new FileOutputStream(file);
		// Sized from the PCM buffer length; for example, bufferSize 3840 gives 7200 + 3840*2*1.25
		// = 16800 bytes.
		encodeBuffer = new byte[(int) (7200 + (bufferSize * 2 * 1.25))];
	}

	/**
	 * Waits until the thread has created its handler, then returns it
	 *
	 * @return EncodeHandler
	 */
	public Handler getHandler() {
		try {
			handlerReady.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return handler;
	}

	public void addChunk(short[] buffer, int length) {
		pendingChunks.add(new PcmChunk(buffer, length));
	}

	/**
	 * encode chunk to file
	 *
	 * @return the sample count of the encoded chunk, or 0 if no more chunks
	 */
	private int encodeNextChunk() {
		int result = 0;
		if (pendingChunks.size() > 0) {
			// Takes the oldest chunk first so the file keeps the recording order. The returned
			// value is the sample count rather than bytes written, and a failed write is only
			// logged.
			PcmChunk pcmChunk = pendingChunks.remove(0);
			short[] buffer = pcmChunk.getSamples();
			int length = pcmChunk.getLength();
			result = length;
			int encodedSize = LameUtil.encode(buffer, buffer, length, encodeBuffer);
			if (encodedSize > 0) {
				try {
					outputStream.write(encodeBuffer, 0, encodedSize);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private void flushAndClose() {
		final int encodedSize = LameUtil.flush(encodeBuffer);
		if (encodedSize > 0) {
			try {
				outputStream.write(encodeBuffer, 0, encodedSize);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				LameUtil.close();
			}
		}
	}

	@Override
	public void onMarkerReached(AudioRecord recorder) {
		// Do nothing
	}

	@Override
	public void onPeriodicNotification(AudioRecord recorder) {
		// Runs on the handler's looper thread and encodes at most one chunk per notification;
		// whatever is left in the queue is drained when the stop message arrives.
		encodeNextChunk();
	}

	@Override
	public void run() {
		// The order matters: the looper must exist before the handler binds to it, and the latch
		// is released before loop() blocks, which lasts until quit().
		Looper.prepare();
		handler = new EncodeHandler(this);
		handlerReady.countDown();
		Looper.loop();
	}

}
