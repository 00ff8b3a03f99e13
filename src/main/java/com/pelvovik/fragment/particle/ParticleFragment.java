/*
 * Lets the user paint particle effects onto the video being edited. A catalogue of effects is
 * fetched and shown as sort tabs with one page each; tapping an item unzips and parses its config
 * into mCurrentInfo. A touch overlay added to the host container records strokes. Each stroke
 * copies mCurrentInfo with the current size, speed and density and emits while the video plays.
 * The main-thread handler then either keeps the stroke through the host's param handler or deletes
 * it when it is shorter than 0.1 s. onAttach casts the host to VideoHandlerListener, and initView
 * must run before initData, whose callbacks use the loading view and sort adapter it creates.
 */
package com.pelvovik.fragment.particle;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.ParticleManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ParticleConfigInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.ParticleView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 粒子特效
 */
public class ParticleFragment extends BaseFragment {

    public static ParticleFragment newInstance() {
        return new ParticleFragment();
    }

    /**
     * Host activity cast in onAttach; every playback, timeline and container call goes through it,
     * so a host that does not implement VideoHandlerListener fails there with a
     * ClassCastException.
     */
    private VideoHandlerListener mListener;
    /**
     * Stroke currently being drawn; set on touch down and cleared once the end-of-emit message has
     * kept or deleted it.
     */
    private ParticleInfo mParticleInfo;
    /**
     * Selected effect used as a template; each stroke gets a copy of it with a fresh id and a
     * copied config.
     */
    private ParticleInfo mCurrentInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    private View mFragmentContainer;

    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private SortAdapter mSortAdapter;

    /**
     * false on pad and true on phone; passed to EditDataPageAdapter together with count.
     */
    private boolean orientation;
    /**
     * 4 on pad and 1 on phone; handed to the page adapter along with orientation.
     */
    private int count;
    private String mCheckId;
    /**
     * Item index within the current page that setParticle uses to look up the item; it stays 0
     * until an item is clicked or restoreSelect resolves it.
     */
    private int mCheckPosition;
    private String mCurrentId;

    private RecyclerView mRvSort;
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private EditDataPageAdapter mPageAdapter;

    private SortModelEx mParticleModel;
    private String mTypeUrl;
    private String mDataUrl;

    private RelativeLayout mRlSortMenu;
    private LinearLayout mLlSetting;
    private RelativeLayout mRlBottomMenu;
    private TextView mTvTip;

    private BaseFragment mCurrentFragment;
    private ParticleSettingFragment mParticleSettingFragment;

    private CustomLoadingView mLoadingView;
    private TextView mTvHint;

    /**
     * Index of the visible sort page, kept in step with the ViewPager and the sort tabs, and
     * clamped to 0 when no tab is checked.
     */
    private int mCurFragmentItem = 0;
    /**
     * Makes restoreSelect act only once per initData call, the first time the visible page
     * delivers data.
     */
    private boolean mIsRestore = false;

