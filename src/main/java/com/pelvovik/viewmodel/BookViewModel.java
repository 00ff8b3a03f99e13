/*
 * Holds the photo album's play state as LiveData that starts at false. setDraftStatue uses
 * setValue, so it has to be called on the main thread.
 */
package com.pelvovik.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * 电子相册: 播放状态
 */
public class BookViewModel extends ViewModel {

    private final MutableLiveData<Boolean> mPlayLiveData = new MutableLiveData<>(false);

    /**
     * 是否正在播放
     */
    public LiveData<Boolean> getPlayLiveData() {
        return mPlayLiveData;
    }

    /**
     * @param playing 开始播放 (true) 或暂停、停止 (false)
     */
    public void setDraftStatue(boolean playing) {
        mPlayLiveData.setValue(playing);
    }
}
