/*
 * Lets the user choose an entry, exit or repeating animation for one sticker, then previews the
 * result through the hosting Activity, which must implement VideoHandlerListener. SortModel
 * fetches the categories from the two URLs, and EditDataPageAdapter shows one pager page of
 * animation items per category, with SortAdapter as the tab strip. Tapping an item runs
 * onSelectedAnim, then apply, then setAnim: apply places the item in the in, out or group slot,
 * and setAnim writes the three slots back into the StickerInfo and asks the host to preview a
 * matching time window. setStickerInfo must give a non-null sticker before the view is created,
 * because initView reads its duration. The two drag bars edit the durations stored in the current
 * slots, and an undo step is saved once each time the fragment is shown.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.listener.paint.PaintCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AnimMergeHelper;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.ui.ExtTextView;

import java.util.ArrayList;

/**
 * 贴贴纸微动画
 */
public class StickerAnimFragment extends BaseFragment implements ChangePaintListener {
    /**
     * Bundle keys under which newInstance stores the two URLs and onAttach reads them back.
     */
    private static final String TYPE_URL = "type_url";
    private static final String DATA_URL = "data_url";

    /**
     * Full-scale loop period in seconds for the cycle bar: progress/max times 3 gives the period,
     * so half the bar means 1.5 s.
     */
    private static final float CYCLE_DURATION = 3.0f;
    private String mDataUrl, mTypeUrl;

    /**
     * Categories returned by SortModel, after onSort has replaced the names "in", "out" and
     * "repeat" with localized labels and set their types to 1, 2 and 3.
     */
    private final ArrayList<ISortApi> mISortApiList = new ArrayList<>();

    private RecyclerView mRvSort;
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private SortAdapter mSortAdapter;
    private EditDataPageAdapter mPageAdapter;
    /**
     * Index of the pager page (category) in view, kept in step by the tab click handler,
     * onPageSelected and restoreSelect.
     */
    private int mCurFragmentItem = 0;
    /**
     * Passed to EditDataPageAdapter; it is 4 with the pad layout and 1 otherwise.
     */
    private int mCount;

    private ExtTextView mTvTime;
    private DoubleHeadedDragBar mBarTime;
    private ExtSeekBar2 mBarCycleDuration;

    private VideoHandlerListener mListener;

    private StickerInfo mStickerInfo;

    /**
     * Upper bound, in seconds, of the in/out duration bar; setStickerInfo replaces it with the
     * sticker's own duration.
     */
    private float MAX_DURATION = 10f;
    /**
     * Lower bound of the duration bar; apply treats a head at or below it as unset and uses 1
     * second instead.
     */
    private final float MIN_DURATION = 0.1f;
    /**
     * Makes sure only one undo step is saved for each showing of the fragment; onHiddenChanged
     * clears it when the fragment is shown again.
     */
    private boolean mIsChange = false;

    /**
     * In and out may both be set at once; choosing a group (repeat) animation clears both of them,
     * and choosing in or out clears the group slot.
     */
    private AnimInfo mInAnimInfo;
    private AnimInfo mOutAnimInfo;
    private AnimInfo mGroupAnimInfo;

    private String mCurrentID;
    /**
     * Kind of animation being edited: 1 is in, 2 is out, 3 is repeat, taken from the tapped
     * category's type.
     */
    private int mTypeAnim;
    /**
     * Index of the checked item within the current page; index 0 is handled as "no animation", so
     * apply clears the slot for it.
     */
    private int mCheckPosition;
    private SortModel mAnimSortModel;
    /**
     * Animations that registered successfully; getAnimInfo returns a copy of the entry that has
     * the same code, so the item is not registered again.
     */
    private final ArrayList<AnimInfo> mAnimInfoList = new ArrayList<>();
    private CustomLoadingView mLoadingView;

    private PaintCallback mPaintCallback;

    /**
     * Adds to the cache without checking for duplicates; null is ignored.
     */
    private void setAnimInfo(AnimInfo info) {
        if (info == null) {
            return;
        }
        mAnimInfoList.add(info);
    }

