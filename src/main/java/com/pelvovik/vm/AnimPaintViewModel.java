/*
 * Loads the list of animated paint items for observers through one LiveData. The first load parses
 * the theme mode data's "paint" section on a pool thread; once a list is held, later loads re-post
 * it instead of parsing again.
 */
package com.pelvovik.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.model.AnimPaint;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.ModeDataUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.List;

/**
 * 文件描述：画笔的动画
 */
public class AnimPaintViewModel extends AndroidViewModel {
    private static final String TAG = "AnimPaintViewModel";

    private MutableLiveData<List<AnimPaint>> mLiveData = new MutableLiveData<>();

    public AnimPaintViewModel(Application application) {
        super(application);

    }

    public MutableLiveData<List<AnimPaint>> getLiveData() {
        return mLiveData;
    }

    public void load(String themeModeData) {
        // A non-null list is re-posted so that observers attached since the last load receive it
        // again. A null result from parsing leaves the value null, so the next call parses again.
        if (mLiveData.getValue() != null) {
            mLiveData.postValue(mLiveData.getValue());
            return;
        }
        // Parsing runs off the caller's thread, and postValue hands the result back to the main
        // thread.
        ThreadPoolUtils.executeEx(() -> {
            List<AnimPaint> list = SortModel.parsePaintList(ModeDataUtils.getModeData(themeModeData, "paint"));
            mLiveData.postValue(list);
        });
    }
}
