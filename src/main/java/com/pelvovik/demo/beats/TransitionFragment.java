/*
 * Lets the user pick a transition for the current scene from remotely loaded categories, set its
 * duration with a seek bar, or apply one (or random ones) to every scene. initView, initRecycler,
 * init and resetData run in that order from the framework's initView. The category strip carries a
 * leading "none" entry at adapter position 0, so strip positions are one more than ViewPager page
 * indexes. mTransition, mDuration and the page/item indexes are shared by every selection path,
 * and each change is pushed to scenes through the host, which must implement TransitionListener.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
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
import com.pelvovik.demo.beats.listener.TransitionListener;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import java.util.ArrayList;

public class TransitionFragment extends BaseFragment {


    //选中的ID
    private String mCurrentID;
    //随机
    private boolean mIsRandom = false;

    /**
     * Category list for the strip, always starting with the "none" entry.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    /**
     * The same categories without "none", so indexes match ViewPager pages.
     */
    private final ArrayList<ISortApi> mISortApiList = new ArrayList<>();

    private RecyclerView mRvSort;
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private ExtTextView mBtnRandom;
    private CustomLoadingView mLoadingView;
    private TransitionListener mListener;

    private SortAdapter mSortAdapter;
    private EditDataPageAdapter mPageAdapter;

    private SeekBar mSbDuration;

    /**
     * mCurFragmentItem is the current page index; mCheckPosition is the tapped item index inside
     * that page.
     */
    private int mCurFragmentItem = 0;
    private int mCheckPosition;
    private String mCheckID;

    private TransitionHelper mTransitionHelper;
    private Transition mTransition;
    private SortModelEx mTransitionModelEx;
    private float mDuration = 1.0f;
    //最低 秒
    private final float MIN = 0.1f;
    /**
     * Seconds between MIN and the longest allowed duration; the default gives a 0.1 to 2.0 s range
     * until resetData replaces it.
     */
    private float mDurationScope = 1.9f;


    public TransitionFragment() {
    }

    public static TransitionFragment newInstance() {
        return new TransitionFragment();
    }

    /**
     * Syncs with the host's current scene: keeps the existing mTransition when the scene has none,
     * caps mDuration to the host's maximum and moves the seek bar. Example: max 2.5, mDuration
     * 1.0, bar max 100 gives scope 2.4 and progress (int)(100 * 0.9 / 2.4) = 37.
     */
    public void resetData() {

        if (mListener == null || !isAdded()) {
            return;
        }
        Transition transition = mListener.getScene().getTransition();
        if (transition != null) {
            mTransition = transition;
        }
        float mMaxDuration = mListener.getMaxTransition();
        mDurationScope = mMaxDuration - MIN;
        // Only ever lowers the duration; a larger maximum leaves it unchanged.
        mDuration = Math.min(mDuration, mMaxDuration);

        if (mSbDuration != null) {
            mSbDuration.setProgress((int) (1.0f * mSbDuration.getMax() * (mDuration - MIN) / mDurationScope));
        }

        restoreSelected();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_transition;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement TransitionListener.
        mListener = (TransitionListener) context;
    }

    @Override
    public void initView(View view) {
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        // Order matters: init needs mSortAdapter from initRecycler and mLoadingView from initView,
        // and resetData runs last so the seek bar and selection reflect the scene.
        initView();
        initRecycler();
        init();
        resetData();
    }


    private void init() {


        // Falls back to a one-second "none" transition when resetData has not yet supplied one
        // from the scene.
        if (mTransition == null) {
            mTransition = new Transition(TransitionType.TRANSITION_NULL);
            mTransition.setDuration(1.0f);
        }

        if (TextUtils.isEmpty(mTransition.getTitle())) {
            mTransition.setTitle(getString(R.string.vemultitrack_none));
        }


        // Shows the "none" entry right away, before the remote categories arrive.
        mISortApis.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));

        mSortAdapter.addAll(mISortApis, 1);
        mSortAdapter.setNone(true);
        mSortAdapter.setSelectNone(true);


        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        // onSort rebuilds both lists with "none" in front and builds the pager only when at least
        // one category came back; an empty or null result goes through onFailed and shows the
        // loading view's error state.
        mTransitionModelEx = new SortModelEx(getContext(), config.mResTypeUrl, config.transitionUrl, "transition", new SortModel.SortCallBack() {
            @Override
            public void onFailed(String reason) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.loadError(reason);
            }

            @Override
            public void onSort(ArrayList<ISortApi> nodes) {

                mISortApis.clear();
                mISortApiList.clear();
                mISortApis.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
                if (nodes != null) {
                    mISortApis.addAll(nodes);
                    mISortApiList.addAll(nodes);
                }
                mSortAdapter.addAll(mISortApis, 0);
                mSortAdapter.setCurrent(mCheckID);
                if (mISortApiList.size() > 0) {
                    initViewPage();
                } else {
                    onFailed(getString(R.string.data_null));
                }
            }
        });
        mTransitionModelEx.getApiSort(config.mMinVerTransition);
        // A list of more than one transition comes from apply-all in random mode and is spread
        // over the scenes; exactly one comes from the random button and replaces the current
        // scene's transition. An empty list only closes the dialog.
        mTransitionHelper = new TransitionHelper(getContext(), transitionList -> {

            // Closes the loading dialog that apply-all opens in random mode.
            SysAlertDialog.cancelLoadingDialog();

            if (transitionList.size() > 1) {

                ArrayList<Scene> sceneArrayList = mListener.getSceneList();

                // Extra transitions or extra scenes beyond the shorter list are left untouched.
                int len = Math.min(transitionList.size(), sceneArrayList.size());
                for (int i = 0; i < len; i++) {
                    Scene scene = sceneArrayList.get(i);

                    Transition transition = transitionList.get(i);
                    if (transition != null) {
                        // A transition takes at most a third of its scene and of the next one.
                        // Example: scenes of 6 s and 3 s give the first transition min(2.0, 1.0) =
                        // 1.0 s; the last scene only uses its own third.
                        float duration = scene.getDuration() / 3;
                        if (i < len - 1) {
                            duration = Math.min(sceneArrayList.get(i + 1).getDuration() / 3, duration);
                        }
                        transition.setDuration(duration);
                        scene.setTransition(transition);
                        mListener.getVirtualVideo().updateScene(scene);

                    }


                }

                mListener.onPreview(true);
            } else if (transitionList.size() == 1) {
                mTransition = transitionList.get(0);
                switchTransition(false);
                restoreSelected();
            }


        });


    }


    private void initView() {

        mLoadingView = $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (mTransitionModelEx != null) {
                    mTransitionModelEx.getApiSort(SdkEntry.getSdkService().getUIConfig().mMinVerTransition);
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
        // Marks random mode so a later apply-all asks for one random transition per scene.
        mBtnRandom.setOnClickListener(v -> {

            mBtnRandom.setSelected(true);
            mIsRandom = true;
            mTransitionHelper.getRandom(1);
        });

        $(R.id.btnApplyAll).setOnClickListener(v -> {

            // Random mode shows a loading dialog that the helper callback closes; otherwise the
            // current transition is copied to every scene.
            if (mIsRandom) {
                SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
                mTransitionHelper.getRandom(mListener.getSceneList().size());
            } else
                switchTransition(true);
        });

        mSbDuration = $(R.id.sbTransitionTime);
        mSbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {
                    // Maps progress back to seconds. Example: bar max 100, progress 50, scope 1.9
                    // gives 0.95 + 0.1 = 1.05 s. Only user drags change mDuration, and it is
                    // applied when the drag stops.
                    double time = mDurationScope * (progress / (seekBar.getMax() + 0.0f)) + MIN;
                    mDuration = (float) (time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                switchTransition(false);
            }
        });

        // Initial position for the default 1.0 s: (1.0 - 0.1) / 1.9 of the bar, 47 when the max is
        // 100.
        mSbDuration.setProgress((int) (1.0f * mSbDuration.getMax() * (mDuration - MIN) / mDurationScope));
    }


    private void initRecycler() {
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSortAdapter = new SortAdapter(Glide.with(this));
        mSortAdapter.setNone(true);
        mRvSort.setAdapter(mSortAdapter);
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, id) -> {
            // Strip position 0 is "none": clears the page selection and applies an empty
            // transition to the current scene.
            if (position == 0) {
                mSortAdapter.setSelectNone(true);
                if (mPageAdapter != null) {
                    mPageAdapter.setPosition(mCurrentID, -1);
                }
                transitionNone();
                switchTransition(false);

            } else {
                mCurrentID = id;

                // Other strip positions map to page position - 1 because of the leading "none"
                // entry.
                int pos = position - 1;
                int lastItem = mCurFragmentItem;
                if (mViewPager.getCurrentItem() != pos)
                    mViewPager.setCurrentItem(pos, true);
                if (mPageAdapter != null) {
                    mPageAdapter.setChecked(lastItem, pos);
                    mPageAdapter.scrollToPosition(pos, 0);
                }
                mCurFragmentItem = pos;
            }
        });
    }

    private void initViewPage() {

        // Releases the previous adapter before the pager is rebuilt after a reload.
        if (mPageAdapter != null) {
            mPageAdapter.recycler();
        }


        if (mTransition != null) {
            Object tag = mTransition.getTag();
            if (tag instanceof TransitionTagInfo) {
                mCurrentID = ((TransitionTagInfo) tag).getSortId();
                mSortAdapter.setCurrent(mCurrentID);
                mCurFragmentItem = mSortAdapter.getChecked() - 1;
            }

        }


        if (mCurFragmentItem < 0)
            mCurFragmentItem = 0;

        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        mPageAdapter = new EditDataPageAdapter(this, mISortApiList, config.transitionUrl, "transition", false, 5, new DataSelectionFragment.OnSelectionListener() {

            @Override
            public void onItemClick(int page, Object object, ISortApi api) {
                // Stores the tapped item and leaves random mode, then applies the resource if it
                // is ready, otherwise starts its download when a network is found (status 0 is
                // handled as no network).
                mPageAdapter.setPosition(api.getId(), page);
                mCurrentID = api.getId();
                mCheckID = mCurrentID;
                mCheckPosition = page;
                mIsRandom = false;
                mBtnRandom.setSelected(false);

                mSortAdapter.setCurrent(mCurrentID);
                Transition transition = getTransition();
                if (transition != null) {
                    mTransition = transition;
                    switchTransition(false);
                } else {
                    int status = CoreUtils.checkNetworkInfo(getContext());
                    if (status == 0) {
                        onToast(getString(R.string.please_check_network));
                    } else {
                        mPageAdapter.onDown(mCurFragmentItem, mCheckPosition);
                    }
                }


            }

            @Override
            public void onData(int position, ArrayList arrayList) {
                // Only the data of the page on screen hides the loader and re-applies the saved
                // selection.
                if (position == mCurFragmentItem) {
                    mLoadingView.setVisibility(View.GONE);
                    mCurrentID = mISortApiList.get(position).getId();
                    restoreSelected();
                }
            }

        });
        mCurFragmentItem = 0;
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);
        mViewPager.setOffscreenPageLimit(1);

        // Removes the earlier callback so rebuilding the pager does not stack callbacks.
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
                mCurrentID = mISortApiList.get(position).getId();

                mSortAdapter.setCurrent(mCurrentID);
                // Keeps the strip in step with the pager; beyond page 1 it scrolls to position + 1
                // to allow for the "none" entry.
                if (position <= 1) {
                    mRvSort.scrollToPosition(position);
                } else {
                    mRvSort.scrollToPosition(position + 1);
                }
            }
        });

    }


    /**
     * Returns null when the page has no item at the checked index, or when an untyped item has
     * neither a local file nor a built-in copy and so needs downloading first; typed items are
     * converted directly.
     */
    private Transition getTransition() {


        TransitionInfo info = (TransitionInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);

        if (info == null)
            return null;
        if (info.getType() == null) {
            if (info.isExistFile(getContext())
                    || info.isBuiltIn()) {
                return fixTransition(info);
            }

            return null;
        } else {
            return fixTransition(info);
        }
    }


    /**
     * Converts the resource through TransitionManager and, on a format error, shows a toast and
     * returns null.
     */
    private Transition fixTransition(TransitionInfo info) {
        TransitionManager manager = TransitionManager.getInstance();
        Transition transition = manager.fixTransition(getContext(), info, info.getId());
        if (transition.isIsError()) {
            onToast(getString(R.string.error_format));
            transition = null;
        }

        return transition;
    }


    private void switchTransition(boolean isAll) {

        // Guarantees a non-null transition so the code below can set its duration.
        if (mTransition == null) {
            transitionNone();
        }
        if (isAll) {
            mTransition.setDuration(mDuration);
            ArrayList<Scene> sceneArrayList = mListener.getSceneList();
            for (int i = 0; i < sceneArrayList.size(); i++) {
                Scene scene = sceneArrayList.get(i);
                // Each scene gets its own copy, so later duration changes do not leak across
                // scenes.
                scene.setTransition(mTransition.copy());
                mListener.getVirtualVideo().updateScene(scene);
            }
        } else {

            Scene scene = mListener.getScene();
            if (scene != null && mTransition != null) {
                mTransition.setDuration(mDuration);
                // The single-scene path stores mTransition itself, so later edits to mTransition
                // also change this scene's object.
                scene.setTransition(mTransition);
                mListener.getVirtualVideo().updateScene(scene);
            }
        }


        mListener.onPreview(isAll);

        // Refreshes the "none" highlight after the scene changes.
        showTime();
    }


    /**
     * Builds a "none" transition tagged with a TransitionTagInfo whose path is the title; no sort
     * id is set on the tag.
     */
    private void transitionNone() {

        Transition transition = new Transition(TransitionType.TRANSITION_NULL);
        transition.setTitle(getString(R.string.vemultitrack_none));
        TransitionTagInfo info = new TransitionTagInfo();
        info.setPath(transition.getTitle());
        transition.setTag(info);
        mTransition = transition;

    }


    //还原选中(打开时候：先判断是否有数据，有则选中对应位置，无则选none)
    private void restoreSelected() {
        // Runs before the guard so the "none" highlight updates even before the pager exists.
        showTime();
        if (mRvSort == null || mPageAdapter == null)
            return;

        if (mTransition != null) {
            Object object = mTransition.getTag();
            if (object instanceof TransitionTagInfo) {
                String page = null;
                TransitionTagInfo info = (TransitionTagInfo) object;
                mCurrentID = info.getSortId();
                mCheckID = mCurrentID;
                mSortAdapter.setCurrent(mCurrentID);
                //有数据
                int sort = mSortAdapter.getChecked();
                // The strip's checked index includes the "none" entry, so a checked index of 3
                // selects page 2.
                mCurFragmentItem = --sort;
                mViewPager.setCurrentItem(sort, true);
                page = info.getResourceId();

                mPageAdapter.setChecked(mCurFragmentItem, mCurFragmentItem);
                mPageAdapter.setPosition(mCurFragmentItem, page);
                return;
            }
        }

        // Without a tagged transition the selection falls back to "none" and clears the checked
        // page item.
        mSortAdapter.setLastCheck(1);
        mPageAdapter.setPosition(mCheckID, -1);


    }

    private void showTime() {
        if (mViewPager == null) {
            return;
        }

        // Highlights "none" when there is no transition or its type is TRANSITION_NULL.
        mSortAdapter.setSelectNone(mTransition == null || mTransition.getType() == TransitionType.TRANSITION_NULL);


    }

    private void onToast(String hint) {
        SysAlertDialog.showAutoHideDialog(getContext(), "", hint, Toast.LENGTH_SHORT);
    }

    @Override
    public int onBackPressed() {
        // Both the confirm button and back confirm the current choice through the host.
        mListener.onSure();
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the category model when the fragment is destroyed.
        if (mTransitionModelEx != null) {
            mTransitionModelEx.recycle();
        }
    }
}
