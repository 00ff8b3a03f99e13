package com.rd.recorder;

/**
 * What the camera and the recording tell the screen; every call comes on the main thread.
 */
public interface RecordListener {
    /**
     * The camera is open and previewing (flag 1).
     */
    void onCameraReady(int flag);

    /**
     * The camera could not be opened: -2 when it is refused (no permission or in use).
     */
    void onCameraError(int errorCode);

    /**
     * A recording began.
     */
    void onStart();

    /**
     * The time recorded so far, in milliseconds.
     */
    void onProgress(int duration);

    /**
     * A recording ended and its file is complete.
     */
    void onSegmentRecorded(int segmentDuration);

    /**
     * A recording was cancelled; its file is gone.
     */
    void onStop();

    /**
     * A picture was saved to the path.
     */
    void onComplete(String path);

    void onError(int error, String message);
}
