/*
 * Lets the user pick subtitle animations from categories loaded by a SortModel, adjust their
 * timing and colour, and pushes each change to the host through AnimListener.previewAnim. Control
 * flows from onCreateView to initView, which wires the duration bars and colour picker, and then
 * to init. init loads the categories; onSort tags them as types 1, 2 and 3, and initPager builds
 * one ViewPager2 page per category. Page data arrival triggers restoreSelect, and item taps go
 * through onSelectedAnim or the paint path into setAnim and showTime. The three AnimInfo slots
 * (in, out, group) are shared state that setInfo fills from the current caption before or after
 * the view exists. The host must supply the listener, because bar touches and selections call it
 * without a null check.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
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
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.listener.paint.PaintCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AnimMergeHelper;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.caption.CaptionExtObject;

import java.util.ArrayList;
import java.util.Objects;

public class SubtitleAnimFragment extends BaseFragment implements ChangePaintListener {

    /**
     * Bundle keys written by newInstance and read back in onAttach, so both URLs survive fragment
     * re-creation through the arguments.
     */
    private static final String TYPE_URL = "type_url";
    private static final String DATA_URL = "data_url";

    private String mTypeUrl, mDataUrl;
    private final ArrayList<ISortApi> mISortApiList = new ArrayList<>();
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private RecyclerView mRvSort;
    private SortAdapter mSortAdapter;
    private EditDataPageAdapter mPageAdapter;
    private int mCurFragmentItem = 0;
    private int mTypeAnim;//选中的类型操作，1是 in，2是out,3是group
    private int mCheckPosition;//记录选中的下标
    /**
     * Index of the chosen item inside the current page. Position 0 is handled as the "no
     * animation" entry: selecting it clears the matching slot instead of storing an animation.
     */
    private DoubleHeadedDragBar mBarTime;
    //动画所支持的最大的时间长度
    private float MAX_DURATION = 10;
    private final float MIN_DURATION = 0.1f;
    private ExtSeekBar2 mBarCycleDuration;
    private FrameLayout mFlColor;
    private HorizontalScrollView mHsvColor;
    private ColorDragView mColorView;

    private SortModel mAnimSortModel;
    private CustomLoadingView mLoadingView;

    private String mCurrentID;

    /**
     * Currently applied animations. In or out may be set together, but selecting a group animation
     * clears both, and selecting in or out clears group.
     */
    private AnimInfo mInAnimInfo, mOutAnimInfo, mGroupAnimInfo;
    private AnimListener mAnimListener;
    /**
     * Animations registered in this session. getAnimInfo looks them up by code so a reselected
     * item reuses its registered entry.
     */
    private final ArrayList<AnimInfo> mAnimInfoList = new ArrayList<>();
    private static final float CYCLE_DURATION = 5;//循环时间默认5

    /**
     * Upper bound in seconds of the cycle-duration seek bar. setInfo caps it at CYCLE_DURATION, or
     * at the caption length if that is shorter.
     */
    private float mMaxDuration = CYCLE_DURATION;//循环动画的时间

    private int mKokColor = 0xff0000ff;//默认值

    /**
     * Passed to the page adapter through CategoryConfig in initPager, so it must be set before the
     * categories finish loading to take effect.
     */
    private ArrayList<String> mHideNameList;
    private PaintCallback mPaintCallback;

    /**
     * Callbacks the host must provide. getEditor is never called in this class; getData is only
     * read by setProportion to scale the cycle bar.
     */
    public interface AnimListener {
        VirtualVideoView getEditor();

        Object getData();

        void onVideoPause();

        //预览动画
        void previewAnim(int animType, AnimInfo inAnim, AnimInfo outAnim, AnimInfo groupAnim);

        void changKokColor(int color);
    }

    /**
     * Standard factory: stores both URLs in the arguments rather than in fields, so a fragment
     * restored by the system still finds them in onAttach.
     */
    public static SubtitleAnimFragment newInstance(String typeUrl, String dataUrl) {
        SubtitleAnimFragment fragment = new SubtitleAnimFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_URL, typeUrl);
        args.putString(DATA_URL, dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the URLs here, before onCreateView, because init checks them right after the views are
     * bound.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mTypeUrl = getArguments().getString(TYPE_URL);
            mDataUrl = getArguments().getString(DATA_URL);
        }
    }

    private int mCount = 1;
    private boolean mOrientation = true;
    /**
     * Tablet layout uses a vertical grid of 4 columns per page; phones use a single horizontal
     * row. mCount and mOrientation are later copied into CategoryConfig by initPager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_subtitle_anim, container, false);
            mOrientation = false;
            mCount = 4;
        } else {
            mCount = 1;
            mOrientation = true;
            mRoot = inflater.inflate(R.layout.fragment_edit_subtitle_anim, container, false);
        }

        initView();
        init();
        return mRoot;
    }

    private void init() {
        mSortAdapter = new SortAdapter(Glide.with(this));
        mSortAdapter.setIsSub(true);
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRvSort.setAdapter(mSortAdapter);
        // Tab tap: moves the pager only when it is on another page, to avoid a redundant animated
        // scroll. lastItem is captured first because setChecked needs the old and new indices
        // before mCurFragmentItem is overwritten.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, data) -> {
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
            showTime();
        });
        // Without both URLs nothing can be loaded, so an error is shown and SortModel is never
        // created. reloadLoading then returns false, since mAnimSortModel stays null.
        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
            return;
        }


        mAnimSortModel = new SortModel(getContext(), mTypeUrl, mDataUrl, "ani_subtitle", new SortModel.SortCallBack() {
            @Override
            public void onFailed(String error) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.loadError(error);
            }

            @Override
            public void onSort(ArrayList<ISortApi> sort) {
                mISortApiList.clear();
                mISortApiList.addAll(sort);
                for (ISortApi sortApi : mISortApiList) {
                    if ("in".equals(sortApi.getName())) {
                        sortApi.setName(getString(R.string.edit_menu_anim_in));
                        sortApi.setType(String.valueOf(1));
                    } else if ("out".equals(sortApi.getName())) {
                        sortApi.setName(getString(R.string.edit_menu_anim_out));
                        sortApi.setType(String.valueOf(2));
                    } else if ("repeat".equals(sortApi.getName())) {
                        sortApi.setName(getString(R.string.edit_menu_anim_repeat));
                        sortApi.setType(String.valueOf(3));
                    }
                }
                mSortAdapter.addAll(mISortApiList, 0);

                // The adapter is filled before this check, but initPager runs only for a non-empty
                // list, which also keeps setOffscreenPageLimit above zero.
                int size = mISortApiList.size();
                if (size <= 0) {
                    onFailed(getString(R.string.data_null));
                    return;
                }
                initPager();
            }
        });
        mAnimSortModel.getApiSort();

    }

    /**
     * Binds the views and restores the bars from any slots setInfo filled earlier. A missing or
     * Kok in/out animation hides that handle, because Kok animations are timed by cycle duration
     * instead.
     */
    private void initView() {
        Context context = getContext();
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        if (context != null) {
            mLoadingView.setBackground(ContextCompat.getColor(context, R.color.fragment_bg));
        }
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (mAnimSortModel != null) {
                    mAnimSortModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });

        mRvSort = (RecyclerView) $(R.id.rv_sort);
        mViewPager = (ViewPager2) $(R.id.viewpager);
        mBarTime = (DoubleHeadedDragBar) $(R.id.bar_time);
        mBarTime.setPoint(BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_right), 20);
        mBarTime.setMinValue(MIN_DURATION);
        mBarTime.setMaxValue(MAX_DURATION);

        if (mInAnimInfo == null || mInAnimInfo.isKok()) {
            mBarTime.setIsDrawLeft(false);
        } else {
            mBarTime.setLeftProgress(mInAnimInfo.getAnimDuration());
        }
        if (mOutAnimInfo == null || mOutAnimInfo.isKok()) {
            mBarTime.setIsDrawRight(false);
        } else {
            mBarTime.setRightProgress(mOutAnimInfo.getAnimDuration());
        }
        // Pauses playback when a handle is touched, and on release previews only the side that was
        // dragged.
        mBarTime.addDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // Remember which handle moved last and whether its animation is Kok, so onUp can
            // choose the preview type without rechecking the slots.
            boolean left = false;//true left ,false right
            boolean isKok = false;

            @Override
            public void onDown() {
                mAnimListener.onVideoPause();
            }

            @Override
            public void onUp() {
                // A Kok animation is previewed as type 3 whichever side was dragged; otherwise the
                // left handle gives 1 and the right gives 2.
                setAnim(isKok ? 3 : (left ? 1 : 2));
            }

            @Override
            public void onLeft(float value) {
                left = true;
                isKok = false;
                if (mInAnimInfo != null) {
                    isKok = mInAnimInfo.isKok();
                    // For a Kok animation the handle value becomes the cycle duration, and the
                    // animation duration is pinned to MAX_DURATION so the effect spans the bar's
                    // whole range.
                    if (isKok) {
                        mInAnimInfo.setCycleDuration(value);
                        mInAnimInfo.setAnimDuration(MAX_DURATION);
                    } else {
                        mInAnimInfo.setAnimDuration(value);
                    }
                }
            }

            @Override
            public void onRight(float value) {
                left = false;
                isKok = false;
                if (mOutAnimInfo != null) {
                    isKok = mOutAnimInfo.isKok();
                    if (isKok) {
                        mOutAnimInfo.setCycleDuration(value);
                        mOutAnimInfo.setAnimDuration(MAX_DURATION);
                    } else {
                        mOutAnimInfo.setAnimDuration(value);
                    }
                }
            }
        });

        mBarCycleDuration = (ExtSeekBar2) $(R.id.bar_cycle_duration);
        if (mGroupAnimInfo != null) {
            // Converts seconds to bar progress. For example, a 2 s cycle with mMaxDuration 5 and a
            // bar max of 100 gives 2 / 5 × 100 = 40.
            int progress = (int) (mGroupAnimInfo.getCycleDuration() / mMaxDuration * mBarCycleDuration.getMax());
            mBarCycleDuration.setProgress(progress);
        } else {//默认状态
            // With no group animation the bar starts at the 1 s position, which is 20 when the max
            // is 100 and mMaxDuration is 5.
            mBarCycleDuration.setProgress((int) (1.0f / mMaxDuration * mBarCycleDuration.getMax()));

        }
        mBarCycleDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Inverse of the progress mapping: progress 40 of 100 with mMaxDuration 5
                    // gives 2.0 s. Progress 0 would give 0, so it is raised to 0.01 to keep the
                    // cycle positive.
                    float duration = progress * 1.0f / mBarCycleDuration.getMax() * mMaxDuration;
                    if (duration <= 0) {
                        duration = 0.01f;
                    }
                    // Page 0 and page 1 only take the value when their slot holds a Kok animation;
                    // page 2 takes it for any group animation. Values change live while dragging,
                    // and the preview waits for onStopTrackingTouch.
                    if (mCurFragmentItem == 0) {
                        if (mInAnimInfo != null && mInAnimInfo.isKok()) {
                            //进场动画
                            mInAnimInfo.setCycleDuration(duration);
                        }
                    } else if (mCurFragmentItem == 1) {
                        if (mOutAnimInfo != null && mOutAnimInfo.isKok()) {
                            //出场动画
                            mOutAnimInfo.setCycleDuration(duration);
                        }
                    } else if (mCurFragmentItem == 2) {
                        if (mGroupAnimInfo != null) {
                            //组合动画
                            mGroupAnimInfo.setCycleDuration(duration);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Previews once per drag rather than on every progress step. The same conditions as in
            // onProgressChanged decide whether anything changed.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mCurFragmentItem == 0) {
                    if (mInAnimInfo != null && mInAnimInfo.isKok()) {
                        //进场动画
                        setAnim(3);

                    }
                } else if (mCurFragmentItem == 1) {
                    if (mOutAnimInfo != null && mOutAnimInfo.isKok()) {
                        //出场动画
                        setAnim(3);
                    }
                } else if (mCurFragmentItem == 2) {
                    if (mGroupAnimInfo != null) {
                        //组合动画
                        setAnim(3);
                    }
                }
            }
        });
        mFlColor = (FrameLayout) $(R.id.fl_color);
        mHsvColor = (HorizontalScrollView) $(R.id.hsv_color);

        mColorView = (ColorDragView) $(R.id.color);

        // Each user or programmatic colour change is stored and forwarded, so the host always
        // receives the latest Kok colour.
        mColorView.setColorChangedListener((color, isFromUser) -> {
            mKokColor = color;
            if (null != mAnimListener) {
                mAnimListener.changKokColor(mKokColor);
            }
        });
        // Selects the stored colour in the picker and scrolls the strip by the offset it returns,
        // so the chosen swatch is visible.
        int offX = mColorView.setSelectColor(mKokColor);
        mHsvColor.smoothScrollTo(offX, 0);
    }

    /**
     * Tells the cycle bar how many percent one second is worth for the bound item. A 4000 ms
     * caption gives 100 / 4 = 25. Other data types leave the proportion unchanged.
     */
    private void setProportion() {


        if (mAnimListener.getData() != null) {
            if (mAnimListener.getData() instanceof WordInfoExt) {
                mBarCycleDuration.setProportion(100 / (((WordInfoExt) mAnimListener.getData()).getDuration() / 1000f));
            } else if (mAnimListener.getData() instanceof StickerInfo) {
                mBarCycleDuration.setProportion(100 / (((StickerInfo) mAnimListener.getData()).getDuration() / 1000f));
            } else if (mAnimListener.getData() instanceof CaptionExtObject) {
                CaptionExtObject item = (CaptionExtObject) mAnimListener.getData();
                mBarCycleDuration.setProportion(100 / ((item.getEndTimeline() - item.getStartTimeline()) / 1000f));
            }
        }
    }

    /**
     * Returns the slot for the current type: 1 for in, 2 for out, 3 for group. Any other value
     * yields null.
     */
    private AnimInfo getTarget() {
        if (mTypeAnim == 1) {
            return mInAnimInfo;
        } else if (mTypeAnim == 2) {
            return mOutAnimInfo;
        } else if (mTypeAnim == 3) {
            return mGroupAnimInfo;
        }
        return null;
    }

    /**
     * Hides the tab strip when there is one category or none. Any earlier adapter is recycled
     * before being replaced.
     */
    private void initPager() {
        mRvSort.setVisibility(mISortApiList.size() <= 1 ? View.GONE : View.VISIBLE);
        if (mPageAdapter != null) {
            mPageAdapter.recycler();
        }
        CategoryConfig categoryConfig = new CategoryConfig();
        categoryConfig.type = "ani_subtitle";
        categoryConfig.dataUrl = this.mDataUrl;
        categoryConfig.isHorizontal = this.mOrientation;
        categoryConfig.spanCount = this.mCount;
        categoryConfig.hideNameList = mHideNameList;
        mPageAdapter = new EditDataPageAdapter(this, mISortApiList, categoryConfig, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int fragmentItem, Object data, ISortApi sort) {
                // A second tap on the already checked item of a paint-mode animation opens paint
                // editing instead of reselecting. The applied animation is preferred so that its
                // edits are kept, and the raw item is used otherwise.
                if (mCheckPosition == fragmentItem && Objects.equals(mCurrentID, sort.getId())) {
                    //和上次点击的动画一样,则调用编辑
                    AnimInfo info = (AnimInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
                    if (info.isPaintMode()) {//是mode动画，则支持编辑
                        if (mPaintCallback != null) {
                            AnimInfo target = getTarget();
                            mPaintCallback.changePaint(target != null ? target : info);
                        }
                        return;
                    }
                }

                // State must be updated before onSelectedAnim, which reads mCurrentID, mTypeAnim
                // and mCheckPosition to resolve the item and the target slot.
                mPageAdapter.setPosition(sort.getId(), fragmentItem);
                mCurrentID = sort.getId();
                mTypeAnim = Integer.parseInt(sort.getType());
                mCheckPosition = fragmentItem;
                onSelectedAnim();
            }

            @Override
            public void onData(int fragmentItem, ArrayList objects) {
                // Only data for the visible page hides the loading view and restores the
                // selection. Pages preloaded off screen are ignored here.
                if (fragmentItem == mCurFragmentItem) {
                    mLoadingView.setVisibility(View.GONE);
                    mCurrentID = mISortApiList.get(fragmentItem).getId();
                    restoreSelect();
                }
            }
        });
        mCurFragmentItem = 0;
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);
        // Keeps every category page alive so switching tabs does not reload data or lose each
        // page's check state.
        mViewPager.setOffscreenPageLimit(mISortApiList.size());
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
                // Syncs the tab strip with a swiped page, then checks the item matching that
                // category's applied animation, or position 0 when the slot is empty.
                mCurFragmentItem = position;
                mCurrentID = mISortApiList.get(position).getId();
                mSortAdapter.setCurrent(mCurrentID);
                mRvSort.scrollToPosition(position);

                // The type of the category the sort adapter now reports decides which slot is
                // looked up.
                ISortApi item = mSortAdapter.getItem();
                if (item != null) {
                    int type = Integer.parseInt(item.getType());
                    AnimInfo targetInfo = null;
                    if (type == 1) {//进场动画
                        targetInfo = mInAnimInfo;
                    } else if (type == 2) {//出场动画
                        targetInfo = mOutAnimInfo;
                    } else if (type == 3) {
                        targetInfo = mGroupAnimInfo;
                    }

                    if (targetInfo != null) {
                        mCheckPosition = mPageAdapter.getPosition(mCurFragmentItem, targetInfo.getResourceId());
                        mPageAdapter.setPosition(mCurFragmentItem, targetInfo.getResourceId());
                    } else {
                        mPageAdapter.setPosition(mCurrentID, 0);
                    }
                }
                showTime();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * 选中动画
     */
    private void onSelectedAnim() {
        // Ignored unless isRunning is set.
        if (!isRunning)
            return;
        mSortAdapter.setCurrent(mCurrentID);
        AnimInfo data = (AnimInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        if (data == null) return;
        // Items other than position 0 that are not downloaded start a download instead of being
        // applied. Nothing is previewed until a later selection finds them ready.
        if (mCheckPosition != 0 && !data.isDownloaded()) {
            mPageAdapter.onDown(mCurFragmentItem, mCheckPosition);
        } else {
            AnimInfo animInfo = getAnimInfo(data);
            animInfo.setAnimType(mTypeAnim);
            // An animId of -1 means the animation is not yet registered. If registration fails,
            // the selection is dropped; if it succeeds, the list is refreshed so the item reflects
            // its new state.
            if (mCheckPosition != 0 && animInfo.getAnimId() == -1) {
                //需要注册
                if (!registered(animInfo)) {
                    return;
                }
                mPageAdapter.notifyDataSetChanged();
            }

            // The handle value is reused as the new duration, but a value at or below MIN_DURATION
            // (0.1 s), such as a hidden handle, falls back to 1 s. Kok animations store it as the
            // cycle duration.
            if (mTypeAnim == 1) {
                float duration = mBarTime.getLeftProgress() <= MIN_DURATION ? 1 : mBarTime.getLeftProgress();
                if (animInfo.isKok()) {
                    animInfo.setCycleDuration(duration);
                } else {
                    animInfo.setAnimDuration(duration);
                }
                // Position 0 empties the slot, so choosing "none" removes the in animation and the
                // preview no longer includes it.
                mInAnimInfo = mCheckPosition == 0 ? null : animInfo;
                mGroupAnimInfo = null;
            } else if (mTypeAnim == 2) {
                float duration = mBarTime.getRightProgress() <= MIN_DURATION ? 1 : mBarTime.getRightProgress();
                if (animInfo.isKok()) {
                    animInfo.setCycleDuration(duration);
                } else {
                    animInfo.setAnimDuration(duration);
                }
                mOutAnimInfo = mCheckPosition == 0 ? null : animInfo;
                mGroupAnimInfo = null;
            } else if (mTypeAnim == 3) {
                mInAnimInfo = null;
                mOutAnimInfo = null;
                mGroupAnimInfo = mCheckPosition == 0 ? null : animInfo;
            }

            // Kok animations always preview as type 3 and resend the colour, so the host applies
            // the current Kok colour along with them.
            if (animInfo.isKok()) {
                this.setAnim(3);
                mAnimListener.changKokColor(mKokColor);
            } else {
                this.setAnim(mTypeAnim);
            }
        }
    }

    /**
     * Paint-edit result: applies the same slot and duration rules as onSelectedAnim, but to a copy
     * of the selected item carrying the edited paint. A null paint clears any custom paint.
     */
    @Override
    public void onPaint(AnimPaint paint) {
        AnimInfo data = (AnimInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        if (data == null) return;
        AnimInfo animInfo = data.copy();
        animInfo.setAnimType(mTypeAnim);
        if (paint != null) {
            // The paint is merged into a new AnimInfo that must be registered before use. On
            // failure the error is logged and the slots stay unchanged.
            AnimInfo info = AnimMergeHelper.merge(getContext(), paint, animInfo, 100);
            if (!registered(info)) {
                Log.e(TAG, "changePaint: registered:" + info);
                return;
            }
            animInfo.setCustomPaint(info);
        } else {
            animInfo.setCustomPaint(null);
        }

        if (mTypeAnim == 1) {
            float duration = mBarTime.getLeftProgress() <= MIN_DURATION ? 1 : mBarTime.getLeftProgress();
            if (animInfo.isKok()) {
                animInfo.setCycleDuration(duration);
            } else {
                animInfo.setAnimDuration(duration);
            }
            mInAnimInfo = mCheckPosition == 0 ? null : animInfo;
            mGroupAnimInfo = null;
        } else if (mTypeAnim == 2) {
            float duration = mBarTime.getRightProgress() <= MIN_DURATION ? 1 : mBarTime.getRightProgress();
            if (animInfo.isKok()) {
                animInfo.setCycleDuration(duration);
            } else {
                animInfo.setAnimDuration(duration);
            }
            mOutAnimInfo = mCheckPosition == 0 ? null : animInfo;
            mGroupAnimInfo = null;
        } else if (mTypeAnim == 3) {
            mInAnimInfo = null;
            mOutAnimInfo = null;
            mGroupAnimInfo = mCheckPosition == 0 ? null : animInfo;
        }

        if (animInfo.isKok()) {
            this.setAnim(3);
            mAnimListener.changKokColor(mKokColor);
        } else {
            this.setAnim(mTypeAnim);
        }
    }

    //1是 in，2是out,3是group
    private void setAnim(int animType) {
        // Every preview sends all three slots with the type that triggered it, then refreshes the
        // bars to match the new state.
        mAnimListener.previewAnim(animType, mInAnimInfo, mOutAnimInfo, mGroupAnimInfo);
        showTime();
    }

    /**
     * 获取合并后的动画信息
     */
    private AnimInfo getAnimInfo(AnimInfo info) {
        // Matches on code and returns the first hit's copy, so later edits to the returned object
        // use that entry's data. Unmatched items are returned as given.
        for (AnimInfo inf : mAnimInfoList) {
            if (inf.getCode() == info.getCode()) {
                return inf.copy();
            }
        }
        return info;
    }

    /**
     * 设置动画信息
     */
    private void setAnimInfo(AnimInfo info) {
        // Null is ignored, and duplicates are not checked; getAnimInfo always takes the first
        // entry with a matching code.
        if (info == null) return;
        mAnimInfoList.add(info);
    }

    //true is registered
    private boolean registered(AnimInfo animInfo) {
        // Only animations that register successfully are cached for reuse by getAnimInfo.
        boolean registered = TemplateUtils.registeredAnim(animInfo);
        if (registered) {
            setAnimInfo(animInfo);
        }
        return registered;
    }

    /**
     * Does nothing before initView has run. A Kok animation shows its cycle duration on the
     * handle, and others show their animation duration.
     */
    private void showTime() {
        if (mBarTime == null) {
            return;
        }
        if (mInAnimInfo != null) {
            mBarTime.setLeftProgress(mInAnimInfo.isKok() ? mInAnimInfo.getCycleDuration() : mInAnimInfo.getAnimDuration());
        } else {
            mBarTime.setIsDrawLeft(false);
        }

        if (mOutAnimInfo != null) {
            mBarTime.setRightProgress(mOutAnimInfo.isKok() ? mOutAnimInfo.getCycleDuration() : mOutAnimInfo.getAnimDuration());
        } else {
            mBarTime.setIsDrawRight(false);
        }

        // On the in and out pages the double bar stays visible while either slot is set, since it
        // edits both sides. The colour picker appears only when the page's own animation is Kok.
        if (mCurFragmentItem == 0) {//进场动画
            mBarCycleDuration.setVisibility(View.GONE);
            mFlColor.setVisibility(View.GONE);
            if (mInAnimInfo == null) {
                mBarTime.setVisibility(mOutAnimInfo == null ? View.GONE : View.VISIBLE);
            } else {
                mBarTime.setVisibility(View.VISIBLE);

                if (mInAnimInfo.isKok()) {
                    mFlColor.setVisibility(View.VISIBLE);
                }
            }
        } else if (mCurFragmentItem == 1) {//出场动画
            mBarCycleDuration.setVisibility(View.GONE);
            mFlColor.setVisibility(View.GONE);
            if (mOutAnimInfo == null) {
                mBarTime.setVisibility(mInAnimInfo == null ? View.GONE : View.VISIBLE);
            } else {
                mBarTime.setVisibility(View.VISIBLE);
                if (mOutAnimInfo.isKok()) {
                    mFlColor.setVisibility(View.VISIBLE);
                }
            }
        } else if (mCurFragmentItem == 2) {//组合动画
            mBarTime.setVisibility(View.GONE);
            mFlColor.setVisibility(View.GONE);
            if (mGroupAnimInfo == null) {
                mBarCycleDuration.setVisibility(View.GONE);
            } else {
                if (mGroupAnimInfo.isKok()) {
                    mFlColor.setVisibility(View.VISIBLE);
                }

                mBarCycleDuration.setVisibility(View.VISIBLE);
                // A cycle of 0.0001 s or less is shown as 1 s. With mMaxDuration 5 and bar max 100
                // that is progress 20.
                float cycleDuration = mGroupAnimInfo.getCycleDuration() <= 0.0001f ? 1 : mGroupAnimInfo.getCycleDuration();
                int progress = (int) (cycleDuration / mMaxDuration * mBarCycleDuration.getMax());
                mBarCycleDuration.setProgress(progress);

                setProportion();
            }
        }
    }

    /**
     * 恢复选择
     */
    private void restoreSelect() {
        // Can run before the categories load, from onHiddenChanged, so it waits for the page
        // adapter.
        if (mPageAdapter == null) {
            return;
        }

        // Picks the animation to highlight in order in, then out, then group. With none set, the
        // first tab and its position 0 ("none") are checked.
        AnimInfo target = mInAnimInfo != null ? mInAnimInfo : mOutAnimInfo;
        if (target == null) {
            target = mGroupAnimInfo;
        }
        if (target == null) {//默认选择
            mSortAdapter.setLastCheck(0);
            mRvSort.scrollToPosition(0);

            mViewPager.setCurrentItem(0, true);
            mPageAdapter.setChecked(mCurFragmentItem, 0);

            mCurrentID = mSortAdapter.getCurrent();
            mPageAdapter.setPosition(mCurrentID, 0);
            mPageAdapter.scrollToPosition(0, 0);
            mTypeAnim = 1;
            mCurFragmentItem = 0;
            mCheckPosition = 0;
        } else {
            // The slot's animation type selects the tab index: type 1 maps to 0, 2 to 1 and 3 to
            // 2. A negative checked index falls back to 0.
            mTypeAnim = target.getAnimType();

            if (mTypeAnim == 1) {
                mSortAdapter.setLastCheck(0);
            } else if (mTypeAnim == 2) {
                mSortAdapter.setLastCheck(1);
            } else if (mTypeAnim == 3) {
                mSortAdapter.setLastCheck(2);
            }

            mCurFragmentItem = mSortAdapter.getChecked();
            if (mCurFragmentItem < 0) {
                mCurFragmentItem = 0;
            }
            mPageAdapter.setChecked(mCurFragmentItem, mSortAdapter.getChecked());
            mRvSort.scrollToPosition(mCurFragmentItem);

            mViewPager.setCurrentItem(mCurFragmentItem, false);
            // Re-checks the item by resource id and pushes its id, Kok, paint-mode and write-mode
            // flags back to the page, so it shows the applied state.
            mCheckPosition = mPageAdapter.getPosition(mCurFragmentItem, target.getResourceId());
            mPageAdapter.setPosition(mCurFragmentItem, target.getResourceId());
            mPageAdapter.updateAnim(mCurFragmentItem, target.getResourceId(), target.getAnimId(), target.isKok(), target.isPaintMode(), target.getWriteMode());
        }

        // Re-syncs the colour strip, since setInfo may have changed mKokColor while the fragment
        // was hidden.
        if (mFlColor != null) {
            int offX = mColorView.setSelectColor(mKokColor);
            mHsvColor.smoothScrollTo(offX, 0);
        }
        showTime();
    }

    /**
     * 设置最大值
     */
    public void setInfo(WordInfoExt info) {
        // Null resets all slots, the colour and the limits to their defaults. Otherwise both
        // duration limits are derived from the caption duration.
        if (info == null) {
            mInAnimInfo = mOutAnimInfo = mGroupAnimInfo = null;
            MAX_DURATION = 3;
            mKokColor = 0xff0000ff;
            mMaxDuration = CYCLE_DURATION;
        } else {
            mInAnimInfo = info.getAnimIn();
            mOutAnimInfo = info.getAnimOut();
            mGroupAnimInfo = info.getAnimGroup();
            MAX_DURATION = Utils.ms2s(info.getDuration());
            mKokColor = info.getCaptionItem().getKtvColor();
            // The cycle bar's range is the shorter of CYCLE_DURATION (5 s) and the caption length,
            // so a cycle can never exceed the caption.
            mMaxDuration = Math.min(CYCLE_DURATION, Utils.ms2s(info.getDuration()));
        }

        // Before the view exists only fields change, and initView later reads them. Afterwards the
        // limits and bars are refreshed in place.
        if (mBarTime != null) {
            mBarTime.setMaxValue(MAX_DURATION);
            mBarTime.setMinValue(MIN_DURATION);
            showTime();
            if (mFlColor != null) {
                int offX = mColorView.setSelectColor(mKokColor);
                mHsvColor.smoothScrollTo(offX, 0);
            }
        }
    }


    /**
     * Must be set before the user can touch the bars or pick an item, because those paths call the
     * listener without checking for null.
     */
    public void setAnimListener(AnimListener animListener) {
        this.mAnimListener = animListener;
    }

    /**
     * 设置隐藏的名称
     * 名称相同隐藏
     */
    public void setHideNameList(ArrayList<String> hideNameList) {
        // Must be called before the categories load, since initPager copies it into the page
        // configuration.
        mHideNameList = hideNameList;
    }

    /**
     * Each time the fragment is shown again, the selection is restored from the slots that setInfo
     * may have replaced meanwhile.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        restoreSelect();
    }

    /**
     * Receives the callback used to open paint editing when a paint-mode item is tapped a second
     * time.
     */
    @Override
    public void setCallback(PaintCallback callback) {
        mPaintCallback = callback;
    }

    /**
     * Always returns -1. It is also called when the loading view is cancelled.
     */
    @Override
    public int onBackPressed() {
        return -1;
    }
}
