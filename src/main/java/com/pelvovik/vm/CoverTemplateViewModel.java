/*
 * Loads the cover-template categories through SortModel and exposes them as LiveData. init must be
 * called first because loadSort passes the stored type URL into SortModel. A loaded list is cached
 * in the LiveData; a failure posts null, so the next loadSort asks again.
 */
package com.pelvovik.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：封面特效
 */
public class CoverTemplateViewModel extends AndroidViewModel {

    private MutableLiveData<List<ISortApi>> mSortData = new MutableLiveData<>();
    private String mTypeUrl;

    public CoverTemplateViewModel(Application application) {
        super(application);
    }


    /**
     * Must run before loadSort, otherwise SortModel is built with a null URL.
     */
    public void init(String typeUrl) {
        this.mTypeUrl = typeUrl;
    }

    public MutableLiveData<List<ISortApi>> getSortData() {
        return mSortData;
    }

    /**
     * 加载分类
     */
    public void loadSort() {
        // A list that is already held is re-posted without a new request, so new observers still
        // receive it.
        if (mSortData.getValue() != null) {
            mSortData.postValue(mSortData.getValue());
            return;
        }
        SortModel model = new SortModel(getApplication(), mTypeUrl, "", "templatecover", new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> sortInfos) {
                mSortData.postValue(sortInfos);
            }

            @Override
            public void onFailed(String error) {
                // Posting null reports the failure to observers and clears the cache, which makes
                // the next loadSort call request again.
                mSortData.postValue(null);
            }
        });

        model.getApiSort(146);
    }

}