    /**
     * Registers through TemplateUtils and caches the info only when registration succeeds; every
     * caller stops on false, so nothing is applied.
     */
    private boolean registered(AnimInfo info) {
        boolean ret = TemplateUtils.registeredAnim(info);
        if (ret) {
            setAnimInfo(info);
        }
        return ret;
    }

    //是否竖屏
    private boolean mOrientation;

    /**
     * Set in onCreateView; when it is true, onBackPressed does not ask the host to reselect the
     * sticker.
     */
    private boolean isPad = false;

    /**
     * Only way to pass the category and data URLs; onAttach reads them from the arguments.
     */
    public static StickerAnimFragment newInstance(String type_url, String data_url) {
        StickerAnimFragment fragment = new StickerAnimFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_URL, type_url);
        args.putString(DATA_URL, data_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Context must implement VideoHandlerListener, or this cast throws
        // ClassCastException; every preview, undo and selection call goes through it.
        mListener = (VideoHandlerListener) context;
        if (getArguments() != null) {
            mTypeUrl = getArguments().getString(TYPE_URL);
            mDataUrl = getArguments().getString(DATA_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The assignment inside the condition stores the pad flag and picks the layout, the
        // orientation flag and the count for the page adapter in one step.
        if (isPad = SdkEntry.getSdkService().getUIConfig().isPad()) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_sticker_anim,
                    container, false);
            mOrientation = false;
            mCount = 4;
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_sticker_anim,
                    container, false);
            mOrientation = true;
            mCount = 1;
        }

