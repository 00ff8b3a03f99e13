package com.dalrivio.camera.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Camera state shared by the recorder screen and its panels: skin beauty (beauty, whitening,
 * ruddy, 0..1), the zoom factor (1 or 2) and the white balance mode. The host observes them and
 * applies them to the recorder.
 */
public class CameraViewModel extends ViewModel {
    private final MutableLiveData<Float> mLiveBeauty = new MutableLiveData<>(0f);
    private final MutableLiveData<Float> mLiveWhitening = new MutableLiveData<>(0f);
    private final MutableLiveData<Float> mLiveRuddy = new MutableLiveData<>(0f);
    private final MutableLiveData<Float> mZoomValue = new MutableLiveData<>(1f);
    private final MutableLiveData<String> mWhiteBalance = new MutableLiveData<>();

    public MutableLiveData<Float> getLiveBeauty() {
        return mLiveBeauty;
    }

    public MutableLiveData<Float> getLiveWhitening() {
        return mLiveWhitening;
    }

    public MutableLiveData<Float> getLiveRuddy() {
        return mLiveRuddy;
    }

    public MutableLiveData<Float> getZoomValueLiveData() {
        return mZoomValue;
    }

    public MutableLiveData<String> getWhiteBalance() {
        return mWhiteBalance;
    }
}