    /**
     * Stroke parameters applied to mCurrentInfo on each touch down; the seek bars write
     * progress/max into them, and speed has no bar here, so only the settings fragment changes it.
     */
    private float mSize = 0.5f;
    private float mSpeed = 0.5f;
    private float mDensity = 0.5f;
    private ExtSeekBar2 mBarSize;
    private ExtSeekBar2 mBarDensity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pad and phone use different layouts and page settings.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_particle, container, false);
            this.orientation = false;
            count = 4;
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_particle, container, false);
            this.orientation = true;
            count = 1;
        }

        // initView must come first because initData's callbacks use the loading view and sort
        // adapter it creates; init then adds the touch overlay to the host container.
        initView();
        initData();
        init();
        return mRoot;
    }

    private void init() {
        // A new overlay is built on each call; onHiddenChanged calls init again because
        // onBackPressed removes all views from the host container.
        ParticleView view = new ParticleView(getContext());
        view.setListener(new ParticleView.ParticleTouchListener() {
            @Override
            public void onTouchDown(float x, float y) {
                // Playback is paused while the stroke is prepared and restarted once emission has
                // begun, so the effect is drawn over the playing video.
                mListener.onVideoPause();

                if (mCurrentFragment != null) {
                    hideFragment();
                }

                // A previous stroke still waiting to be finalized is finalized now, before the
                // new one replaces it.
                if (mHandler.hasMessages(MSG_END_EMIT)) {
                    mHandler.removeMessages(MSG_END_EMIT);
                    // Dispatching directly runs the handler callback synchronously, so the old
                    // stroke is kept or deleted before mParticleInfo is overwritten below.
                    mHandler.dispatchMessage(mHandler.obtainMessage(MSG_END_EMIT));
                }

                // Without a selected effect, mParticleInfo stays null, so move events are ignored
                // and nothing is finalized.
                mParticleInfo = null;
                if (mCurrentInfo != null) {
                    mCurrentInfo.getParticle().setSize(mSize);
                    mCurrentInfo.getParticle().setSpeed(mSpeed);
                    mCurrentInfo.getParticle().setDensity(mDensity);

                    // Each stroke becomes a separate particle: a new id from Utils.getId and its
                    // own copy of the config.
                    mParticleInfo = mCurrentInfo.copy();
                    mParticleInfo.setId(Utils.getId());
                    mParticleInfo.setConfig(mCurrentInfo.getConfig().copy());

                    // The playback position is converted from milliseconds to seconds for
                    // startEmit.
                    float time = Utils.ms2s(mListener.getCurrentPosition());
                    mParticleInfo.startEmit(mListener.getEditorVideo(), new PointF(x, y), time);
                    mListener.onVideoStart();
                }
            }

            @Override
            public void onTouchMove(float x, float y) {
                if (mParticleInfo != null) {
                    // Reaching the end of the video ends the stroke as if the finger had lifted;
                    // the return stops further positions from being emitted.
                    if (mListener.getCurrentPosition() >= mListener.getDuration()) {
                        onToast("已达最大时间");
                        onEnd();
                        return;
                    }

                    mParticleInfo.emitPosition(new PointF(x, y));
                }
            }

            @Override
            public void onTouchUp() {
                onEnd();
            }

            private void onEnd() {
                // Timeline dragging stays off until the handler re-enables it 500 ms after
                // finalizing.
                mListener.enabledHsvTime(false);
                mListener.onVideoPause();
                if (mParticleInfo != null) {
                    mParticleInfo.endEmit();

                    mHandler.removeMessages(MSG_END_EMIT);
                    // Finalizing is deferred by 100 ms, and a new touch down inside that window
                    // runs it at once instead; removing first keeps at most one pending message.
                    mHandler.sendEmptyMessageDelayed(MSG_END_EMIT, 100);
                }
            }
        });
        mListener.getContainer().addView(view);
    }

    public void initData() {
        mIsRestore = false;
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        mTypeUrl = uiConfiguration.mResTypeUrl;
        mDataUrl = uiConfiguration.getEffectUrl();
        // Both URLs are required; when either is empty the loading view shows an error and no
        // fetch starts, which leaves mParticleModel null so a reload does nothing.
        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        mParticleModel = new SortModelEx(getContext(), mTypeUrl, mDataUrl, "particle", new SortModel.SortCallBack() {
            @Override
            public void onFailed(String text) {
                // A failed fetch falls back to a single local category with id "0", which makes
                // initPager use the single-category layout.
                ArrayList<ISortApi> list = new ArrayList<>();
                ISortApi sortApi = new ISortApi("0", "new");
                list.add(sortApi);
                onSort(list);
            }

            @Override
            public void onSort(ArrayList<ISortApi> data) {
                // The list is rebuilt rather than appended, so a reload replaces the old
                // categories.
                mISortApis.clear();
                if (null != data && data.size() > 0) {
                    mISortApis.addAll(data);
                }
                mSortAdapter.addAll(mISortApis, 0);
                mSortAdapter.setCurrent(mCheckId);

                // An empty result goes to onFailed, which calls onSort again with the one-entry
                // fallback list, so this recursion ends after one step.
                if (mISortApis.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    initPager();
                }

            }
        });
        mParticleModel.getApiSort();

    }

    private void initView() {
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_particle);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Retries the fetch only when initData got as far as creating the model; false is
                // returned when it stopped on empty URLs.
                if (null != mParticleModel) {
                    mParticleModel.getApiSort();
                    return true;
                }

                return false;
            }


            @Override
            public void onCancel() {
                onBackPressed();
            }
        });

        mTvHint = (TextView) $(R.id.tvHint);
        mFragmentContainer = $(R.id.fragment);


        initSort();

        mLlSetting = (LinearLayout) $(R.id.llSetting);
        mBarSize = (ExtSeekBar2) $(R.id.bar_size);
        mBarDensity = (ExtSeekBar2) $(R.id.bar_density);
        mBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the value, e.g. progress 30 on a max of 100 gives
                    // 0.3; the setProgress calls from reset report fromUser false, which is why
                    // reset assigns the fields itself.
                    mSize = progress * 1.0f / seekBar.getMax();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mBarDensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mDensity = progress * 1.0f / seekBar.getMax();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mRlSortMenu = (RelativeLayout) $(R.id.rlSort);
        mRlBottomMenu = (RelativeLayout) $(R.id.rlBottomMenu);
        mTvTip = (TextView) $(R.id.tvTip);

        $(R.id.btnReset).setOnClickListener(v -> {
            // Reset returns all three parameters to the midpoint 0.5 and moves both bars to 50.
            mSize = 0.5f;
            mSpeed = 0.5f;
            mDensity = 0.5f;
            if (null != mBarSize) {
                mBarSize.setProgress(50);
                mBarDensity.setProgress(50);
            }
        });

        $(R.id.ivSure).setOnClickListener(v -> onBackPressed());
    }

    private void initSort() {
        mRvSort = (RecyclerView) $(R.id.rv_sort);
        mViewPager = (ViewPager2) $(R.id.viewpager);
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvSort.setAdapter(mSortAdapter);

        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (checked, id) -> {
            // A tab click moves the pager, moves the page adapter's checked mark from the previous
            // tab to this one and scrolls that page's list to the top.
            mCurrentId = id;

            int lastItem = mCurFragmentItem;
            if (mViewPager.getCurrentItem() != checked) {
                mViewPager.setCurrentItem(checked, true);
            }

            if (null != mPageAdapter) {
                mPageAdapter.setChecked(lastItem, checked);
                mPageAdapter.scrollToPosition(checked, 0);
            }
            mCurFragmentItem = checked;
        });
    }

    private void initPager() {

        CategoryConfig categoryConfig = new CategoryConfig();
        categoryConfig.typeUrl = mTypeUrl;
        categoryConfig.dataUrl = mDataUrl;
        categoryConfig.type = "particle";
        // With one category or none, the tabs are hidden and the bottom sliders are shown with a
        // horizontal list; otherwise the tabs show, the sliders are hidden and items are laid out
        // in a 4-column grid.
        if (mISortApis.size() <= 1) {
            mRlSortMenu.setVisibility(View.GONE);
            mLlSetting.setVisibility(View.VISIBLE);
            mRlBottomMenu.setVisibility(View.VISIBLE);
            mTvTip.setVisibility(View.VISIBLE);
            categoryConfig.isHorizontal = true;
            categoryConfig.isNone = false;
        } else {
            mRlSortMenu.setVisibility(View.VISIBLE);
            mLlSetting.setVisibility(View.GONE);
            mRlBottomMenu.setVisibility(View.GONE);
            mTvTip.setVisibility(View.GONE);
            categoryConfig.spanCount = 4;
        }

        // The previous adapter is recycled before a new one replaces it, as happens when a reload
        // calls onSort again.
        if (null != mPageAdapter) {
            mPageAdapter.recycler();
        }
        // When an effect was chosen before, the pager starts on its category tab; a checked index
        // below 0 means the id was not found and is clamped to 0.
        if (null != mCurrentInfo) {
            mSortAdapter.setCurrent(mCurrentInfo.getSortApi().getId());
            mCurFragmentItem = mSortAdapter.getChecked();
        }

        if (mCurFragmentItem < 0) {
            mCurFragmentItem = 0;
        }
        mPageAdapter = new EditDataPageAdapter(this, mISortApis,mDataUrl,"particle", orientation, count, new DataSelectionFragment.OnSelectionListener() {
            // Guards the automatic selection of the first item, so it happens only on this
            // adapter's first data load.
            boolean first = false;

            @Override
            public void onItemClick(int position, Object item, ISortApi apiData) {
                // The time checked for adding is the current position when nothing is selected
                // yet, otherwise the selected effect's timeline start converted to milliseconds;
                // clicks the host rejects change nothing.
                int time = null == mCurrentInfo ? mListener.getCurrentPosition() : Utils.s2ms(mCurrentInfo.getTimelineStart());
                if (mListener.isCanAdd(time)) {
                    mCurrentId = apiData.getId();
                    mCheckId = mCurrentId;
                    mCheckPosition = position;
                    setParticle(apiData);
                    mPageAdapter.setPosition(mCurrentId, mCheckPosition);
                }
            }

            @Override
            public void onData(int page, ArrayList list) {
                // Only the visible page's data ends the loading state and triggers the restore;
                // data arriving for other pages is ignored here.
                if (page == mCurFragmentItem) {
                    mLoadingView.setVisibility(View.GONE);
                    mCurrentId = mISortApis.get(page).getId();
                    restoreSelect();
                    if (!first) {
                        first = true;

                        // The first load auto-selects item 0 under category "0"; setParticle finds
                        // the item through mCurFragmentItem and mCheckPosition, not through the
                        // category passed in.
                        mPageAdapter.setPosition("0", 0);
                        setParticle(mISortApis.get(0));
                    }
                }
            }
        });

        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);


        // The old callback is unregistered so repeated initPager calls do not stack listeners.
        if (mPageChangeCallback != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the sort tabs and mCurrentId in step with the page.
                mCurFragmentItem = position;
                mCurrentId = mISortApis.get(position).getId();

                mSortAdapter.setCurrent(mCurrentId);
                mRvSort.scrollToPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setParticle(ISortApi sortApi) {
        // The clicked item is looked up in the page adapter by page and position; the sortApi
        // argument only becomes the info's category.
        ICategoryApi categoryApi = (ICategoryApi) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        // An id of "-1" clears the selection, so later touches draw nothing.
        if ("-1".equals(categoryApi.getId())) {
            mCurrentInfo = null;
            return;
        }

        String zipPath = categoryApi.getLocalPath();
        // An item whose zip is not on disk yet is ignored.
        if (!FileUtils.isExist(zipPath))
            return;

        // Clicking the already-selected item again opens the settings panel, but only in the
        // multi-category layout where the bottom sliders are hidden.
        if (null != mCurrentInfo && mCurrentInfo.getCategoryApi().getId().equals(categoryApi.getId()) && mRlBottomMenu.getVisibility() == View.GONE) {
            onClickSetting();
            return;
        }

        // The extraction directory is derived from the item's file plus its zip path; an existing
        // directory is reused without unzipping again.
        String path = PathUtils.getParticlePath(categoryApi.getFile() + zipPath);
        if (!FileUtils.isExist(path)) {
            try {
                FileUtils.unzip(categoryApi.getLocalPath(), path);
            } catch (IOException e) {
                onToast(e.toString());
                return;
            }
        }

        // A null parse result stops here with a toast, and the previous selection stays as it was.
        ParticleConfigInfo particleConfigInfo = ParticleManager.getInstance().parsingConfig(path);
        if (null == particleConfigInfo) {
            onToast(getString(R.string.unknown_mistake));
            return;
        }

        // The template is created once and afterwards updated in place with the new category,
        // extraction path and parsed config.
        if (null == mCurrentInfo) {
            mCurrentInfo = new ParticleInfo(sortApi, categoryApi);
        } else {
            mCurrentInfo.setParticle(sortApi, categoryApi);
        }

        mCurrentInfo.setLocalPath(path);
        mCurrentInfo.setConfig(particleConfigInfo.getConfig(null));
    }

    private void onClickSetting() {
        // Created lazily, once; its listener writes the same fields the bottom sliders do, and
        // they are read at the next touch down.
        if (null == mParticleSettingFragment) {
            mParticleSettingFragment = ParticleSettingFragment.newInstance();
            mParticleSettingFragment.setListener(new ParticleSettingFragment.OnParticleSettingListener() {
                @Override
                public void onChangeSize(float progress) {
                    mSize = progress;
                }

                @Override
                public void onChangeSpeed(float progress) {
                    mSpeed = progress;
                }

                @Override
                public void onChangeDensity(float progress) {
                    mDensity = progress;
                }
            });
        }
        changeFragment(mParticleSettingFragment);
        mTvHint.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the hint and the container; a null mCurrentFragment is what onBackPressed checks
     * to decide whether back only closes the panel.
     */
    private void hideFragment() {
        if (null != mCurrentFragment) {
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        mCurrentFragment = null;
        mTvHint.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.GONE);
    }

    private void changeFragment(BaseFragment fragment) {
        if (null == fragment) return;

        FragmentManager fragmentManager = getChildFragmentManager();
        if (null != mCurrentFragment) {
            //隐藏上一个fragment
            fragmentManager.beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }

        // A fragment that is not yet added is removed first, then added into the container and
        // shown.
        if (!fragment.isAdded()) {
            //添加当前fragment
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragmentManager.beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        mFragmentContainer.setVisibility(View.VISIBLE);
        mCurrentFragment = fragment;
    }

    private void restoreSelect() {
        // Runs once per initData; it restores the tab, page and item of mCurrentInfo when one
        // exists, otherwise it resets to the first tab and marks no item (-1).
        if (!mIsRestore) {//复原选中状态
            if (null != mPageAdapter) {
                mIsRestore = true;
                if (null != mCurrentInfo) {
                    mCheckId = mCurrentInfo.getSortApi().getId();
                    mSortAdapter.setCurrent(mCheckId);
                    if (mSortAdapter.getChecked() >= 0) {
                        mPageAdapter.setChecked(mCurFragmentItem, mSortAdapter.getChecked());
                        mCurFragmentItem = mSortAdapter.getChecked();
                        mRvSort.scrollToPosition(mCurFragmentItem);
                    }
                    mViewPager.setCurrentItem(mCurFragmentItem, false);

                    // The position is set and then read back, so mCheckPosition points at the
                    // restored item for later setParticle calls.
                    mPageAdapter.setPosition(mCurFragmentItem, mCurrentInfo.getCategoryApi().getId());
                    mCheckPosition = mPageAdapter.getPosition(mCurFragmentItem, mCurrentInfo.getCategoryApi().getId());
                } else {
                    mSortAdapter.setLastCheck(0);
                    mRvSort.scrollToPosition(0);
                    mViewPager.setCurrentItem(0, true);

                    mPageAdapter.setChecked(mCurFragmentItem, 0);
                    mCurrentId = mSortAdapter.getCurrent();
                    mPageAdapter.setPosition(mCurrentId, -1);
                    mPageAdapter.scrollToPosition(0, 0);

                    mCurFragmentItem = 0;
                }
            }
        }
    }

    /**
     * Message codes for finalizing a stroke and for re-enabling timeline dragging.
     */
    private final int MSG_END_EMIT = 200;
    private final int MSG_ENABLED_TIME = 201;
    /**
     * Handler on the creating thread's looper; its callback returns false, so
     * Handler.handleMessage also runs after it.
     */
    private final Handler mHandler = new Handler(Looper.myLooper(), msg -> {
        if (msg.what == MSG_END_EMIT) {//处理粒子
            if (null != mParticleInfo) {

                // The end time is clamped to the video duration and converted to seconds.
                float end = Utils.ms2s(Math.min(mListener.getDuration(), mListener.getCurrentPosition()));

                mParticleInfo.freshTime(end);
                // Strokes shorter than 0.1 s are removed from the editor video; longer ones are
                // handed to the param handler to be kept.
                if (mParticleInfo.getDuration() < 0.1f) {
                    onToast("时间太短");
                    mListener.getEditorVideo().deleteParticle(mParticleInfo.getParticle());
                } else {
                    mListener.getParamHandler().addParticle(mParticleInfo, true);
                }
            }
            //启用时间轴拖动
            enabledHsvTime();
            mParticleInfo = null;

        } else if (msg.what == MSG_ENABLED_TIME) {//启用拖动
            mListener.enabledHsvTime(true);
        }
        return false;
    });

    /**
     * Re-enabling is delayed 500 ms and restarted by each call, so quick successive strokes keep
     * the timeline locked until the last one has settled.
     */
    private void enabledHsvTime() {
        mHandler.removeMessages(MSG_ENABLED_TIME);
        mHandler.sendEmptyMessageDelayed(MSG_ENABLED_TIME, 500);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again re-adds the touch overlay that onBackPressed removed.
        if (!hidden) {
            init();
        }
    }

    @Override
    public int onBackPressed() {
        // Back first closes an open settings panel; only a second back leaves the effect, and both
        // paths return -1.
        if (null != mCurrentFragment) {
            hideFragment();
            return -1;
        }
        // Pending finalize and re-enable messages are dropped, so a stroke still waiting is
        // neither kept nor deleted by the handler.
        mHandler.removeCallbacksAndMessages(null);
        mListener.getContainer().removeAllViews();
        mListener.onSure(true);
        mParticleInfo = null;
        return -1;
    }

}
