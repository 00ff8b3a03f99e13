/*
 * Lets the user pick an entrance, exit or looping animation for the first media object of a scene,
 * preview it, and copy it to every scene. The category list comes from SortModelEx and feeds both
 * a horizontal tab strip (SortAdapter) and a ViewPager2 of item pages (EditDataPageAdapter). A tap
 * goes through onItemClick, then onSelectedAnim, then either a page download or previewAnim, and
 * then setAnim, which writes both the VideoOb tag and the media's animation slots. mInAnimInfo,
 * mOutAnimInfo and mGroupAnimInfo hold the current choices, and showTime mirrors them on the two
 * duration bars. Batch and random applies download missing items and count results through
 * mDownNum.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.AnimListener;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnimFragment extends BaseFragment {
    /**
     * Animation kinds; onSort stores these same numbers as category type strings, which are parsed
     * back into mTypeAnim when a tab or item is chosen.
     */
    private static final int ANIM_IN = 1;
    private static final int ANIM_OUT = 2;
    private static final int ANIM_GROUP = 3;
    private static final int SIZE_DATA = 1;
    /**
     * Upper bound in seconds for the loop-duration bar; resetData lowers it to the media's
     * duration when that is shorter.
     */
    private static final float MAX_DURATION = 5.0f;

    /**
     * The host activity, cast in onAttach; it supplies the scenes and receives preview, pause and
     * confirm calls.
     */
    private AnimListener mListener;
    private ExtSeekBar2 mBarCycleDuration;
    private DoubleHeadedDragBar mBarTime;
    private CustomLoadingView mLoadingView;

    /**
     * mCurFragmentItem is the index of the shown category page; showTime reads 0 as entrance, 1 as
     * exit and 2 as loop.
     */
    private int mTypeAnim, mCurFragmentItem = 0;
    private SortModelEx mAnimModelEx;
    private SortAdapter mSortAdapter;
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private EditDataPageAdapter mPageAdapter;
    /**
     * Set by the random button and cleared by any manual pick; animAll uses it to choose a random
     * item per scene instead of the current one.
     */
    private boolean mIsRandom = false;
    private ExtTextView mBtnRandom;
    private RecyclerView mRvSort;

    /**
     * Category list shared by the tab strip, the pager adapter and onPageSelected, so page
     * positions and tab positions index the same entries.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    /**
     * Item index within the checked category page; 0 is treated as the "none" entry, which makes
     * previewAnim apply a null animation.
     */
    private int mCheckPosition;
    /**
     * mCheckID is the category holding the checked item; mCurrentID is the category currently
     * shown or tapped.
     */
    private String mCheckID, mCurrentID;
    private AnimInfo mInAnimInfo, mOutAnimInfo, mGroupAnimInfo;

    public static AnimFragment newInstance() {
        return new AnimFragment();

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_anim;
    }

    /**
     * Reloads the choices stored in the first media's VideoOb tag and puts the bars in line with
     * them; it does nothing before the fragment is attached.
     */
    public void resetData() {
        if (mListener != null && isAdded()) {
            final MediaObject pre = mListener.getScene().getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) pre.getTag();
            if (videoOb == null) {
                // A media object without a tag gets a fresh VideoOb spanning its trim range, so
                // there are no stored animations to restore.
                videoOb = new VideoOb(pre.getTrimStart(), pre.getTrimEnd(), pre.getTrimStart(), pre.getTrimEnd(), pre.getTrimStart(), pre.getTrimEnd(), 0, null, 1);
                pre.setTag(videoOb);
                mInAnimInfo = null;
                mOutAnimInfo = null;
                mGroupAnimInfo = null;
            } else {
                mInAnimInfo = videoOb.getInAnimInfo();
                mOutAnimInfo = videoOb.getOutAnimInfo();
                mGroupAnimInfo = videoOb.getGroupAnimInfo();
            }
            final float duration = pre.getDuration();
            // Example: an 8 s clip gives mMaxDuration = min(5, 8) = 5, and a 3 s clip gives 3, so
            // the loop bar never exceeds the clip.
            mMaxDuration = Math.min(MAX_DURATION, duration);
            mBarTime.setMinValue(MIN_DURATION);
            mBarTime.setMaxValue(duration);

            // A missing entrance or exit animation hides that thumb rather than drawing it at
            // zero.
            if (mInAnimInfo == null)
                mBarTime.setIsDrawLeft(false);
            else
                mBarTime.setLeftProgress(mInAnimInfo.getAnimDuration());
            if (mOutAnimInfo == null)
                mBarTime.setIsDrawRight(false);
            else
                mBarTime.setRightProgress(mOutAnimInfo.getAnimDuration());
            if (mGroupAnimInfo != null) {
                // Maps seconds onto the seek bar: a 2 s cycle with mMaxDuration 5 and a bar max of
                // 100 gives progress 40.
                int progress = (int) (mGroupAnimInfo.getCycleDuration() / mMaxDuration * mBarCycleDuration.getMax());
                mBarCycleDuration.setProgress(progress);
            } else {
                // Without a loop animation the bar defaults to 1 s, e.g. 1 / 5 × 100 = 20.
                int progress = (int) (1f / mMaxDuration * mBarCycleDuration.getMax());
                mBarCycleDuration.setProgress(progress);
            }
            // Has an effect only once the pager adapter exists; before categories load, it just
            // refreshes the bars.
            restoreSelected();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement AnimListener.
        mListener = (AnimListener) context;
    }

    @Override
    public void initView(View view) {
        final TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(getText(R.string.transition));
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        // Order matters: views must be found before initRecycler uses mRvSort, and the adapter
        // must exist before init adds entries and starts loading.
        initView();
        initRecycler();
        init();
        resetData();
    }

    private void init() {
        //添加预留的None
        mISortApis.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
        mSortAdapter.addAll(mISortApis, 1);
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        // The callback below runs when the category request finishes; categories, pages and
        // selection restore all start from here.
        mAnimModelEx = new SortModelEx(getContext(), configuration.mResTypeUrl, configuration.transitionUrl, "animate", new SortModel.SortCallBack() {
            @Override
            public void onFailed(String error) {
                // Shows the loading view in its error state, whose reload button calls
                // reloadLoading.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.loadError(error);
            }

            @Override
            public void onSort(ArrayList<ISortApi> datas) {
                // Replaces the list in place, because the pager adapter is built from this same
                // list object.
                mISortApis.clear();
                if (datas != null)
                    mISortApis.addAll(datas);
                // Renames the entrance, exit and loop categories for display and tags them with
                // type 1, 2 or 3; any other category is treated as entrance (1).
                for (ISortApi api : mISortApis) {
                    if (getString(R.string.edit_menu_in).equals(api.getName())) {
                        api.setName(getString(R.string.edit_menu_anim_in));
                        api.setType(String.valueOf(1));
                    } else if (getString(R.string.edit_menu_out).equals(api.getName())) {
                        api.setName(getString(R.string.edit_menu_anim_out));
                        api.setType(String.valueOf(2));
                    } else if (getString(R.string.edit_menu_group).equals(api.getName())) {
                        api.setName(getString(R.string.edit_menu_anim_repeat));
                        api.setType(String.valueOf(3));
                    } else {
                        api.setType(String.valueOf(1));
                    }
                }

                // Re-highlights the category that holds the checked item, if any.
                mSortAdapter.addAll(mISortApis, 0);
                mSortAdapter.setCurrent(mCheckID);
                // An empty result is shown as a load error instead of building an empty pager.
                if (mISortApis.size() <= 0){
                    onFailed(getString(R.string.data_null));
                }else
                    initViewPage();
            }
        });
        mAnimModelEx.getApiSort();
    }

    private void initView() {
        mLoadingView = $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (mAnimModelEx != null) {
                    // Retries the category request with the configured minimum version; returning
                    // false tells the loading view that nothing was restarted.
                    mAnimModelEx.getApiSort(SdkEntry.getSdkService().getUIConfig().mMinVerTransition);
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });

        mRvSort = $(R.id.sort_transition);
        mViewPager = $(R.id.viewpager);
        mBtnRandom = $(R.id.btn_random);
        // Random mode clears the page's visible selection (-1) and then picks one random item for
        // the current scene.
        mBtnRandom.setOnClickListener(view -> {
            mBtnRandom.setSelected(true);
            mIsRandom = true;
            mPageAdapter.setPosition(mCheckID, -1);
            random();
        });

        final View btnApplyAll = $(R.id.btnApplyAll);
        btnApplyAll.setOnClickListener(v -> animAll());
        mBarTime = $(R.id.bar_time);

        Bitmap left = BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_left);
        Bitmap right = BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_right);
        final int scaled = 20;
        mBarTime.setPoint(left, right, scaled);
        // The host pauses playback on touch; on release, the side dragged last is previewed with
        // its new duration.
        mBarTime.addDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {

            // True when the left (entrance) thumb moved last, false for the right (exit) thumb.
            boolean left = false;

            @Override
            public void onDown() {
                mListener.onVideoPause();
            }

            @Override
            public void onUp() {
                if (left) {
                    if (mInAnimInfo != null)
                        previewAnim(mInAnimInfo, ANIM_IN);
                } else if (mOutAnimInfo != null)
                    previewAnim(mOutAnimInfo, ANIM_OUT);
            }

            @Override
            public void onLeft(float value) {
                left = true;
                if (mInAnimInfo != null)
                    mInAnimInfo.setAnimDuration(value);
            }

            @Override
            public void onRight(float value) {
                left = false;
                if (mOutAnimInfo != null)
                    mOutAnimInfo.setAnimDuration(value);
            }

        });

        mBarCycleDuration = $(R.id.bar_cycle_duration);
        mBarCycleDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Inverse of resetData's mapping: progress 40 of 100 with mMaxDuration 5 gives
                    // 2.0 s; progress 0 is clamped to 0.01 s so the cycle is never zero.
                    float cycle = (progress * 1.0f / mBarCycleDuration.getMax()) * mMaxDuration;
                    if (cycle <= 0)
                        cycle = 0.01f;
                    if (mGroupAnimInfo != null) {
                        mGroupAnimInfo.setCycleDuration(cycle);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The loop animation is previewed only when the thumb is released, not on every
                // progress step.
                if (mGroupAnimInfo != null)
                    previewAnim(mGroupAnimInfo, ANIM_GROUP);
            }
        });
    }


    private void initRecycler() {
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvSort.setAdapter(mSortAdapter);
        // A tab tap moves the pager to that category, moves the checked mark from the previous
        // page to this one, and takes the animation type from the category's type string.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, data) -> {
            mCurrentID = data;
            int lastItem = mCurFragmentItem;
            if (mViewPager.getCurrentItem() != position)
                mViewPager.setCurrentItem(position, true);
            if (mPageAdapter != null) {
                mPageAdapter.setChecked(lastItem, position);
                mPageAdapter.scrollToPosition(position, 0);
            }
            mCurFragmentItem = position;
            // Integer.parseInt throws if a category's type is not numeric; onSort sets every type
            // to 1, 2 or 3.
            mTypeAnim = Integer.parseInt(mSortAdapter.get(mCurFragmentItem).getType());
            showTime();
        });
    }


    private void initViewPage() {
        // Releases the previous adapter's resources before a reload builds a new one.
        if (mPageAdapter != null)
            mPageAdapter.recycler();
        if (mCurFragmentItem < 0)
            mCurFragmentItem = 0;

        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        mPageAdapter = new EditDataPageAdapter(this, mISortApis, configuration.transitionUrl, "animate"
                , true, SIZE_DATA, new DataSelectionFragment.OnSelectionListener() {

            @Override
            public void onItemClick(int position, Object data, ISortApi sortData) {
                // A tap on the item that is already checked, in the same category, and in paint
                // mode is ignored; any other tap becomes the new selection and is previewed or
                // downloaded.
                if (mCurrentID == sortData.getId() && position == mCheckPosition && ((AnimInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition)).isPaintMode()) {
                } else {
                    mPageAdapter.setPosition(sortData.getId(), position);
                    mCheckID = mCurrentID = sortData.getId();
                    mCheckPosition = position;
                    mIsRandom = false;
                    mBtnRandom.setSelected(false);
                    mTypeAnim = Integer.parseInt(sortData.getType());
                    onSelectedAnim();
                }
            }

            @Override
            public void onData(int position, ArrayList datas) {
                // Caches each page's items by page index; random and animAll pick from this map,
                // so they do nothing until the current page has loaded.
                mDataList.put(position, (ArrayList<AnimInfo>) datas);
                if (position == mCurFragmentItem) {
                    mLoadingView.setVisibility(View.GONE);
                    mCurrentID = mISortApis.get(position).getId();
                    restoreSelected();
                }
            }

        });

        // The pager always starts on the first category after a (re)build.
        mCurFragmentItem = 0;
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);
        mViewPager.setOffscreenPageLimit(1);
        // Unregisters the old callback so that rebuilding the pager does not stack duplicate
        // listeners.
        if (mPageChangeCallback != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurFragmentItem = position;
                mCurrentID = mISortApis.get(position).getId();
                mSortAdapter.setCurrent(mCurrentID);
                // Keeps the tab strip in step with swipes; from page 2 on it scrolls to the tab
                // after the selected one, e.g. page 3 scrolls the strip to tab 4.
                if (position <= 1) {
                    mRvSort.scrollToPosition(position);
                } else {
                    mRvSort.scrollToPosition(position + 1);
                }
            }
        });

    }

    private void onSelectedAnim() {
        //选中分类处理
        mSortAdapter.setCurrent(mCurrentID);
        // The page may not have loaded its data yet, in which case there is nothing to apply.
        AnimInfo info = (AnimInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        if (info == null) return;
        // Any item except "none" that is not yet on disk is downloaded through the page adapter
        // instead of previewed.
        if (mCheckPosition != 0 && !info.isDownloaded()) {// 下载
            mPageAdapter.onDown(mCurFragmentItem, mCheckPosition);
        } else {
            previewAnim(info, mTypeAnim);
        }
    }

    /**
     * Applies an item as the given kind to the current scene's first media object, updates the
     * stored choices and bars, and asks the host for a single preview.
     */
    private void previewAnim(AnimInfo info, int type) {
        // Works on a copy, preferring an already registered instance with the same code, so the
        // page's own item is not changed.
        AnimInfo animInfo = getAnimInfo(info);
        animInfo.setAnimType(type);
        // Items whose id is still -1 are registered first; registered() returns true when
        // registration fails, and the preview is then abandoned.
        if (mCheckPosition != 0 && animInfo.getAnimId() == -1) {
            if (registered(animInfo))
                return;
            else
                mPageAdapter.notifyDataSetChanged();
        }
        info = null;
        if (type == ANIM_IN) {
            // Duration comes from the drag bar; values at or below 0.1 s fall back to 1 s, so a
            // thumb left at the minimum gives a 1 s animation.
            animInfo.setAnimDuration(mBarTime.getLeftProgress() <= 0.1f ? 1f : mBarTime.getLeftProgress());
            // Position 0 is "none", so the stored choice and the applied animation become null.
            info = mCheckPosition == 0 ? null : animInfo;
            mInAnimInfo = info;
            mGroupAnimInfo = null;

        } else if (type == ANIM_OUT) {
            animInfo.setAnimDuration(mBarTime.getRightProgress() <= 0.1f ? 1f : mBarTime.getRightProgress());
            info = mCheckPosition == 0 ? null : animInfo;
            mOutAnimInfo = info;
            mGroupAnimInfo = null;


        } else if (type == ANIM_GROUP) {
            // A loop animation replaces both entrance and exit, and an entrance or exit replaces
            // the loop, matching setAnim's slot handling.
            mInAnimInfo = null;
            mOutAnimInfo = null;
            info = mCheckPosition == 0 ? null : animInfo;
            mGroupAnimInfo = info;
        }
        setAnim(mListener.getScene().getAllMedia().get(0), info, type);
        mListener.onPreview(false);
        showTime();
    }

    /**
     * Picks one random item, skipping index 0: with 5 items Math.random() × 4 truncates to 0–3,
     * and adding 1 gives 1–4.
     */
    private void random() {
        ArrayList<AnimInfo> list = mDataList.get(mCurFragmentItem);
        if (list != null && list.size() > 0) {
            mDownNum = 1;
            mCheckPosition = (int) (Math.random() * (list.size() - 1)) + 1;
            AnimInfo info = list.get(mCheckPosition);
            if (info.isDownloaded())
                animSuccess(info);
            else
                downLoad(info);
        }
    }

    /**
     * Number of results still expected before a batch is applied; 1 marks a single-scene apply,
     * which previews immediately.
     */
    private int mDownNum = 0;

    /**
     * Instances that registered successfully, reused by getAnimInfo by matching code.
     */
    private final ArrayList<AnimInfo> mAnimInfoList = new ArrayList<>();
    /**
     * Collects one result per scene during a random batch; animSuccess applies them in scene order
     * once enough have arrived.
     */
    private final ArrayList<AnimInfo> mRandomList = new ArrayList<>();

    /**
     * Applies to every scene: in random mode each scene gets its own random item (downloaded as
     * needed); otherwise the current kind's stored choice is copied to each scene's first media
     * object.
     */
    private void animAll() {
        ArrayList<AnimInfo> list = mDataList.get(mCurFragmentItem);
        if (list != null && list.size() > 0) {

            // Expected result count equals the scene count; each pick ends in animSuccess or
            // animFail, both of which add one entry to mRandomList.
            mDownNum = mListener.getSceneList().size();
            mRandomList.clear();
            if (mIsRandom) {
                for (int i = 0; i < mDownNum; i++) {
                    mCheckPosition = (int) (Math.random() * (list.size() - 1)) + 1;
                    AnimInfo info = list.get(mCheckPosition);
                    if (info.isDownloaded())
                        animSuccess(info);
                    else
                        downLoad(info);
                }
            } else {

                AnimInfo info = null;
                // Uses the stored choice for the current kind, which may be null; null clears that
                // kind on every scene.
                if (mTypeAnim == ANIM_IN)
                    info = mInAnimInfo;
                else if (mTypeAnim == ANIM_OUT)
                    info = mOutAnimInfo;
                else if (mTypeAnim == ANIM_GROUP)
                    info = mGroupAnimInfo;
                List<Scene> sceneList = mListener.getSceneList();
                for (Scene scene : sceneList) {
                    setAnim(scene.getAllMedia().get(0), info, mTypeAnim);
                }
                mListener.onPreview(true);
            }
        }
    }

    /**
     * 将动画应用到媒体
     */
    private void setAnim(MediaObject object, AnimInfo info, int type) {
        // Stores the choice in the media's VideoOb tag and sets the engine slots: slot 1 holds
        // entrance or loop, slot 2 holds exit; a null info writes 0, 0 to clear a slot.
        VideoOb oneMagicData = (VideoOb) object.getTag();
        if (oneMagicData == null) {
            float start =object.getTrimStart();
            float end = object.getTrimEnd();
            oneMagicData = new VideoOb(start,end,start,end,start,end,0,null,1);
            object.setTag(oneMagicData);
        }
        if (type == ANIM_IN) {
            oneMagicData.setGroupAnimInfo(null);
            oneMagicData.setInAnimInfo(info);
            if (info == null)
                object.setAnimation(1, 0, 0);
            else
                object.setAnimation(1, info.getAnimId(), info.getAnimDuration());
        } else if (type == ANIM_OUT) {
            // A loop occupies slot 1, so switching to an exit animation first clears slot 1 to
            // avoid a leftover loop.
            if (oneMagicData.getGroupAnimInfo() != null)
                object.setAnimation(1, 0, 0);
            oneMagicData.setGroupAnimInfo(null);
            oneMagicData.setOutAnimInfo(info);
            if (info == null)
                object.setAnimation(2, 0, 0);
            else
                object.setAnimation(2, info.getAnimId(), info.getAnimDuration());

        } else if (type == ANIM_GROUP) {
            oneMagicData.setInAnimInfo(null);
            oneMagicData.setOutAnimInfo(null);
            // A loop has no exit, so slot 2 is cleared before the loop is written into slot 1.
            object.setAnimation(2, 0, 0);
            oneMagicData.setGroupAnimInfo(info);
            if (info == null)
                object.setAnimation(1, 0, 0);
            else
                object.setAnimation(1, info.getAnimId(), info.getAnimDuration());
        }
        // Makes the media object pick up the new animation settings.
        object.refresh();
    }

    /**
     * Returns the UI to the first category with entrance as the active kind, checking the stored
     * entrance animation's resource or clearing the selection when none is stored.
     */
    private void restoreSelected() {//恢复之前的效果
        if (mRvSort != null && mPageAdapter != null) {
            mSortAdapter.setLastCheck(0);
            mPageAdapter.setChecked(mCurFragmentItem, 0);
            mCheckID = mSortAdapter.get(0).getId();

            mCurFragmentItem = 0;
            mTypeAnim = ANIM_IN;
            if (mInAnimInfo == null) {
                mPageAdapter.setPosition(mCheckID, -1);
            } else
                mPageAdapter.setPosition(0, mInAnimInfo.getResourceId());
        }
        showTime();
    }


    /**
     * Draws the thumbs from the stored choices and shows only the bar that fits the current page:
     * the time bar for pages 0 and 1 when an entrance or exit exists, and the cycle bar for page 2
     * when a loop exists.
     */
    private void showTime() {
        if (mBarTime == null)
            return;

        if (mInAnimInfo != null) {
            mBarTime.setLeftProgress(mInAnimInfo.getAnimDuration());
        } else
            mBarTime.setIsDrawLeft(false);

        if (mOutAnimInfo != null)
            mBarTime.setRightProgress(mOutAnimInfo.getAnimDuration());
        else
            mBarTime.setIsDrawRight(false);

        if (mCurFragmentItem == 0) {
            mBarCycleDuration.setVisibility(View.GONE);
            if (mInAnimInfo == null)
                mBarTime.setVisibility(mOutAnimInfo == null ? View.GONE : View.VISIBLE);
            else
                mBarTime.setVisibility(View.VISIBLE);
        } else if (mCurFragmentItem == 1) {
            mBarCycleDuration.setVisibility(View.GONE);
            if (mOutAnimInfo == null)
                mBarTime.setVisibility(mInAnimInfo == null ? View.GONE : View.VISIBLE);
            else
                mBarTime.setVisibility(View.VISIBLE);
        } else if (mCurFragmentItem == 2) {//循环时间单独动画
            mBarTime.setVisibility(View.GONE);
            if (mGroupAnimInfo == null) {
                mBarCycleDuration.setVisibility(View.GONE);
            } else {
                mBarCycleDuration.setVisibility(View.VISIBLE);
                // A near-zero stored cycle is shown as 1 s, so the thumb never sits at the far
                // left for an unset value.
                float duration = mGroupAnimInfo.getCycleDuration() <= 0.0001f ? 1f : mGroupAnimInfo.getCycleDuration();
                int progress = (int) (duration / mMaxDuration * mBarCycleDuration.getMax());
                mBarCycleDuration.setProgress(progress);
            }
        }
    }

    /**
     * Returns the inverse of TemplateUtils.registeredAnim: true means registration failed.
     * Successful instances are kept for reuse by getAnimInfo.
     */
    private boolean registered(AnimInfo animInfo) {
        boolean bRegistered = TemplateUtils.registeredAnim(animInfo);
        if (bRegistered)
            mAnimInfoList.add(animInfo);
        return !bRegistered;
    }

    /**
     * Matches by code and always returns a copy, so callers can change type and duration without
     * touching shared instances.
     */
    private AnimInfo getAnimInfo(AnimInfo info) {
        for (AnimInfo animInfo : mAnimInfoList) {
            if (animInfo.getCode() == info.getCode()) {
                return animInfo.copy();
            }
        }
        return info.copy();
    }
    /**
     * Lower bound of the time bar in seconds; previewAnim treats anything at or below it as "use 1
     * s".
     */
    private final float MIN_DURATION = 0.1f;

    private float mMaxDuration = 5.0f;

    /**
     * Page index to the items loaded for that page.
     */
    private final HashMap<Integer, ArrayList<AnimInfo>> mDataList = new HashMap<>();
    /**
     * Pending downloads keyed by the AnimInfo hash code; callbacks look up and remove their entry
     * by this id.
     */
    private final HashMap<Long, AnimInfo> mDownList = new HashMap<>();

    private void onToast(String msg) {
        SysAlertDialog.showAutoHideDialog(getContext(), "", msg, Toast.LENGTH_SHORT);
    }

    /**
     * In a single apply, a failure is reported and the loading dialog closed; in a batch, a "none"
     * placeholder is counted instead so the batch still reaches mDownNum and applies.
     */
    private void animFail() {
        if (mDownNum == 1) {
            onToast(getString(R.string.download_failed));
            SysAlertDialog.cancelLoadingDialog();
        } else {
            AnimInfo info = new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray));
            info.setDownloaded(true);
            animSuccess(info);
        }
    }

    /**
     * In a single apply, the item is previewed at once and checked on the page; in a batch, it is
     * queued, and once mDownNum results exist the i-th result goes to the i-th scene's first media
     * object.
     */
    private void animSuccess(AnimInfo info) {
        if (mDownNum == 1) {
            SysAlertDialog.cancelLoadingDialog();
            previewAnim(info, mTypeAnim);
            mPageAdapter.setPosition(mCurFragmentItem, info.getResourceId());
        } else {
            mRandomList.add(info);
            if (mRandomList.size() >= mDownNum) {
                List<Scene> scenes = mListener.getSceneList();

                // Guards against the scene list shrinking between the batch start and its
                // completion.
                int size = Math.min(scenes.size(), mDownNum);

                for (int i = 0; i < size; i++) {
                    Scene scene = scenes.get(i);
                    MediaObject object = scene.getAllMedia().get(0);
                    AnimInfo AnimInfo = mRandomList.get(i);
                    // Items with id -1 are applied only if registration succeeds; otherwise that
                    // scene keeps its current animation.
                    if (AnimInfo.getAnimId() != -1 || !registered(AnimInfo))
                        setAnim(object, AnimInfo, mTypeAnim);
                }
                mListener.onPreview(true);
                SysAlertDialog.cancelLoadingDialog();
            }
        }
    }

    /**
     * Downloads an item's archive, unpacks it to the item's local path, and then reports through
     * animSuccess or animFail.
     */
    private void downLoad(AnimInfo info) {

        // The same item already pending (as when random picks repeat it) counts as a failure, so a
        // batch still gets one result per pick.
        if (mDownList.containsValue(info)) {
            animFail();
            return;
        }

        SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
        // The hash code doubles as the download id and the key for the callbacks.
        long migration = info.hashCode();
        mDownList.put(migration, info);

        // The zip file name is derived from the MD5 of the item name, so different items get
        // different temporary files.
        String zipPath = PathUtils.getDownloadZip(MD5.getMD5(info.getName()));
        new DownLoadUtils(getContext(), migration, info.getInternetFile(), zipPath)
                .DownFile(new IDownListener() {
                    @Override
                    public void onProgress(long id, int percent) {
                    }

                    @Override
                    public void onFailed(long id, final int errorNo) {
                        mDownList.remove(id);
                        animFail();

                    }

                    @Override
                    public void Finished(long id, String ZipPath) {
                        AnimInfo info;
                        // An id no longer pending (already removed) is treated as a failure rather
                        // than unzipped.
                        info = mDownList.remove(id);
                        if (info == null)
                            animFail();
                        else
                            downFinished(info, ZipPath);
                    }

                    @Override
                    public void Canceled(long id) {
                        mDownList.remove(id);
                        animFail();
                    }
                });
    }

    private void downFinished(AnimInfo info, String zipPath) {
        try {
            // On an IO error the zip is left in place and the item stays not downloaded.
            FileUtils.unzip(zipPath, info.getLocalFilePath());
            FileUtils.deleteAll(zipPath);
        } catch (IOException e) {
            animFail();
            return;
        }
        info.setDownloaded(true);
        animSuccess(info);
    }

    @Override
    public int onBackPressed() {
        // Confirming hands control back to the host through onSure; the -1 return is the value
        // BaseFragment receives.
        mListener.onSure();
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAnimModelEx is created only in init, so it can still be null if the view was never set
        // up.
        if (mAnimModelEx != null)
            mAnimModelEx.recycle();
    }
}
