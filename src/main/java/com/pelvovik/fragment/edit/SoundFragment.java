/*
 * Shows sound-effect categories, loaded by SortModel from the type and data URLs, as a horizontal
 * tab strip above a ViewPager2 with one CloudSoundFragment per category. Tab clicks and page
 * swipes both go through setChecked, which moves the pager, pauses the previous page's fragment
 * and resumes the new one; mCurFragmentItem tracks the active page. Picking a sound builds a
 * SoundInfo placed at the current playback position, trimmed so it fits within the timeline
 * duration and the music length, then adds it through the param handler and closes the panel. The
 * loading view stays until the first category's page reports it has loaded, or shows an error when
 * the URLs or the category data are missing.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.listener.OnSelectionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

/**
 * 添加音效
 */
public class SoundFragment extends BaseFragment {

    // 分类地址参数名
    private final static String TYPE_URL = "type";
    // 数据地址参数名
    private final static String DATA_URL = "data";

    /**
     * Host activity, cast in onAttach; supplies playback position, duration, the param handler and
     * the close action.
     */
    private VideoHandlerListener mListener;
    private RecyclerView mRvSortSound;
    private ViewPager2 mViewpager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private MPageAdapter mPagerAdapter; // ViewPager2的适配器
    private SortModel mSortModel;
    private SortAdapter mSortAdapter;
    /**
     * Cleared and refilled on every onSort; MPageAdapter's constructor reads it, so it must be
     * filled before initViewPager builds a new adapter.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private String mTypeUrl;
    private String mDataUrl;
    /**
     * Page whose fragment is treated as active; passed as the old position to
     * MPageAdapter.setChecked and used for pause and start when hidden, shown or closed.
     */
    private int mCurFragmentItem;
    private CustomLoadingView mLoadingView;
    /**
     * Chooses the layout and, when false, makes a newly added sound the selected item.
     */
    private boolean isPad = false;

    /**
     * The URLs travel as fragment arguments and are read back in onAttach.
     */
    public static SoundFragment newInstance(String type, String data) {
        SoundFragment fragment = new SoundFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_URL, type);
        bundle.putString(DATA_URL, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
        if (getArguments() != null) {
            mTypeUrl = getArguments().getString(TYPE_URL);
            mDataUrl = getArguments().getString(DATA_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_sound, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_sound, container, false);
        }

        View mBack = $(R.id.btnSure);
        mBack.setOnClickListener(view -> onBackPressed());
        TextView mTvTitle = (TextView) $(R.id.tvTitle);
        mTvTitle.setText(R.string.edit_menu_sound_effects);
        initView();
        init();
        return mRoot;
    }

