/*
 * Lets the user pick a visual effect from category tabs loaded from two URLs, preview it on the
 * host editor, fine-tune its parameters and commit it. onCreateView inflates the phone or pad
 * layout, and init asks SortModelEx for the categories. Its onSort callback filters them, fills
 * the tab strip and has initPager build the ViewPager2 pages. Page data arrival runs
 * restoreSelect, item taps run onSelectedEffect, and onBackPressed or onSave write the result
 * through the VideoHandlerListener's param handler. mEffectInfo, mEdit, mIsReplace and isAdd carry
 * state across those calls, and setEffectInfo switches the flow from adding a new effect to
 * editing an existing one.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.UniformParam;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

public class EffectsFragment extends BaseFragment {
    private static final String TYPE_URL = "type_url";
    private static final String DATA_URL = "data_url";
    private static final String MIN_VER = "param_min_ver";
    protected ImageView ivNone;
    private RecyclerView mRvSort;
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    /**
     * Tab entries shown in the strip; they are cleared and refilled together with mISortApiList in
     * onSort, so both hold the same filtered entries.
     */
    private final ArrayList<ISortApi> mSortList = new ArrayList<>();
    /**
     * Categories backing the pager pages; index i here is page i and tab i, which onPageSelected
     * and onData rely on when mapping a page index to a category id.
     */
    private final ArrayList<ISortApi> mISortApiList = new ArrayList<>();
    private EditDataPageAdapter mPageAdapter;
    private SortAdapter mSortAdapter;
    private VideoHandlerListener mListener;
    private EffectInfo mEffectInfo;
    private FrameLayout mFlFragment;
    private CustomLoadingView mLoadingView;
    private String mTypeUrl;
    private String mDataUrl;
    /**
     * Index of the page (category) currently shown; it also selects the page in getObject and
     * getPosition lookups.
     */
    private int mCurFragmentItem = 0;
    /**
     * Item position picked within the selected page, or -1 for none; compared on a repeat tap to
     * decide whether to open the adjust panel.
     */
    private int mCheckPosition = -1;
    /**
     * True once setEffectInfo has handed over an existing effect; reset to false when
     * onBackPressed finishes.
     */
    private boolean mEdit = false;
    private EffectFilterInfo mEffectFilterInfo;
    /**
     * Category id of the chosen effect, written into each new EffectsTag so the category can be
     * found again later.
     */
    private String mCheckID;
    /**
     * Category id of the page the user is looking at; together with mCheckPosition it identifies a
     * repeat tap on the same item.
     */
    private String mCurrentID;
    private int mMinVer;
    private SortModelEx mModel;
    /**
     * Filter id of the edited effect as restoreSelect found it; if the committed effect still has
     * this id, onDeleteStep is called before it is re-added.
     */
    private int mId = -1;
    /**
     * In edit mode this turns true on the first new pick, after replaceEffect has run once, so the
     * commit rewrites the tag and re-adds the effect.
     */
    private boolean mIsReplace = false;
    private boolean isPad = false;
    /**
     * The object delivered with the last item tap, cast to a String; freeze-frame previews pass it
     * to onEffect.
     */
    private String mPath;
    /**
     * Whether the effect has already gone to the param handler once; it picks the true or false
     * flag on later add and update calls.
     */
    private boolean isAdd = false;

    /**
     * Packs the category URL, data URL and minimum version into the arguments; onAttach reads them
     * back, so this is the way to create a usable instance.
     */
    public static EffectsFragment newInstance(String typeUrl, String dataUrl, int minVer) {
        EffectsFragment effectsFragment = new EffectsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_URL, typeUrl);
        bundle.putString(DATA_URL, dataUrl);
        bundle.putInt(MIN_VER, minVer);
        effectsFragment.setArguments(bundle);
        return effectsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context has to implement VideoHandlerListener, or this cast throws
        // ClassCastException during attach.
        mListener = (VideoHandlerListener) context;
        if (getArguments() != null) {
            mTypeUrl = getArguments().getString(TYPE_URL);
            mDataUrl = getArguments().getString(DATA_URL);
            mMinVer = getArguments().getInt(MIN_VER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pad flag chooses the layout here, and it also changes the later flow: on pad every
        // pick is added at once through padAddEffect, and back only confirms.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_effects, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_effects, container, false);
        }
        ivNone = (ImageView) $(R.id.sort_none);
        ivNone.setOnClickListener(v -> onNone());
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_picture_effects);
        // initView must run first because init uses mRvSort and mLoadingView, which initView looks
        // up.
        initView();
        init();
        return mRoot;
    }

    /**
     * Clears the choice. For an edited effect it keeps the EffectInfo but gives it a "no effect"
     * tag and filter id 0 with category and resource id "0", then pushes the update and previews
     * from its start time. With nothing being edited it previews an empty EffectInfo at 0. The
     * none button is then disabled until a real pick enables it again.
     */
    private void onNone() {
        if (mPageAdapter != null) {
            mPageAdapter.setPosition(mCurrentID, -1);
        }
        mEffectFilterInfo = null;
        if (mEffectInfo != null) {

            EffectsTag effectsTag = new EffectsTag("", getString(R.string.vemultitrack_no_effect), null, Utils.getId());
            effectsTag.setCategory("0");
            effectsTag.setResourceId("0");
            effectsTag.setDataId(0);
            // The tag keeps the effect's existing duration, converted by s2ms, so the timeline
            // entry keeps its length.
            effectsTag.setDuration(Utils.s2ms(mEffectInfo.getDuration()));
            mEffectInfo.setTag(effectsTag);
            mEffectInfo.setFilterId(0);
            mListener.getParamHandler().upDateEffect(mEffectInfo, false);
            mListener.onEffect(mEffectInfo, null, Utils.s2ms(mEffectInfo.getStartTime()));
        } else {
            mListener.onEffect(new EffectInfo(), null, 0);
        }
        ivNone.setEnabled(false);
    }

    private void init() {
        // Builds the category tab strip, wires tab taps to the pager, then starts the asynchronous
        // category request whose callback creates the pages.
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvSort.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, isPad));
        mRvSort.setAdapter(mSortAdapter);
        // setChecked receives the page index held before this click together with the new one. That
        // index is read before setCurrentItem, whose onPageSelected already moves mCurFragmentItem.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, data) -> {
            mRvSort.smoothScrollToPosition(position);
            mCurrentID = data;
            int lastItem = mCurFragmentItem;
            if (mViewPager.getCurrentItem() != position) {
                mViewPager.setCurrentItem(position, true);
            }
            if (mPageAdapter != null) {
                mPageAdapter.setChecked(lastItem, position);
                mPageAdapter.scrollToPosition(position, 0);
            }
            mCurFragmentItem = position;
        });
        // Shows whatever tabs are already held before the request returns; on the first run the
        // list is still empty.
        mSortAdapter.addAll(mSortList, 0);
        // Without both URLs no request is made and mModel stays null, so the loading view's reload
        // returns false and only the error is shown.
        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        mModel = new SortModelEx(getContext(), mTypeUrl, mDataUrl, "specialeffects",
                new SortModel.SortCallBack() {
                    @Override
                    public void onFailed(String msg) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.loadError(msg);
                    }

                    @Override
                    public void onSort(ArrayList<ISortApi> sortList) {
                        // Both lists are cleared before refilling, so a reload through
                        // reloadLoading replaces the tabs instead of appending to them.
                        mSortList.clear();
                        mISortApiList.clear();
                        if (sortList != null && sortList.size() > 0) {
                            for (int i = 0; i < sortList.size(); i++) {
                                ISortApi data = sortList.get(i);
                                // Tabs named "Freeze-Frame" or "定格" are left out of both lists, so
                                // they get neither a tab nor a page.
                                if ("Freeze-Frame".equals(data.getName().trim())
                                        || "定格".equals(data.getName().trim())) {
                                    continue;
                                }
                                mISortApiList.add(data);
                                mSortList.add(data);
                            }
                        }
                        mSortAdapter.addAll(mSortList, 0);

                        // An empty result, including one where every tab was filtered out, is
                        // reported through this callback's own onFailed, which shows the data_null
                        // error instead of building pages.
                        if (mISortApiList.size() <= 0) {
                            this.onFailed(getString(R.string.data_null));
                        } else {
                            initPager();
                        }
                    }
                });
        // Starts the request; results arrive through onSort or onFailed above.
        mModel.getApiSort(mMinVer);
    }

    private void initView() {
        mRvSort = (RecyclerView) $(R.id.rv_sort);
        mViewPager = (ViewPager2) $(R.id.viewpager);
        mFlFragment = (FrameLayout) $(R.id.fragment);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        // Retry runs the category request again only when a model exists; cancel leaves the same
        // way as the back button.
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (mModel != null) {
                    mModel.getApiSort(mMinVer);
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    /**
     * Builds the pager for mISortApiList, starting on the edited effect's category when there is
     * one. Any earlier adapter is recycled first, because a reload calls this again.
     */
    private void initPager() {
        if (mPageAdapter != null) mPageAdapter.recycler();

        mCurFragmentItem = 0;
        // When editing, the tab matching the tag's category becomes the start page if setCurrent
        // finds it; a missing category leaves page 0.
        if (mEffectInfo != null && mEdit) {
            EffectsTag timelineData = (EffectsTag) mEffectInfo.getTag();
            if (timelineData != null && !TextUtils.isEmpty(timelineData.getCategory())) {
                mCheckID = timelineData.getCategory();
                mSortAdapter.setCurrent(mCheckID);
                if (mSortAdapter.getChecked() >= 0) {
                    mCurFragmentItem = mSortAdapter.getChecked();
                    mRvSort.scrollToPosition(mCurFragmentItem);
                }
            }
        }
        if (mCurFragmentItem < 0) mCurFragmentItem = 0;

        // The page adapter gets the data URL, the "specialeffects" type and a selection listener
        // that turns item taps into previews and per-page data arrival into selection restoring.
        mPageAdapter = new EditDataPageAdapter(this, mISortApiList,
                mDataUrl, "specialeffects",
                false, 4,
                new DataSelectionFragment.OnSelectionListener() {
                    @Override
                    public void onItemClick(int position, Object object, ISortApi apiSort) {
                        // Taps are honoured only when the listener allows an add at the current
                        // playhead; otherwise the tapped page's selection is cleared to -1.
                        if (mListener.isCanAdd(mListener.getCurrentPosition())) {
                            // A second tap on the selected item of the selected category opens the
                            // adjust panel, but only when the current EffectInfo reports isAdjust.
                            boolean isAdjust = apiSort.getId().equals(mCurrentID)
                                    && mCheckPosition == position && mEffectInfo != null && mEffectInfo.isAdjust();
                            if (isAdjust) {
                                mListener.onVideoPause();
                                // The panel is created only while the container is hidden, so
                                // repeated taps do not stack new adjust fragments.
                                if (mFlFragment.getVisibility() == View.GONE) {
                                    AdjustFragment adjustFragment = AdjustFragment.newInstance();
                                    adjustFragment.setListener(new AdjustFragment.OnAdjustListener() {
                                        @Override
                                        public void onSure() {
                                            hideFragment();
                                        }

                                        @Override
                                        public void onReset() {
                                            // Resets every uniform parameter of the current effect
                                            // and previews the result from its start time.
                                            if (mEffectInfo != null) {
                                                for (UniformParam param : mEffectInfo.getUniformParamList()) {
                                                    param.onReset();
                                                }
                                                previewEffect();
                                            }
                                        }

                                        @Override
                                        public void onChange(AdjustMenu menu, boolean isMove) {
                                            mListener.onVideoPause();
                                            if (mEffectInfo != null) {
                                                if (!"0".equals(menu.getMark())) {
                                                    for (UniformParam uniformParam : mEffectInfo.getUniformParamList()) {
                                                        ArrayList<UniformParam.Frame> arr = uniformParam.getFrameArray();
                                                        if (arr.size() == 1 && menu.getMark().equals(uniformParam.getMark())) {
                                                            UniformParam.Frame frame = arr.get(0);
                                                            frame.value = menu.getValue();
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    mEffectInfo.setSpeed(menu.getValue());
                                                }

                                                if (isMove) {
                                                    previewEffect();
                                                } else {
                                                    mListener.getEditorVideo().updateEffects(mEffectInfo);
                                                }
                                            }
                                        }

                                        @Override
                                        public ArrayList<AdjustMenu> getMenuList() {
                                            ArrayList<AdjustMenu> menus = new ArrayList<>();
                                            if (mEffectInfo != null) {
                                                if (mEffectInfo.getDuration()>0) {
                                                    menus.add(new AdjustMenu("0", getString(R.string.vemultitrack_single_time), mEffectInfo.getSpeed()));
                                                }
                                                for (UniformParam uniformParam : mEffectInfo.getUniformParamList()) {
                                                    ArrayList<UniformParam.Frame> arr = uniformParam.getFrameArray();
                                                    if (arr.size() == 1) {
                                                        UniformParam.Frame frame = arr.get(0);
                                                        menus.add(new AdjustMenu(uniformParam.getMark(), EffectManager.getInstance().getShowName(uniformParam.getParamName()), frame.value));
                                                    }
                                                }
                                            }
                                            return menus;

                                        }
                                    });
                                    changeFragment(adjustFragment);
                                }
                                return;
                            }
                            // A normal pick closes any open panel, records page id, category and
                            // position, and keeps the tapped object as mPath before building the
                            // effect.
                            hideFragment();
                            mPageAdapter.setPosition(apiSort.getId(), position);
                            mCurrentID = apiSort.getId();
                            mCheckID = mCurrentID;
                            mCheckPosition = position;
                            mPath = (String) object;
                            onSelectedEffect();
                        } else {
                            mPageAdapter.setPosition(apiSort.getId(), -1);
                        }
                    }

                    @Override
                    public void onData(int position, ArrayList mItemHomeDatas) {
                        if (position == mCurFragmentItem) {
                            mLoadingView.setVisibility(View.GONE);
                            mCurrentID = mISortApiList.get(position).getId();
                            restoreSelect();
                        }
                    }
                });
        mPageAdapter.setVideo(mListener.getEditor(),
                mListener.getEditorVideo());
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);
        // A limit equal to the page count keeps every category page held once it has been created.
        mViewPager.setOffscreenPageLimit(mISortApiList.size());
        // The previous callback is removed before a new one is registered, so a rebuilt pager does
        // not report each page change twice.
        if (mPageChangeCallback != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mCurFragmentItem = position;
                mCurrentID = mISortApiList.get(position).getId();
                mSortAdapter.setCurrent(mCurrentID);
                mRvSort.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Re-renders the current effect from its own start time after a parameter change; it does
     * nothing when no effect is held.
     */
    private void previewEffect() {
        if (mEffectInfo != null) {
            mListener.onEffect(mEffectInfo, null, Utils.s2ms(mEffectInfo.getStartTime()));
        }
    }

    /**
     * Sets the tabs and pages to match the current mode. With no edited effect it returns to the
     * first tab with nothing picked and sets mIsReplace so the first pick is treated as new. When
     * editing, it finds the tab from the tag's category and the item from its resource id, records
     * the filter id in mId and enables the none button.
     */
    private void restoreSelect() {
        mId = -1;
        if (mEffectInfo == null || !mEdit) {
            ivNone.setEnabled(false);
            mIsReplace = true;
            mSortAdapter.setLastCheck(0);
            mRvSort.scrollToPosition(0);
            mViewPager.setCurrentItem(0, true);
            mPageAdapter.setChecked(mCurFragmentItem, 0);
            mCurrentID = mSortAdapter.getCurrent();
            mPageAdapter.setPosition(mCurrentID, -1);
            mPageAdapter.scrollToPosition(0, 0);
            mCurFragmentItem = 0;
        } else {
            mIsReplace = false;
            EffectsTag effectsTag = (EffectsTag) mEffectInfo.getTag();
            if (effectsTag != null && !TextUtils.isEmpty(effectsTag.getCategory())) {
                mId = mEffectInfo.getFilterId();
                mCheckID = effectsTag.getCategory();
                mSortAdapter.setCurrent(mCheckID);
                // This starts from 0 so that a category missing from the tab list falls back to the
                // first page and leaves no stale page index. The page index and the item position
                // are then looked up from the tag's category and resource id.
                mCurFragmentItem = 0;
                if (mSortAdapter.getChecked() >= 0) {
                    if ((mCurFragmentItem = mSortAdapter.getChecked()) < 0) mCurFragmentItem = 0;
                    mPageAdapter.setChecked(mCurFragmentItem, mSortAdapter.getChecked());
                    mRvSort.scrollToPosition(mCurFragmentItem);
                }
                mViewPager.setCurrentItem(mCurFragmentItem, false);
                mCheckPosition = mPageAdapter.getPosition(mCurFragmentItem, effectsTag.getResourceId());
                mPageAdapter.setPosition(effectsTag.getCategory(), mCheckPosition);
                ivNone.setEnabled(true);
            } else {
                ivNone.setEnabled(false);
            }
        }
    }

    /**
     * Turns the picked package into an EffectInfo and previews it. It returns early when the page
     * has no object at the picked position or the fragment is not running. A zero id from
     * getRegistered means the file is not usable yet, and only the dialog_download_ing toast is
     * shown.
     */
    private void onSelectedEffect() {
        mSortAdapter.setCurrent(mCurrentID);
        mEffectFilterInfo = (EffectFilterInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        if (mEffectFilterInfo == null || !isRunning) {
            return;
        }
        int registered = EffectManager.getInstance().getRegistered(mEffectFilterInfo.getFile());
        if (registered != 0) {
            mEffectFilterInfo.setCoreFilterId(registered);
            float start, end;
            // Editing, or playing with an effect already held, keeps that effect's time range.
            // Otherwise the range starts at the playhead, in seconds after ms2s, with the length
            // after the theme's tail taken as the usable end.
            if (mEdit || (mListener.getEditor().isPlaying() && mEffectInfo != null)) {
                start = mEffectInfo.getStartTime();
                end = mEffectInfo.getEndTime();
            } else {
                start = Utils.ms2s(mListener.getCurrentPosition());
                float duration = Utils.ms2s(mListener.getDuration() - mListener.getParamHandler().getThemeLast());
                // Keeps 0.2 before the end: with a usable length of 10 and a playhead at 9.95,
                // start becomes 9.8.
                if (start > duration - 0.2F) {
                    start = duration - 0.2F;
                }
                if ("定格".equals(mEffectFilterInfo.getType()) && mEffectFilterInfo.getDuration() == 0) {
                    mEffectFilterInfo.setDuration((int) Utils.ms2s(3000));
                }
                end = start + mEffectFilterInfo.getDuration();
                // End is start plus the package duration, capped at the usable length; with start
                // 9.8 and duration 2 that is min(11.8, 10) = 10. A zero duration adds ms2s(3000)
                // instead before the same cap.
                end = Math.min(mEffectFilterInfo.getDuration() > 0 ? end : end + Utils.ms2s(3000), duration);
            }
            if (mEdit && mEffectInfo != null) {
                // In edit mode the first pick calls replaceEffect with true once and marks the
                // effect as added; pad then also calls replaceEffect with false on every pick.
                if (!mIsReplace) {
                    mIsReplace = true;
                    isAdd = true;
                    mListener.getParamHandler().replaceEffect(mEffectInfo, true);
                }
                if (isPad && mIsReplace) {
                    mListener.getParamHandler().replaceEffect(mEffectInfo, false);
                }
                mEffectInfo.setFilterId(registered);
            } else {
                if (isPad) {
                    mListener.getParamHandler().replaceEffect(mEffectInfo, false);
                }
                // Outside edit mode each pick builds a fresh EffectInfo with the computed range,
                // and the previous one is dropped.
                mEffectInfo = new EffectInfo(registered);
                mEffectInfo.setTimelineRange(start, end);
            }
            mEffectInfo.setDuration(mEffectFilterInfo.getDuration());
            // Each effect gets its own copy of the package's params, so adjusting them leaves the
            // package values unchanged.
            mEffectInfo.setUniformParamList(copyParamList(mEffectFilterInfo));
            if (isPad) {
                padAddEffect();
            }
            mListener.onEffect(mEffectInfo, null, Utils.s2ms(start));
            ivNone.setEnabled(true);
        } else {
            onToast(getString(R.string.dialog_download_ing));
        }
    }

    /**
     * 平板添加效果
     */
    private void padAddEffect() {
        // Clears the preview, then builds a new EffectInfo from the core filter id. Time effects
        // go to addTimeEffect. Other effects get a range, a tag with category, resource id, data
        // id and duration, and are sent to the param handler, selected and named at once.
        if (mEffectFilterInfo == null) {
            return;
        }
        mListener.onEffect(null, null, -1);
        float videoDuration = Utils.ms2s(mListener.getDuration() - mListener.getParamHandler().getThemeLast());
        float start = 0, end = 0;
        // In edit mode the existing range is kept. A new effect starts at the playhead clamped to
        // 0.2 before the usable end, and a zero-length package gets ms2s(3000) added.
        if (mEdit) {
            start = mEffectInfo.getStartTime();
            end = mEffectInfo.getEndTime();
        }
        mEffectInfo = new EffectInfo(mEffectFilterInfo.getCoreFilterId());
        mEffectInfo.setUniformParamList(copyParamList(mEffectFilterInfo));
        if (getString(R.string.effcet_time).equals(mEffectFilterInfo.getType())) {
            addTimeEffect();
        } else {
            int registered = EffectManager.getInstance().getRegistered(mEffectFilterInfo.getFile());
            if (registered != 0) {
                if (!mEdit) {
                    start = Utils.ms2s(mListener.getCurrentPosition());
                    float endTime = videoDuration - 0.2F;
                    start = Math.min(start, endTime);
                    end = start + mEffectFilterInfo.getDuration();
                    if (Math.abs(start - end) < 0.0001F) {
                        end += Utils.ms2s(3000);
                    }
                }
                // Freeze-frame types preview with mPath at the start and keep their end uncapped;
                // other types are capped at the usable length.
                if ("定格".equals(mEffectFilterInfo.getType())) {
                    mListener.onEffect(null, mPath, Utils.s2ms(start));
                } else {
                    end = Math.min(end, videoDuration);
                }
                mEffectInfo.setTimelineRange(start, end);
                mEffectInfo.setDuration(mEffectFilterInfo.getDuration());
                EffectsTag effectsTag = new EffectsTag(mEffectFilterInfo.getFile(),
                        mEffectFilterInfo.getName(), mEffectFilterInfo.getType(), Utils.getId());
                effectsTag.setCategory(mCheckID);
                effectsTag.setResourceId(mEffectFilterInfo.getResourceId());
                effectsTag.setDataId(mEffectFilterInfo.getId());
                effectsTag.setDuration(Utils.s2ms(mEffectFilterInfo.getDuration()));
                mEffectInfo.setTag(effectsTag);
                // The first add for this fragment passes true and later adds pass false, so one
                // editing session sends true at most once.
                if (!isAdd) {
                    isAdd = true;
                    mListener.getParamHandler().addEffect(mEffectInfo, true);
                } else {
                    mListener.getParamHandler().addEffect(mEffectInfo, false);
                }
                mListener.onEditSelectData(((EffectsTag) mEffectInfo.getTag()).getNId());
                mListener.updateName(mEffectInfo.getFilterId(), mEffectFilterInfo.getName());
            } else {
                onToast(getString(R.string.dialog_download_ing));
            }
        }
    }

    /**
     * Commits the picked effect when leaving the phone layout, with the same range rules as the
     * pad path: the start is clamped to 0.2 before the usable end, a zero-length package gets
     * ms2s(3000) added, and non-freeze types are capped at the usable length. It returns true only
     * on the time-effect path; every other path returns false.
     */
    private boolean addEffect() {
        if (mEffectFilterInfo == null) {
            return false;
        }
        mListener.onEffect(null, null, -1);
        // The preview of this effect, adjusted in the panel, is added with its own params.
        ArrayList<UniformParam> paramList = mEffectInfo != null && mEffectInfo.getFilterId() == mEffectFilterInfo.getCoreFilterId()
                ? mEffectInfo.getUniformParamList() : copyParamList(mEffectFilterInfo);
        mEffectInfo = new EffectInfo(mEffectFilterInfo.getCoreFilterId());
        mEffectInfo.setUniformParamList(paramList);
        if (getString(R.string.effcet_time).equals(mEffectFilterInfo.getType())) {
            addTimeEffect();
            return true;
        }
        int registered = EffectManager.getInstance().getRegistered(mEffectFilterInfo.getFile());
        if (registered != 0) {
            float startTime = Utils.ms2s(mListener.getCurrentPosition());
            float videoDuration = Utils.ms2s(mListener.getDuration() - mListener.getParamHandler().getThemeLast());
            float endTime = videoDuration - 0.2F;
            startTime = Math.min(startTime, endTime);
            float eTime = startTime + mEffectFilterInfo.getDuration();
            if (Math.abs(startTime - eTime) < 0.0001F) {
                eTime += Utils.ms2s(3000);
            }
            if ("定格".equals(mEffectFilterInfo.getType())) {
                mListener.onEffect(null, mPath, Utils.s2ms(startTime));
            } else {
                eTime = Math.min(eTime, videoDuration);
            }
            mEffectInfo.setTimelineRange(startTime, eTime);
            mEffectInfo.setDuration(mEffectFilterInfo.getDuration());
            EffectsTag effectsTag = new EffectsTag(mEffectFilterInfo.getFile(), mEffectFilterInfo.getName(), mEffectFilterInfo.getType(), Utils.getId());
            effectsTag.setCategory(mCheckID);
            effectsTag.setResourceId(mEffectFilterInfo.getResourceId());
            effectsTag.setDataId(mEffectFilterInfo.getId());
            effectsTag.setDuration(Utils.s2ms(mEffectFilterInfo.getDuration()));
            mEffectInfo.setTag(effectsTag);
            // A fresh session adds the effect with true, while one that was already added, as in
            // edit mode, sends an update instead.
            if (!isAdd) {
                mListener.getParamHandler().addEffect(mEffectInfo, true);
            } else {
                mListener.getParamHandler().upDateEffect(mEffectInfo, false);
            }
            mListener.updateName(mEffectInfo.getFilterId(), mEffectFilterInfo.getName());
        } else {
            onToast(getString(R.string.dialog_download_ing));
        }
        return false;
    }

    /**
     * A copy of the package's params, so each effect starts from the package's values and
     * keeps its own.
     */
    static ArrayList<UniformParam> copyParamList(EffectFilterInfo info) {
        ArrayList<UniformParam> paramList = new ArrayList<>();
        for (UniformParam param : info.getParamList()) {
            paramList.add(param.copy());
        }
        return paramList;
    }

    /**
     * Fills in a time effect. The name picks SLOW or REPEAT by matching the string resources, and
     * anything else stays NONE. The range runs from the playhead to 5000 later, capped at the
     * usable end: a position of 8000 with a usable length of 10000 ends at 10000, not 13000. Both
     * values are converted with ms2s.
     */
    private void addTimeEffect() {
        EffectsTag effectsTag = new EffectsTag();
        EffectType effectType = EffectType.NONE;
        effectsTag.setName(getString(R.string.effcet_time));
        if (mEffectFilterInfo.getName().equals(getString(R.string.effect_time_slow))) {
            effectsTag.setName(getString(R.string.effect_time_slow));
            effectType = EffectType.SLOW;
        } else if (mEffectFilterInfo.getName().equals(getString(R.string.effect_time_repeat))) {
            effectsTag.setName(getString(R.string.effect_time_repeat));
            effectType = EffectType.REPEAT;
        }
        int currentPosition = mListener.getCurrentPosition();
        int duration = mListener.getDuration() - mListener.getParamHandler().getThemeLast();

        int lastTime = Math.min(currentPosition + 5000, duration);
        effectsTag.setEffectType("时间");
        effectsTag.setCategory(mCheckID);
        effectsTag.setResourceId(mEffectFilterInfo.getResourceId());
        effectsTag.setDataId(mEffectFilterInfo.getId());
        mEffectInfo.setTag(effectsTag);
        mEffectInfo.setEffectType(effectType);
        mEffectInfo.setTimelineRange(Utils.ms2s(currentPosition), Utils.ms2s(lastTime));
    }

    private void changeFragment(BaseFragment fragment) {
        if (fragment == null)
            return;

        // commitAllowingStateLoss lets the panel be shown even after the host state has been
        // saved, where a plain commit would throw.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss();
        mFlFragment.setVisibility(View.VISIBLE);
    }

    private void hideFragment() {
        mFlFragment.setVisibility(View.GONE);
    }

    /**
     * Must be called before the pages restore their selection for the effect to be edited. It also
     * marks the effect as already added, so later adds and updates pass false.
     */
    public void setEffectInfo(EffectInfo effectInfo) {
        mEffectInfo = effectInfo;
        mEdit = true;
        isAdd = true;
    }

    @Override
    public int onBackPressed() {
        if (mFlFragment.getVisibility() == View.VISIBLE) {
            hideFragment();
            return -1;
        } else if (mEffectFilterInfo == null || isPad) {
            mListener.onSure(false);
        } else if (mEdit) {
            if (mIsReplace) {
                // When the filter is still the one found at restore time, onDeleteStep runs before
                // the re-add.
                if (mEffectInfo.getFilterId() == mId) {
                    mListener.getParamHandler().onDeleteStep();
                }
                EffectsTag effectsTag = (EffectsTag) mEffectInfo.getTag();
                if (effectsTag == null) {
                    effectsTag = new EffectsTag(mEffectFilterInfo.getFile(),
                            mEffectFilterInfo.getName(), mEffectFilterInfo.getType(), Utils.getId());
                }
                // The tag is overwritten from the picked package, so it names the new effect and
                // its category instead of the replaced one.
                effectsTag.setEffectType(mEffectFilterInfo.getType());
                effectsTag.setName(mEffectFilterInfo.getName());
                effectsTag.setUrl(mEffectFilterInfo.getUrl());
                effectsTag.setCategory(mEffectFilterInfo.getCategory());
                effectsTag.setResourceId(mEffectFilterInfo.getResourceId());
                effectsTag.setDataId(mEffectFilterInfo.getId());
                mEffectInfo.setTag(effectsTag);
                mListener.getParamHandler().addEffect(mEffectInfo, false);
            }

            mListener.onSure(true);
        } else {
            float startTime = Utils.ms2s(mListener.getCurrentPosition());

            float duration = Utils.ms2s(mListener.getDuration() - mListener.getParamHandler().getThemeLast());
            // The add is refused when less than 0.2 remains after the playhead; with a usable
            // length of 10 and a playhead at 9.9 it fails with a toast.
            if ((duration - startTime) < 0.2f) {
                onToast(getString(R.string.add_failed));
                mListener.onSure(false);
                return -1;
            }

            if (isPad) {
                mListener.onSure(true);
            } else {
                boolean added = addEffect();
                mListener.onSure(added);
            }
            // On phone, the tag of the added effect is selected in the host by its id.
            if (mEffectInfo != null) {
                EffectsTag effectsTag = (EffectsTag) mEffectInfo.getTag();
                if (effectsTag != null && !isPad) {
                    mListener.onSelectData(effectsTag.getNId());
                }
            }
        }
        if (mEffectInfo != null) {
            mListener.onSeekTo((int) (mEffectInfo.getStartTime() * 1000), true);
        }
        mEffectInfo = null;
        mEffectFilterInfo = null;
        mEdit = false;
        isAdd = false;
        return -1;
    }

    /**
     * Applies the same edit-mode commit as onBackPressed without seeking or resetting state; it
     * does nothing unless an edited effect was replaced by a new pick.
     */
    public void onSave() {
        if (mEdit && mIsReplace) {
            if (mEffectInfo.getFilterId() == mId) {
                mListener.getParamHandler().onDeleteStep();
            }
            EffectsTag effectsTag = (EffectsTag) mEffectInfo.getTag();
            if (effectsTag == null) {
                effectsTag = new EffectsTag(mEffectFilterInfo.getFile(),
                        mEffectFilterInfo.getName(), mEffectFilterInfo.getType(), Utils.getId());
            }
            effectsTag.setEffectType(mEffectFilterInfo.getType());
            effectsTag.setName(mEffectFilterInfo.getName());
            effectsTag.setUrl(mEffectFilterInfo.getUrl());
            effectsTag.setCategory(mEffectFilterInfo.getCategory());
            effectsTag.setResourceId(mEffectFilterInfo.getResourceId());
            effectsTag.setDataId(mEffectFilterInfo.getId());
            mEffectInfo.setTag(effectsTag);

            mListener.getParamHandler().addEffect(mEffectInfo, false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mPageAdapter != null) {
                // Posted to the pager's message queue, so the selection is restored after the show
                // transition rather than during it; nothing runs before the pages exist.
                mViewPager.post(() -> restoreSelect());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mModel != null) {
            // Releases the category model when the fragment is destroyed; it is null when the URLs
            // were missing.
            mModel.recycle();
        }
    }
}
