/*
 * Holds one Lottie thumbnail entry: a start and end time, the Lottie key, layer info, and its
 * source as either a MediaObject or a file path, each set by its own constructor.
 */
package com.alvaza.utils.internal;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;

public class LottieThumb {
    private static final String TAG = "LottieThumb";
    private float mStart;
    private float mEnd;
    private String mLottieKey;
    private String mFile;

    public float getStart() {
        return mStart;
    }

    public float getEnd() {
        return mEnd;
    }

    public String getLottieKey() {
        return mLottieKey;
    }

    public String getFile() {
        return mFile;
    }

    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    private MediaObject mMediaObject;
    private AEFragmentInfo.LayerInfo mLayerInfo;

    public AEFragmentInfo.LayerInfo getLayerInfo() {
        return mLayerInfo;
    }


    /**
     * The text lists the times, key and media object only, leaving out the file path and layer
     * info.
     */
    @Override
    public String toString() {
        return "LottieThumb{" +
                "mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mLottieKey='" + mLottieKey + '\'' +
                ", mMediaObject=" + mMediaObject +
                '}';
    }

    /**
     * Media-backed entry; getFile returns null for it.
     */
    public LottieThumb(float start, float end, String lottieKey, MediaObject mediaObject, AEFragmentInfo.LayerInfo layerInfo) {
        this.mStart = start;
        this.mEnd = end;
        this.mLottieKey = lottieKey;
        this.mMediaObject = mediaObject;
        this.mLayerInfo = layerInfo;
    }

    /**
     * File-backed entry; getMediaObject returns null for it.
     */
    public LottieThumb(float start, float end, String lottieKey, String filePath, AEFragmentInfo.LayerInfo layerInfo) {
        mStart = start;
        mEnd = end;
        mLottieKey = lottieKey;
        mFile = filePath;
        this.mLayerInfo = layerInfo;
    }
}
