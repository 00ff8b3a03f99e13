/*
 * Shows the device's songs in a vertical list. AudioUtils loads them with a FileSortHelper set to
 * sort by name. Tapping a row sends its Audio to EditMusicVideoActivity.onMusic and finishes the
 * host activity. When no songs are found, the list gets neither a layout manager nor an adapter.
 */
package com.pelvovik.demo.musicvideo.fragemnt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.musicvideo.activity.EditMusicVideoActivity;
import com.pelvovik.demo.musicvideo.adapter.MusicListAdapter;
import com.pelvovik.demo.musicvideo.mode.Audio;
import com.pelvovik.demo.musicvideo.utils.AudioUtils;
import com.pelvovik.demo.musicvideo.utils.FileSortHelper;
import com.pelvovik.fragment.edit.BaseFragment;

import java.util.ArrayList;

/**
 * 音乐视频-本地
 **/
public class LocalFragment extends BaseFragment {
    /**
     * Replaced by the list that AudioUtils.getAllSongs returns each time initDate runs.
     */
    private ArrayList<Audio> mAudioList = new ArrayList<>();

    private RecyclerView mData;
    private FileSortHelper fileSortHelper;
    private MusicListAdapter mMusicListAdapter;

    public static LocalFragment newInstance() {
        LocalFragment fragment = new LocalFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRoot is assigned before initView, which looks up rv_data through $.
        mRoot = inflater.inflate(R.layout.fragment_local, container, false);
        initView();
        return mRoot;
    }


    private void initView() {
        mData = (RecyclerView) $(R.id.rv_data);
        initDate(FileSortHelper.SortMethod.name);
    }

    /**
     * 初始化数据
     *
     * @param sortMethod sort type
     */
    private void initDate(FileSortHelper.SortMethod sortMethod) {
        mAudioList.clear();

        // A new helper is built on each call and carries only the requested sort method.
        fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(sortMethod);
        mAudioList = AudioUtils.getAllSongs(mContext, fileSortHelper);
        initList();
    }

    /**
     * 初始化列表
     */
    private void initList() {
        // With no songs the method returns early, so the RecyclerView stays without a layout
        // manager or adapter and shows nothing.
        if (mAudioList.size() == 0)
            return;
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mData.setLayoutManager(layoutManager);

        mMusicListAdapter = new MusicListAdapter(mContext, false);
        mMusicListAdapter.andMusicList(mAudioList);
        mMusicListAdapter.setType(2);
        mData.setAdapter(mMusicListAdapter);
        mMusicListAdapter.setOnItemClickListener((position, model) -> {

            // The cast needs mContext to be an Activity. After handing over the chosen Audio, the
            // host closes.
            EditMusicVideoActivity.onMusic(mContext, model);
            ((Activity) mContext).finish();

        });
    }

}