        // The confirm button runs the same path as back: confirm the edit, then clear the sticker.
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_sticker_anim);
        // initView has to run first, because init uses mRvSort and mLoadingView.
        initView();
        init();
        return mRoot;
    }

    private void init() {
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        mRvSort.setAdapter(mSortAdapter);
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, model) -> {
            mCurrentID = model;
            // The old page index is kept so setChecked can clear the check on the page that is
            // being left.
            int lastItem = mCurFragmentItem;
            if (mViewPager.getCurrentItem() != position)
                mViewPager.setCurrentItem(position, true);

            if (mPageAdapter != null) {
                mPageAdapter.setChecked(lastItem, position);
                mPageAdapter.scrollToPosition(position, 0);
            }
            mCurFragmentItem = position;
            // Tab index 2 is treated as the repeat category: the in/out bar is hidden, and the
            // cycle bar shows only when a group animation exists.
            if (position == 2) {
                mBarTime.setVisibility(View.GONE);
                mTvTime.setVisibility(View.GONE);
                if (mGroupAnimInfo == null) {
                    mBarCycleDuration.setVisibility(View.GONE);
                    mTvTime.setVisibility(View.GONE);
                } else {
                    mBarCycleDuration.setVisibility(View.VISIBLE);
                    mTvTime.setVisibility(View.VISIBLE);
                }
            } else {
                mBarCycleDuration.setVisibility(View.GONE);
                mTvTime.setVisibility(View.GONE);
                // For the in/out tabs the duration bar is shown only when at least one of the two
                // slots is set.
                if (mInAnimInfo == null && mOutAnimInfo == null) {
                    mBarTime.setVisibility(View.GONE);
                    mTvTime.setVisibility(View.GONE);
                } else {
                    mBarTime.setVisibility(View.VISIBLE);
                    mTvTime.setVisibility(View.VISIBLE);
                }
            }
        });
        // With either URL missing no SortModel is created, so reloadLoading later returns false
        // and the error stays on screen.
        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
        } else {
            mAnimSortModel = new SortModel(getContext(), mTypeUrl, mDataUrl,
                    "ani_sticker", new SortModel.SortCallBack() {
                @Override
                public void onFailed(String message) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.loadError(message);
                }

                @Override
                public void onSort(ArrayList<ISortApi> sortList) {
                    // Clearing first means a reload replaces the categories instead of adding
                    // duplicates.
                    mISortApiList.clear();
                    mISortApiList.addAll(sortList);
                    for (ISortApi model : mISortApiList) {
                        // Other names keep their own name and type; their type must still parse as
                        // an int, because onPageSelected and onItemClick call Integer.parseInt on
                        // it.
                        if ("in".equals(model.getName())) {
                            model.setName(getString(R.string.edit_menu_anim_in));
                            model.setType(String.valueOf(1));
                        } else if ("out".equals(model.getName())) {
                            model.setName(getString(R.string.edit_menu_anim_out));
                            model.setType(String.valueOf(2));
                        } else if ("repeat".equals(model.getName())) {
                            model.setName(getString(R.string.edit_menu_anim_repeat));
                            model.setType(String.valueOf(3));
                        }
                    }
                    mSortAdapter.addAll(mISortApiList, 0);
                    // An empty category list is reported through onFailed with the data-null
                    // message, and no pager is built.
                    if (mISortApiList != null && mISortApiList.size() > 0) {
                        initPager();
                    } else {
                        onFailed(getString(R.string.data_null));
                    }
                }
            });
            // Starts the fetch; the category list or the error comes back through the callback
            // above.
            mAnimSortModel.getApiSort();
        }
        // Asks the host to select the sticker being edited, if one was set before the view was
        // created.
        if (mStickerInfo != null) {
            mListener.onSelectData(mStickerInfo.getId());
        }
    }

    private void initView() {
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Retry uses the existing model; it returns false when the URLs were missing and
                // no model exists.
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
        mBarTime = (DoubleHeadedDragBar) $(R.id.dbar_time);
        mTvTime = (ExtTextView) $(R.id.tvTime);

        mBarTime.setPoint(BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_right), 20);

        mBarTime.setMinValue(MIN_DURATION);
        mBarTime.setMaxValue(MAX_DURATION);

        // A head whose slot is empty is not drawn, so only the animations that exist can be
        // dragged.
        if (mInAnimInfo == null) {
            mBarTime.setIsDrawLeft(false);
        } else {
            mBarTime.setLeftProgress(mInAnimInfo.getAnimDuration());
        }

        if (mOutAnimInfo == null) {
            mBarTime.setIsDrawRight(false);
        } else {
            mBarTime.setRightProgress(mOutAnimInfo.getAnimDuration());
        }

        mBarTime.addDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // Records which head moved last so onUp can preview the in window (1) or the out
            // window (2); a press with no movement keeps the previous value, which is out at
            // first.
            boolean left = false;

            @Override
            public void onDown() {
                // The video pauses before the undo snapshot is saved, so the step records the
                // state from before the drag.
                mListener.onVideoPause();
                if (!mIsChange) {
                    mIsChange = true;
                    mListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_anim), EditStaticCode.MODE_STICKER);
                }
            }

            @Override
            public void onUp() {
                setAnim(left ? 1 : 2);
            }

            @Override
            public void onLeft(float left) {
                // Durations are written into the slot while dragging, but the preview is only
                // refreshed in onUp.
                this.left = true;
                if (mInAnimInfo != null) {
                    mInAnimInfo.setAnimDuration(left);
                }
            }

            @Override
            public void onRight(float right) {
                this.left = false;
                if (mOutAnimInfo != null) {
                    mOutAnimInfo.setAnimDuration(right);
                }
            }
        });

        mBarCycleDuration = (ExtSeekBar2) $(R.id.bar_cycle_duration);
        // Scale of 100 per sticker duration in seconds: a 5000 ms sticker gives 100 / 5 = 20. The
        // sticker must already be set here.
        mBarCycleDuration.setProportion(100 / (mStickerInfo.getDuration() / 1000f));
        mBarCycleDuration.setHideBackground(false);

        if (mGroupAnimInfo != null) {
            // Turns the stored period into bar progress: a 1.5 s period gives half the max. With
            // no group the default is 3/9 of the max, which maps back to about 1 second.
            mBarCycleDuration.setProgress((int) ((mGroupAnimInfo.getCycleDuration() / CYCLE_DURATION) * mBarCycleDuration.getMax()));
        } else {
            mBarCycleDuration.setProgress((int) ((CYCLE_DURATION / 9f) * mBarCycleDuration.getMax()));
        }

        mBarCycleDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mGroupAnimInfo != null && fromUser) {
                    float cycle_duration;
                    // Reverses the mapping above; progress 0 would give a period of zero, so it is
                    // clamped to 0.01 s.
                    cycle_duration = (progress * 1f / mBarCycleDuration.getMax()) * 3;
                    if (cycle_duration <= 0) {
                        cycle_duration = 0.01f;
                    }
                    mGroupAnimInfo.setCycleDuration(cycle_duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The repeat preview is refreshed only when the touch is released, and only when a
                // group animation exists.
                if (mGroupAnimInfo != null) {
                    setAnim(3);
                }
            }
        });
    }

    private AnimInfo getTarget() {
        // Maps mTypeAnim to its slot; any other type gives null.
        if (mTypeAnim == 1) {
            return mInAnimInfo;
        } else if (mTypeAnim == 2) {
            return mOutAnimInfo;
        } else if (mTypeAnim == 3) {
            return mGroupAnimInfo;
        }
        return null;
    }

    private void initPager() {
        // The category tab strip is hidden when there is only one category.
        mRvSort.setVisibility(mISortApiList.size() > 1 ? View.VISIBLE : View.GONE);

        if (mPageAdapter != null) {
            // A pager built on an earlier load is released before it is replaced.
            mPageAdapter.recycler();
        }
        mPageAdapter = new EditDataPageAdapter(this, mISortApiList, mDataUrl,
                "ani_sticker", mOrientation, mCount, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object info, ISortApi model) {
                // A second tap on the item already checked on the same page is handed to the paint
                // callback instead, but only for an in animation in paint mode with the same
                // resource as the current in slot; any other repeat tap runs the normal selection
                // again.
                if (mCheckPosition == position && mCurrentID == model.getId()) {
                    AnimInfo newInfo = (AnimInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
                    boolean isEnable = false;
                    if (mTypeAnim == 1) {
                        if (mInAnimInfo != null && TextUtils.equals(mInAnimInfo.getResourceId(), newInfo.getResourceId())) {
                            if (newInfo.isPaintMode()) {
                                isEnable = true;
                            }
                        }
                    }
                    if (isEnable) {
                        if (mPaintCallback != null) {
                            AnimInfo curInfo = getTarget();
                            // Passes the current slot for this type, or the tapped item when that
                            // slot is empty.
                            mPaintCallback.changePaint(curInfo != null ? curInfo : newInfo);
                        }
                        return;
                    }
                }
                // Records page, item and type before onSelectedAnim, which reads all three.
                mPageAdapter.setPosition(model.getId(), position);
                mCurrentID = model.getId();
                mTypeAnim = Integer.parseInt(model.getType());
                mCheckPosition = position;
                onSelectedAnim();
            }

            @Override
            public void onData(int pos, ArrayList list) {
                // Only data for the visible page restores the checked item and hides the loading
                // view; other pages loading in the background are ignored.
                if (pos == mCurFragmentItem) {
                    mLoadingView.setVisibility(View.GONE);
                    mCurrentID = mISortApiList.get(pos).getId();
                    restoreSelect();
                }
            }
        });
        mCurFragmentItem = 0;
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);
        // The offscreen limit equals the page count, so every category page stays created and can
        // be addressed by index.
        mViewPager.setOffscreenPageLimit(mISortApiList.size());

        if (mPageChangeCallback != null) {
            // The previous callback is removed so a rebuilt pager does not fire page changes
            // twice.
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page reloads that type's slot from the sticker, which setAnim keeps
                // in sync, and checks its resource, or item 0 when the slot is empty.
                mCurFragmentItem = position;
                mCurrentID = mISortApiList.get(position).getId();
                mSortAdapter.setCurrent(mCurrentID);
                mRvSort.scrollToPosition(position);
                ISortApi item = mSortAdapter.getItem();
                if (item != null) {
                    int type = Integer.parseInt(item.getType());

                    AnimInfo animInfo = null;
                    if (type == 1) {
                        mInAnimInfo = mStickerInfo.getInAnimInfo();
                        animInfo = mInAnimInfo;
                    } else if (type == 2) {
                        mOutAnimInfo = mStickerInfo.getOutAnimInfo();
                        animInfo = mOutAnimInfo;
                    } else if (type == 3) {
                        mGroupAnimInfo = mStickerInfo.getGroupAnimInfo();
                        animInfo = mGroupAnimInfo;
                    }
                    if (animInfo != null) {
                        mCheckPosition = mPageAdapter.getPosition(mCurFragmentItem, animInfo.getResourceId());
                        mPageAdapter.setPosition(mCurFragmentItem, animInfo.getResourceId());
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
     * 动画选择
     */
    private void onSelectedAnim() {
        // Does nothing after onBackPressed has cleared the sticker, or while the fragment is not
        // running.
        if (mStickerInfo == null || !isRunning)
            return;
        mSortAdapter.setCurrent(mCurrentID);
        AnimInfo newInfo = (AnimInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        if (newInfo == null) return;

        // An item other than "none" that is not downloaded starts its download on the page and
        // stops, so nothing is applied yet.
        if (mCheckPosition != 0 && !newInfo.isDownloaded()) {
            mPageAdapter.onDown(mCurFragmentItem, mCheckPosition);
            return;
        }
        // Saves one undo step before the first change in this showing.
        if (!mIsChange) {
            mIsChange = true;
            mListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_anim), EditStaticCode.MODE_STICKER);
        }
        // A cached copy that has the same code replaces the item, so its registration carries
        // over; the type is then stamped on that copy.
        newInfo = getAnimInfo(newInfo);
        newInfo.setAnimType(mTypeAnim);
        // Item 0 is never registered. An animId of -1 means the item is not registered yet, and a
        // failed registration leaves every slot unchanged.
        if (mCheckPosition != 0) {
            if (newInfo.getAnimId() == -1) {
                if (!registered(newInfo)) {
                    return;
                }
            }
        }
        apply(newInfo);
        setAnim(mTypeAnim);
    }

    private void apply(AnimInfo newInfo) {
        // The new duration comes from the bar head: 2.5 keeps 2.5 s, while 0.1 or less becomes 1
        // s. The head is then moved to match, or hidden when item 0 cleared the slot.
        if (mTypeAnim == 1) {
            float leftProgress = mBarTime.getLeftProgress();
            newInfo.setAnimDuration(leftProgress <= MIN_DURATION ? 1 : leftProgress);
            mInAnimInfo = mCheckPosition == 0 ? null : newInfo;
            mGroupAnimInfo = null;

            if (mInAnimInfo != null) {
                mBarTime.setLeftProgress(mInAnimInfo.getAnimDuration());
            } else {
                mBarTime.setIsDrawLeft(false);
            }
        } else if (mTypeAnim == 2) {
            float rightProgress = mBarTime.getRightProgress();
            newInfo.setAnimDuration(rightProgress <= MIN_DURATION ? 1 : rightProgress);
            mOutAnimInfo = mCheckPosition == 0 ? null : newInfo;
            mGroupAnimInfo = null;

            if (mOutAnimInfo != null) {
                mBarTime.setRightProgress(mOutAnimInfo.getAnimDuration());
            } else {
                mBarTime.setIsDrawRight(false);
            }
        } else if (mTypeAnim == 3) {
            // Repeat excludes in and out, so both slots and both bar heads are cleared.
            mInAnimInfo = null;
            mOutAnimInfo = null;
            mBarTime.setIsDrawLeft(false);
            mBarTime.setIsDrawRight(false);
            mGroupAnimInfo = mCheckPosition == 0 ? null : newInfo;
        }
    }

    @Override
    public void setCallback(PaintCallback callback) {
        mPaintCallback = callback;
    }

    @Override
    public void onPaint(AnimPaint paint) {
        if (mStickerInfo == null) {
            return;
        }
        // Works on a copy of the checked item, so the page's own item is not changed by the custom
        // paint.
        AnimInfo animInfo = (AnimInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        if (animInfo == null) {
            return;
        }
        animInfo = animInfo.copy();
        animInfo.setAnimType(mTypeAnim);
        if (paint != null) {
            // The paint is merged into a new animation that must register before it is attached; a
            // null paint removes any custom paint, and then the result is applied and previewed
            // like a normal selection.
            AnimInfo customInfo = AnimMergeHelper.merge(getContext(), paint, animInfo, 101);
            if (!registered(customInfo)) {
                return;
            }
            animInfo.setCustomPaint(customInfo);
        } else {
            animInfo.setCustomPaint(null);
        }
        apply(animInfo);
        setAnim(mTypeAnim);
    }

    private void setAnim(int type) {
        // The sticker is updated from all three slots on every call, so the stored sticker always
        // matches the fields.
        mStickerInfo.setInAnimInfo(mInAnimInfo);
        mStickerInfo.setOutAnimInfo(mOutAnimInfo);
        mStickerInfo.setGroupAnimInfo(mGroupAnimInfo);
        mStickerInfo.animInfoAll();

        int curTime = mListener.getCurrentPosition();
        int start = curTime;
        int end = curTime;
        // Preview window in ms, with D as the s2ms value of the duration. For a sticker from 2000
        // to 8000 and D = 1000, in previews 2000 to 2950, out previews 6950 to 7950, and repeat
        // previews 2000 to 7950. Any other type uses the playback position for both ends.
        if (type == 1) {
            start = mStickerInfo.getStart();
            int duration;
            if (mInAnimInfo == null) {
                // With no in animation the window ends 50 ms before the sticker starts.
                duration = -50;
            } else {
                duration = Utils.s2ms(mInAnimInfo.getAnimDuration()) - 50;
            }
            end = start + duration;
        } else if (type == 2) {
            end = mStickerInfo.getEnd() - 50;
            if (mOutAnimInfo == null) {
                start = (int) (mStickerInfo.getStart() + 50L);
            } else {
                start = end - Utils.s2ms(mOutAnimInfo.getAnimDuration());
            }
        } else if (type == 3) {
            start = mStickerInfo.getStart();
            end = mStickerInfo.getEnd() - 50;
        }
        mListener.onRefresh(true);
        mListener.onPreview(-1, start, end);
        showTime();
    }

    /**
     * 获取动画效果
     */
    private AnimInfo getAnimInfo(AnimInfo animInfo) {
        // Matches by code and returns a copy, so later changes such as setAnimType and
        // setAnimDuration do not change the cached entry; without a match the passed object itself
        // is returned.
        for (AnimInfo info : mAnimInfoList) {
            if (info.getCode() == animInfo.getCode()) {
                return info.copy();
            }
        }
        return animInfo;
    }

    /**
     * 动画时间设置
     */
    private void showTime() {
        // The bars do not exist before onCreateView, so the call stops there.
        if (mBarTime == null)
            return;
        if (mStickerInfo == null) {
            mBarTime.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
            return;
        }
        // The cycle bar and the in/out bar are never shown together: a group slot shows the cycle
        // bar, and otherwise the in/out bar shows when either of its slots is set.
        if (mGroupAnimInfo == null) {
            if (mInAnimInfo == null && mOutAnimInfo == null) {
                mBarTime.setVisibility(View.GONE);
                mTvTime.setVisibility(View.GONE);
            } else {
                mBarTime.setVisibility(View.VISIBLE);
                mTvTime.setVisibility(View.VISIBLE);
            }
            mBarCycleDuration.setVisibility(View.GONE);
        } else {
            mBarTime.setVisibility(View.GONE);
            mBarCycleDuration.setVisibility(View.VISIBLE);
            mTvTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * type / pos / id
     */
    private void restoreSelect() {
        // Restores in first, then out, then group, so a sticker with both in and out opens on the
        // in category.
        AnimInfo animInfo = mInAnimInfo == null ? mOutAnimInfo : mInAnimInfo;
        animInfo = animInfo == null ? mGroupAnimInfo : animInfo;
        if (animInfo == null) {
            // With no animation it resets to the first category, item 0 and type 1.
            mSortAdapter.setLastCheck(0);
            mRvSort.scrollToPosition(0);
            mViewPager.setCurrentItem(0, true);
            mPageAdapter.setChecked(mCurFragmentItem, 0);
            mCurrentID = mSortAdapter.getCurrent();
            mPageAdapter.setPosition(mCurrentID, 0);
            mPageAdapter.scrollToPosition(0, 0);
            mCurFragmentItem = 0;
            mTypeAnim = 1;
            mCheckPosition = 0;
        } else {
            mTypeAnim = animInfo.getAnimType();
            // Type 1, 2 or 3 picks tab 0, 1 or 2; a negative checked index is clamped to 0 below.
            if (mTypeAnim == 1) {
                mSortAdapter.setLastCheck(0);
            } else if (mTypeAnim == 2) {
                mSortAdapter.setLastCheck(1);
            } else if (mTypeAnim == 3) {
                mSortAdapter.setLastCheck(2);
            }
            int lastItem = mCurFragmentItem;
            mCurFragmentItem = mSortAdapter.getChecked();
            if (mCurFragmentItem < 0) {
                mCurFragmentItem = 0;
            }
            mPageAdapter.setChecked(lastItem, mSortAdapter.getChecked());
            mRvSort.scrollToPosition(mCurFragmentItem);
            mViewPager.setCurrentItem(mCurFragmentItem, false);
            mCheckPosition = mPageAdapter.getPosition(mCurFragmentItem, animInfo.getResourceId());
            mPageAdapter.setPosition(mCurFragmentItem, animInfo.getResourceId());
            // Pushes the saved resource, id and flags to the page so the checked item shows the
            // restored state.
            mPageAdapter.updateAnim(mCurFragmentItem, animInfo.getResourceId(), animInfo.getAnimId(), animInfo.isKok(), animInfo.isPaintMode(), animInfo.getWriteMode());
        }
        showTime();
    }

    /**
     * 设置动画
     */
    public void setStickerInfo(StickerInfo stickerInfo) {
        // Loads the slots from the sticker and sets the bar's upper bound to the sticker's
        // duration; before the view exists it stops here, and initView reads the same fields
        // later.
        this.mStickerInfo = stickerInfo;
        if (mStickerInfo == null) {
            return;
        }
        mInAnimInfo = mStickerInfo.getInAnimInfo();
        mOutAnimInfo = mStickerInfo.getOutAnimInfo();
        mGroupAnimInfo = mStickerInfo.getGroupAnimInfo();
        MAX_DURATION = Utils.ms2s(mStickerInfo.getDuration());
        if (mBarTime == null)
            return;

        mBarTime.setMaxValue(MAX_DURATION);
        mBarTime.setMinValue(MIN_DURATION);

        if (mInAnimInfo == null) {
            mBarTime.setIsDrawLeft(false);
        } else {
            mBarTime.setLeftProgress(mInAnimInfo.getAnimDuration());
        }

        if (mOutAnimInfo == null) {
            mBarTime.setIsDrawRight(false);
        } else {
            mBarTime.setRightProgress(mOutAnimInfo.getAnimDuration());
        }

        if (mGroupAnimInfo != null) {
            mBarCycleDuration.setProgress((int) ((mGroupAnimInfo.getCycleDuration() / CYCLE_DURATION) * mBarCycleDuration.getMax()));
        } else {
            mBarCycleDuration.setProgress((int) ((CYCLE_DURATION / 9f) * mBarCycleDuration.getMax()));
        }
    }

    @Override
    public int onBackPressed() {
        // The sticker is cleared after confirming, so later taps, paints and page swipes no longer
        // change it until setStickerInfo is called again.
        mListener.onSure(false);
        if (mStickerInfo != null && !isPad) {
            mListener.onSelectData(mStickerInfo.getId());
        }
        mStickerInfo = null;
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each new showing the undo flag is reset, the selection is restored from the slots,
        // and the cycle bar scale is recomputed for the current sticker's duration.
        if (!hidden) {
            mIsChange = false;
            if (mPageAdapter != null) {
                restoreSelect();
            }
            if (mStickerInfo != null) {
                mBarCycleDuration.setProportion(100 / (mStickerInfo.getDuration() / 1000f));
                mListener.onSelectData(mStickerInfo.getId());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sort model; it exists only when both URLs were present.
        if (mAnimSortModel != null)
            mAnimSortModel.recycle();
    }
}
