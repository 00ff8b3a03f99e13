/*
 * Shows the online music catalogue. initData asks SortModelEx for the cardpoint_music category,
 * using URLs from the SDK's UI configuration, and fills the base adapter with the result. Each
 * item's local path is derived from its file. The base click handler then plays items already on
 * disk and asks the adapter to fetch the rest.
 */
package com.pelvovik.demo.music;

import android.text.TextUtils;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicPopularFragment extends MusicBaseFragment {

    public static MusicPopularFragment newInstance() {
        return new MusicPopularFragment();
    }

    @Override
    public void initView(View inflate) {
        initRecycler();
        initLoading();
        initData();
    }

    private void initData() {
        final UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        new SortModelEx(getContext(), config.mResTypeUrl, config.mEffectUrl, "cardpoint_music", new SortModel.DataCallBack() {
            @Override
            public void onData(List msgObj, String path) {
                // The callback list is untyped and its elements are cast to ICategoryApi; items
                // without a cover get the default drawable.
                final List<ICategoryApi> data = (List<ICategoryApi>) msgObj;
                ArrayList<ICategoryApi> musicList = new ArrayList<>();
                for (ICategoryApi categoryApi : data) {
                    if (TextUtils.isEmpty(categoryApi.getCover())) {
                        categoryApi.setCoverId(R.drawable.ic_music_cover);
                    }
                    categoryApi.setLocalPath(PathUtils.getMusicPath(categoryApi.getFile()));
                    musicList.add(categoryApi);
                }
                mMusicAdapter.addDataAll(musicList);
                musicEmpty(musicList.size() <= 0);
                loadingVisible(false);
            }

            @Override
            public void onFailed(String msg) {
                // On failure the list stays unfilled and the message is shown in the loading view.
                loadingMsg(msg);
            }
        }).getCategory(new ISortApi());

    }
}
