/*
 * Captures mono PCM audio from the camcorder source on its own thread and hands each buffer to a
 * listener for encoding. startRecord starts the AudioRecord, stamps the start time, sets the
 * shared mRecording flag and starts the thread; run then reads buffers until the flag is cleared.
 * stopRecord clears the flag under the lock on mAudioRecord and waits until run notifies on its
 * way out, and only then stops and releases the AudioRecord. The listener's isRecording decides
 * whether a buffer counts as a frame, the first few frames are dropped, and
 * setAudioRecording(true) is reported once, when the first frame is forwarded.
 */
package com.alvaza.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.recorder.modal.RecorderAudioConfig;
import com.alvaza.recorder.utils.FileLog;

class AudioRecorder extends Thread {
    private static final String TAG = "AudioRecorder";
    private AudioRecorderListener mListener;
    // 用来实现录音操作
    private final AudioRecord mAudioRecord;
    /**
     * Shared with the reader thread and read or written only inside synchronized blocks on
     * mAudioRecord.
     */
    private boolean mRecording = false;
    private int mFrameSize = 0;
    /**
     * Wall-clock time at which capture started, used by run to measure how much audio had elapsed
     * before the first read.
     */
    private long mStartTime = 0;
    private int mSamplerate = 44100;
    /**
     * Counts buffers read while the listener reports recording; it is reset only at the start of
     * run.
     */
    private long audioFrame = 0;
    private long nNeedDiscardSize = 0;
    private long nDiscardedSize = 0;

	/**
	 * A null listener throws at once; the config's bit depth, sample rate and the minimum buffer
	 * size set up a single-channel capture.
	 */
	public AudioRecorder(final RecorderAudioConfig config, final AudioRecorderListener listener) {
        if (listener == null) {
            throw new NullPointerException("AudioRecorder listener invalid.");
        }

        // A bit depth of exactly 8 selects 8-bit PCM and any other value selects 16-bit.
        final int audioEncoding = config.getBitPerSample() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // The same value sizes the AudioRecord buffer and the short and byte arrays that run reads
        // into.
        mFrameSize = AudioRecord.getMinBufferSize(config.getInSamplerate(), AudioFormat.CHANNEL_IN_MONO, audioEncoding);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                config.getInSamplerate(), AudioFormat.CHANNEL_IN_MONO,
                audioEncoding, mFrameSize);

        mSamplerate = config.getInSamplerate();
        mListener = listener;
    }

    public void startRecord() {
        // If startRecording throws, the error is only printed and the flag is still set and the
        // thread still started.
        try {
            mAudioRecord.startRecording();
            mStartTime = System.currentTimeMillis();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        setRecordState(true);
        this.start();
    }

    public void stopRecord() {
        if (getRecordState()) {
            // the flag is cleared under the lock that the wait releases, so run()'s last notify can't come before it
            synchronized (mAudioRecord) {
                mRecording = false;
                try {
                    mAudioRecord.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        mListener.setAudioRecording(false);
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
        }
    }

    private void setRecordState(final Boolean flag) {
        synchronized (mAudioRecord) {
            mRecording = flag;
        }
    }

    public boolean getRecordState() {
        synchronized (mAudioRecord) {
            return mRecording;
        }
    }

    @Override
    public void run() {
        final short[] pcmData = new short[mFrameSize];
        // 8-bit PCM can't be read into shorts: it is read as bytes and widened
        final byte[] pcm8Data = mAudioRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? new byte[mFrameSize] : null;
        int nReadResult = 0;
        long audioStartFrame = 3;
        boolean bCallBack = true;
        long readTime = 0;
        // Wakes any thread already waiting on mAudioRecord once the reader thread is running.
        synchronized (mAudioRecord) { //notify main thread
            mAudioRecord.notifyAll();
        }

        mListener.setAudioRecording(false);
        audioFrame = 0;
        while (getRecordState()) {
            try {
                long readTimeEnd;
                if (audioFrame != 0) {
                    readTime = System.currentTimeMillis();
                    nReadResult = readPcm(pcmData, pcm8Data);
                    readTimeEnd = System.currentTimeMillis();
                } else {
                    readTime = System.currentTimeMillis();
                    nReadResult = readPcm(pcmData, pcm8Data);
                    readTimeEnd = System.currentTimeMillis();

                    long curTime = System.currentTimeMillis();
                    // Samples that elapsed before the first read finished, e.g. 200 ms at 44100 Hz
                    // gives 200 * 44100 / 1000 = 8820; it is recomputed on each read while
                    // audioFrame is still 0.
                    nNeedDiscardSize = (long) (int) (curTime - mStartTime) * mSamplerate / 1000L;
                }
                // a read that returns in less than half of its audio duration delays the first encoded frame
                if (readTimeEnd - readTime < nReadResult * 1000L / mSamplerate / 2L) {
                    audioStartFrame = 5;
                }
                // A zero or negative result clears the flag, so continue leads straight out of the
                // loop; the failure callback fires only if no frame was counted yet.
                if (nReadResult <= 0) {
                    LogUtil.e(TAG, audioFrame + "Read PCM data failed! result = " + nReadResult);
                    setRecordState(false);
                    mListener.setAudioRecording(false);
                    if (audioFrame == 0) {
                        // audio failed before video
                        mListener.onAudioRecordFailed();
                    }
                    continue;
                }
            } catch (Exception e) {
                mListener.setAudioRecording(false);
                mListener.onAudioRecordFailed();
                final String msg = "AudioRecorder" + "Read PCM data failed! result = " + nReadResult;
                FileLog.writeLog(msg);
                Log.e(TAG, msg);
            }

            if (mListener.isRecording()) {
                // Frames 0 to audioStartFrame - 1 are read and counted but not passed on.
                if (audioFrame != 0 && audioFrame >= audioStartFrame) {
                    // bCallBack makes setAudioRecording(true) happen once per run, on the first
                    // forwarded frame.
                    if (bCallBack) {
                        mListener.setAudioRecording(true);
                        bCallBack = false;
                    }
                    // pcmData is reused for the next read, so the listener must finish with the
                    // samples before returning.
                    mListener.audioEncodeAndTransmit(pcmData, nReadResult);
                }
                audioFrame++;
            }

            Thread.yield();
        }

        // Releases stopRecord's wait, so stop and release only run after the last read.
        synchronized (mAudioRecord) { //notify main thread
            mAudioRecord.notifyAll();
        }
    }

    /**
     * Reads one buffer of samples into pcmData. With pcm8Data, the 8-bit samples (unsigned, 128 the
     * middle) are read into it and widened to the signed 16-bit samples the listener takes.
     */
    private int readPcm(short[] pcmData, byte[] pcm8Data) {
        if (pcm8Data == null) {
            return mAudioRecord.read(pcmData, 0, mFrameSize);
        }
        int nRead = mAudioRecord.read(pcm8Data, 0, mFrameSize);
        for (int i = 0; i < nRead; i++) {
            // Examples: byte 0xFF gives (255 - 128) << 8 = 32512, 0x80 gives 0 and 0x00 gives
            // -32768.
            pcmData[i] = (short) (((pcm8Data[i] & 0xFF) - 128) << 8);
        }
        return nRead;
    }

    /**
     * Callbacks the reader thread makes: recording state changes, each forwarded buffer with its
     * sample count, the gate on counting frames, and failure.
     */
    public interface AudioRecorderListener {
        void setAudioRecording(boolean isRecording);

        void audioEncodeAndTransmit(short[] pcmData, int nReadResult);

        boolean isRecording();

        void onAudioRecordFailed();
    }
}
