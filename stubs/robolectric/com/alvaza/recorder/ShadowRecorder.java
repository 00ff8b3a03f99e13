package com.alvaza.recorder;

import android.util.Log;

import com.alvaza.internal.editor.MediaFileReader;
import com.alvaza.recorder.modal.RecorderAudioConfig;
import com.alvaza.recorder.modal.RecorderVideoConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the native encoder behind Recorder's native_* methods, under Robolectric. It encodes nothing real: it
 * keeps the video size and frame rate (PARAM_TYPE_VIDEO_CONFIGURE) and the output path and speed
 * (PARAM_TYPE_RECORD_PATH_PARAMS) it is given; start opens the recording; each set of frames handed in while it records
 * counts as one frame at the frame rate, and its encoding reports the position (event 2, as the engine's record
 * status); the microphone's samples are taken (PARAM_TYPE_AUDIO_CONFIGURE gives their rate and channels); stop writes
 * the output file, an MP4 header (MediaFileReader.writeMp4) that holds the recorded length and the video size, and a
 * sound track when samples were taken while it recorded and the sound was not muted (PARAM_TYPE_AUDIO_MUTE), so that
 * they can be read back.
 */
@Implements(Recorder.class)
public class ShadowRecorder {
    private Object mRef;
    private String mPath;
    private double mSpeed = 1;
    private int mWidth, mHeight, mFrameRate = 30;
    private volatile boolean mRecording;
    private int mFrames;
    private int mSampleRate, mChannels;
    private boolean mMute;
    private volatile boolean mSound;

    @Implementation
    protected void native_setup(Object recorderThis, boolean debug, int inputType) {
        mRef = recorderThis;
    }

    @Implementation
    protected Object native_applyFeature(int type, int code, int value, Object object) {
        if (type == 1 && object instanceof int[]) {
            RecorderVideoConfig config = new RecorderVideoConfig((int[]) object);
            mWidth = config.getVideoWidth();
            mHeight = config.getVideoHeight();
            mFrameRate = Math.max(1, config.getVideoFrameRate());
        } else if (type == 2 && object instanceof int[]) {
            RecorderAudioConfig config = new RecorderAudioConfig((int[]) object);
            mSampleRate = config.getSamplerate();
            mChannels = config.getNumChannels();
        } else if (type == 5) {
            mMute = code != 0;
        } else if (type == 8 && object instanceof Object[]) {
            mPath = (String) ((Object[]) object)[0];
            mSpeed = code > 0 ? code / 10000.0 : 1;
        }
        return null;
    }

    @Implementation
    protected int native_initializeTransmit(long eglContext) {
        return 0;
    }

    @Implementation
    protected int native_startRecord() {
        mFrames = 0;
        mSound = false;
        mRecording = true;
        return 1;
    }

    @Implementation
    protected int native_setRecordFrames(Object[] bundles, long timestamp) {
        return mRecording ? 1 : 0;
    }

    private int position() {
        return (int) (mFrames * 1000L / mFrameRate / mSpeed);
    }

    @Implementation
    protected void native_encodeFrames() {
        if (mRecording) {
            mFrames++;
            ReflectionHelpers.callStaticMethod(Recorder.class, "postEventFromNative",
                    ClassParameter.from(Object.class, mRef), ClassParameter.from(int.class, 2),
                    ClassParameter.from(int.class, position()), ClassParameter.from(int.class, mFrameRate),
                    ClassParameter.from(Object.class, null));
        }
    }

    @Implementation
    public int audioEncodeAndTransmit(short[] pcmBuffer, int length) {
        mSound |= mRecording && length > 0;
        return length;
    }

    @Implementation
    protected int native_pauseRecord() {
        return 1;
    }

    @Implementation
    protected int native_continueRecord() {
        return 1;
    }

    @Implementation
    protected int native_stopRecord() {
        mRecording = false;
        if (mPath == null || Recorder.PEEK_RECORD_PATH.equals(mPath)) {
            return 1;
        }
        boolean sound = mSound && !mMute;
        try {
            MediaFileReader.writeMp4(new File(mPath), position(), mWidth, mHeight, sound ? mSampleRate : 0, mChannels);
        } catch (IOException e) {
            return -1;
        }
        Log.i("Recorder", "recorded " + mPath + ": " + position() + " ms, " + mWidth + "x" + mHeight
                + (sound ? ", sound " + mSampleRate + " Hz, " + mChannels + " ch" : ", no sound"));
        return 1;
    }
}
