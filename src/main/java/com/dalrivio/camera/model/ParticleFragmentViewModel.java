/*
 * Loads particle-effect sort tabs and per-sort particle lists for a fragment and exposes both as
 * LiveData. loadSort and loadData hand their work to a thread pool, where mSortModel is asked for
 * data. Results come back through the callback given to mSortModel, which posts them into
 * mSortData or mData. mMap caches each sort's list by id and is locked on by the callback,
 * loadData and onCleared. Once onData has stored a list for an id, later loadData calls for that
 * id post it from the cache.
 */
package com.dalrivio.camera.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParticleFragmentViewModel extends AndroidViewModel {

    private AESortModel mSortModel;

    private HashMap<String, ArrayList<ParticleInfo>> mMap;
    private MutableLiveData<ArrayList<ParticleInfo>> mData;
    private MutableLiveData<List<ISortApi>> mSortData;

    public ParticleFragmentViewModel(Application application) {
        super(application);

        NetWorkConfiguration netConfig = SdkEntry.getSdkService().getNetConfig();
        mSortModel = new AESortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> classifies) {
                List<ISortApi> list = new ArrayList<>();
                // Prepends a placeholder entry with id "0", whose two icon strings are drawable
                // resource ids written as decimal text, so the posted list starts with a none
                // choice ahead of the server's sorts.
                list.add(0, new ISortApi("0", Integer.toString(R.drawable.vecamera_none_p), Integer.toString(R.drawable.vecamera_none_n)));
                list.addAll(classifies);
                mSortData.postValue(list);
            }

            @Override
            public void onSuccess(List list) {

            }

            @Override
            public void onData(List list, String id) {
                synchronized (mMap) {
                    mMap.put(id, (ArrayList<ParticleInfo>) list);
                    // postValue works from any thread, so this does not depend on which thread
                    // delivers the callback.
                    mData.postValue(mMap.get(id));
                }
            }

            @Override
            public void onFailed() {

            }
        }, netConfig.mTypeUrl, netConfig.mAppDataUrl, "shoot_particle");

        mMap = new HashMap<>();
        mSortData = new MutableLiveData<>();
        mData = new MutableLiveData<>();
    }

    public MutableLiveData<List<ISortApi>> getSortData() {
        return mSortData;
    }

    public MutableLiveData<ArrayList<ParticleInfo>> getData() {
        return mData;
    }

    public void loadSort() {
        ThreadPoolUtils.execute(() -> mSortModel.getApiSort());
    }

    public void loadData(String id) {
        ThreadPoolUtils.execute(() -> {
            boolean cached;
            ArrayList<ParticleInfo> cachedList;
            synchronized (mMap) {
                // containsKey is checked instead of testing the result for null, so an id stored
                // with a null value still counts as cached.
                cached = mMap.containsKey(id);
                cachedList = mMap.get(id);
            }
            if (cached) {
                mData.postValue(cachedList);
            } else {
                mSortModel.getParticleData(id);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        synchronized (mMap) {
            mMap.clear();
        }
    }
}