    private void init() {
        if(getActivity() == null){
            return;
        }
        mRvSortSound.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mSortAdapter = new SortAdapter(Glide.with(this));
        mSortAdapter.setOnItemClickListener((position, item) -> setChecked(position));
        mRvSortSound.setAdapter(mSortAdapter);

        // With a missing URL no model is created, so reloadLoading later returns false.
        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        mSortModel = new SortModel(getContext(), mTypeUrl, mDataUrl, "audio", new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> sortApis) {
                mISortApis.clear();
                if (sortApis != null && sortApis.size() > 0) {
                    mISortApis.addAll(sortApis);
                }
                // The tab list is filled even when empty, with position 0 selected.
                mSortAdapter.addAll(mISortApis, 0);
                if (mISortApis.size() <= 0) {
                    // An empty category list is shown as an error, just like a failed request.
                    onFailed(getString(R.string.data_null));
                } else {
                    initViewPager();
                }
            }

            @Override
            public void onFailed(String msg) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.loadError(msg);
            }
        });
        mSortModel.getApiSort();
    }

    private void initView() {
        mRvSortSound = (RecyclerView) $(R.id.rv_sort_sound);
        mViewpager = (ViewPager2) $(R.id.viewpager);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        mLoadingView.setHideCancel(true);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (mSortModel != null) {
                    // Refetches categories; a successful onSort rebuilds the pager.
                    mSortModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                SoundFragment.this.onBackPressed();
            }
        });
    }

    private void initViewPager() {
        // An existing adapter with pages is kept, so its pages stay those built from the
        // categories at the time it was created.
        if (mPagerAdapter == null || mPagerAdapter.getItemCount() == 0) {
            mPagerAdapter = new MPageAdapter(getActivity());
        }
        mViewpager.setAdapter(mPagerAdapter);
        mCurFragmentItem = 0;
        if (mPageChangeCallback != null) {
            // Removes the previous callback so repeated loads do not stack several callbacks on
            // the pager.
            mViewpager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewpager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mSortAdapter.setChecked(position);
                mRvSortSound.smoothScrollToPosition(position);
                // Swipes reach setChecked through here; the comparison skips positions already
                // tracked as active.
                if (position != mCurFragmentItem) {
                    setChecked(position);
                }
            }
        });
    }

    private void setChecked(int position) {
        // Skips moving the pager when it already shows the page, as when the call comes from a
        // swipe.
        if (mViewpager.getCurrentItem() != position) {
            mViewpager.setCurrentItem(position, true);
        }

        if (mPagerAdapter != null) {
            // Pauses the old page and resumes the new one before the new index is stored.
            mPagerAdapter.setChecked(mCurFragmentItem, position);
        }
        mCurFragmentItem = position;
    }

    @Override
    public int onBackPressed() {
        if (mPagerAdapter != null) {
            // Pauses the active page before the panel closes.
            mPagerAdapter.onPause(mCurFragmentItem);
        }
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) { // 和pause一样
            if (mPagerAdapter != null) {
                mPagerAdapter.onPause(mCurFragmentItem);
            }
        } else { // 和resume一样
            if (mPagerAdapter != null) {
                mPagerAdapter.onStart(mCurFragmentItem);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSortModel != null) {
            // Releases the model created in init.
            mSortModel.recycle();
        }
    }

    // Fragment集合
    private class MPageAdapter extends FragmentStateAdapter {
        /**
         * All pages are built up front; createFragment hands back these same instances, so the
         * calls to onPause, onResume and onStart reach the fragments the pager shows.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        /**
         * Id of the first category; only that page's load callback hides the loading view.
         */
        String targetSortId = null;

        public MPageAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            for (int i = 0; i < mISortApis.size(); i++) {
                ISortApi api = mISortApis.get(i);
                if (i == 0) targetSortId = api.getId();
                CloudSoundFragment cloudSoundFragment = new CloudSoundFragment();
                cloudSoundFragment.setSound(api.getId(), mDataUrl, "audio");
                cloudSoundFragment.setListener(new OnSelectionListener() {
                    @Override
                    public void onSelection(AudioMusicInfo info) {
                        if (info != null) {
                            int startMs = mListener.getCurrentPosition(); // 当前时间
                            String path = info.getPath();
                            String name = info.getName();

                            // Example: position 5000, clip 1000–4000, timeline 6000:
                            // min(4000+5000−1000, 6000) = 6000, then 6000−5000+1000 = 2000, so the
                            // clip is trimmed to 1000–2000 and ends exactly at the timeline end.
                            int endMs = Math.min(info.getEnd() + startMs - info.getStart(), mListener.getDuration());  // 不超出总时长
                            endMs = endMs - startMs + info.getStart();  // 换算为素材中的裁剪终点
                            SoundInfo soundInfo = new SoundInfo();
                            soundInfo.setId(Utils.getRandomId());
                            soundInfo.setPath(path);
                            soundInfo.setName(name);
                            Music music = soundInfo.getMusic();
                            // Music length in seconds converted to ms; 0 when there is no music,
                            // which skips the clamp below.
                            int duration = Utils.s2ms(music == null ? 0 : music.getDuration());
                            soundInfo.setTrimStart(info.getStart());
                            soundInfo.setTrimEnd(endMs);
                            if ((duration > 0) && (endMs > duration)) {
                                // If the trim start also lies past the music end, start moves back
                                // by the wanted span (at least 1000 ms, never below 0). Example:
                                // length 3000, start 3500, end 5000: 3000 − max(1500, 1000) =
                                // 1500, giving 1500–3000.
                                if (duration < info.getStart()) {
                                    soundInfo.setTrimStart(Math.max(0, duration - Math.max(endMs - info.getStart(), 1000)));
                                }
                                soundInfo.setTrimEnd(duration); // 不超出音乐长度

                            }

                            soundInfo.setStart(startMs);
                            // The track end is the start plus the trimmed length, so trimming
                            // shortens the clip on the timeline too.
                            soundInfo.setEnd(startMs + soundInfo.getTrimEnd() - soundInfo.getTrimStart());    // 轨道上的结束时间
                            mListener.getParamHandler().addSound(soundInfo, true);
                            if (!isPad) {
                                mListener.onSelectData(soundInfo.getId());
                            }

                        }
                        // The panel closes after any selection, including a null one.
                        mListener.onSure(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Second listener, called with a category id when a page finishes loading.
                cloudSoundFragment.setListener(type -> {
                    if (TextUtils.equals(type, targetSortId)) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
                fragments.add(cloudSoundFragment);
            }
        }

        public void setChecked(int oldPosition, int position) {
            // Calls lifecycle methods directly on the page fragments to stop the old page and
            // start the new one.
            Fragment fragment = fragments.get(oldPosition);
            if (fragment != null) {
                fragment.onPause();
            }
            fragment = fragments.get(position);
            if (fragment != null) {
                fragment.onResume();
            }
        }

        public void onPause(int position) {
            // Out-of-range positions are ignored, e.g. position 0 when no pages exist.
            if ((position >= 0) && (position < fragments.size())) {
                Fragment fragment = fragments.get(position);
                fragment.onPause();
            }
        }

        public void onStart(int position) {
            if ((position >= 0) && (position < fragments.size())) {
                Fragment fragment = fragments.get(position);
                fragment.onStart();
            }
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
