/*
 * Lets the user pick a video transition for the current scene, set its length, apply it to every
 * scene, draw random ones, or clear it. onAttach reads the bundle and takes the host as ILoading
 * and VideoHandlerListener. onCreateView wires the views and then starts SortModelEx loading the
 * categories. A successful load builds the ViewPager2 pages. A clicked item becomes a Transition
 * through TransitionManager, and switchTransition hands it to the host's onTransition.
 * mTransition, mDuration, mCurrentID/mCheckID and mCurFragmentItem are shared by all these paths,
 * and the host feeds the duration bound and current transition through setMax.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.TransitionHelper;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 转场工具 </p>
 */
public class TransitionFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onAttach.
     */
    private final static String DATA_URL = "data_url";
    private final static String TYPE_URL = "type_url";
    private final static String MIN_VER = "param_min_ver";
    private CustomLoadingView mLoadingView;
    private View mContainerView;
    protected ImageView ivNone;
    private RecyclerView mRvSort;
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private EditDataPageAdapter mPageAdapter;
    private SortAdapter mSortAdapter;
    ILoading mLoadingListener;
    VideoHandlerListener mListener;
    private SeekBar mSbDuration;
    private TextView mTvDuration;
    private LinearLayout mLlTime;

    private String mDataUrl;
    private String mTypeUrl;
    private int mMinVer;

    /**
     * Both lists receive the same categories in onSort: this one feeds the sort strip,
     * mISortApiList feeds the page adapter and the position-to-id lookups.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private final ArrayList<ISortApi> mISortApiList = new ArrayList<>();
    private SortModelEx mTransitionModelEx;
    /**
     * mCurrentID is the category id currently shown; mCheckID is the category that holds the
     * checked item, set on item click and in restoreSelected.
     */
    private String mCurrentID;
    private String mCheckID;

    /**
     * mCurFragmentItem is the index of the visible page, one page per category; mCheckPosition is
     * the index inside that page of the last clicked item.
     */
    private int mCurFragmentItem = 0;
    private int mCheckPosition;

    private TransitionHelper mTransitionHelper;
    private Transition mTransition;

    private ExtTextView mBtnRandom;

    /**
     * Duration in seconds, kept in MIN..MIN+mDurationScope; with the default scope of 1.9 that is
     * 0.1 to 2.0 s.
     */
    float mDuration = 1f;
    private final float MIN = 0.1f;
    private float mDurationScope = 1.9f;
    /**
     * Formats durations for the label, e.g. 1.5 becomes "1.50".
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("##0.00");
    /**
     * Makes onSaveMediaStep run once per showing of this fragment; onHiddenChanged clears it when
     * the fragment is shown again.
     */
    private boolean mIsChange = false;

    /**
     * Both are passed to EditDataPageAdapter; onCreateView sets orientation false in both branches
     * and count to 5 on pad, 4 otherwise.
     */
    private boolean orientation = true;
    private int count = 1;

    public TransitionFragment() {
    }

    /**
     * Arguments must be set here, before attach, because onAttach reads them.
     */
    public static TransitionFragment newInstance(String dataUrl, String typeUrl, int minVer) {
        TransitionFragment fragment = new TransitionFragment();
        Bundle args = new Bundle();
        args.putString(DATA_URL, dataUrl);
        args.putString(TYPE_URL, typeUrl);
        args.putInt(MIN_VER, minVer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context has to implement both interfaces, or these casts throw
        // ClassCastException.
        mLoadingListener = (ILoading) context;
        mListener = (VideoHandlerListener) context;
        Bundle arguments = getArguments();
        // Without arguments the URLs stay null, so init shows the url_null error instead of
        // loading.
        if (arguments != null) {
            mDataUrl = arguments.getString(DATA_URL);
            mTypeUrl = arguments.getString(TYPE_URL);
            mMinVer = arguments.getInt(MIN_VER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            orientation = false;
            count = 5;
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_transition, container, false);
        } else {
            orientation = false;
            count = 4;
            mRoot = inflater.inflate(R.layout.fragment_edit_transition, container, false);
        }
        ((TextView) $(R.id.tvTitle)).setText(getText(R.string.transition));
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        // The order matters: initView creates the views the later steps use, initRecycler creates
        // mSortAdapter that init fills, and init creates mTransitionHelper used by the random and
        // apply-all buttons.
        initView();
        initRecycler();
        init();
        return mRoot;
    }

    private void init() {
        mPageName = getString(R.string.transition);

        // With no transition supplied through setMax, the selection starts as "none" lasting 1 s.
        if (mTransition == null) {
            mTransition = new Transition(TransitionType.TRANSITION_NULL);
            mTransition.setDuration(1f);
        }

        if (TextUtils.isEmpty(mTransition.getTitle())) {
            mTransition.setTitle(getString(R.string.vemultitrack_none));
        }

        ivNone = (ImageView) $(R.id.sort_none);
        ivNone.setOnClickListener(v -> onNone());
        // Shows any categories already held from an earlier load before the fetch below replaces
        // them.
        mSortAdapter.addAll(mISortApis, 0);

        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
        } else {
            // Fetches the "transition" categories. onSort receives them on success; onFailed shows
            // the error with a retry path through the loading view.
            mTransitionModelEx = new SortModelEx(getContext(), mTypeUrl, mDataUrl, "transition", new SortModel.SortCallBack() {
                @Override
                public void onFailed(String error) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.loadError(error);
                }

                @Override
                public void onSort(ArrayList<ISortApi> iSortApis) {
                    // A null result counts as empty, which falls through to onFailed with
                    // data_null below.
                    mISortApis.clear();
                    mISortApiList.clear();
                    if (iSortApis != null) {
                        mISortApis.addAll(iSortApis);
                        mISortApiList.addAll(iSortApis);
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
            mTransitionModelEx.getApiSort(mMinVer);
        }

        // Receives transitions produced by getRandom(n). Several results are applied scene by
        // scene; a single result becomes the current pick; an empty list does nothing.
        mTransitionHelper = new TransitionHelper(getContext(), list -> {
            if (list.size() > 1) {
                List<Scene> sceneList = mListener.getSceneList();
                int min = Math.min(list.size(), sceneList.size());
                for (int i = 0; i < min; i++) {
                    Scene scene = sceneList.get(i);
                    Transition transition = list.get(i);
                    if (transition != null) {
                        // Each transition is capped at a third of its scene and of the next scene.
                        // For example, with scenes of 6 s and 3 s the first transition gets min(2,
                        // 1) = 1 s; the last pair uses only its own scene.
                        float maxDuration = scene.getDuration() / 3.0f;
                        if (i < min - 1) {
                            Scene scene2 = sceneList.get(i + 1);
                            maxDuration = Math.min(scene2.getDuration() / 3.0F, maxDuration);
                        }
                        transition.setDuration(maxDuration);
                        scene.setTransition(transition);
                        // Each scene is updated on its own, then the host refreshes once after the
                        // loop.
                        mListener.getEditorVideo().updateScene(scene);
                    }
                }
                mListener.onRefresh(true);
            } else if (list.size() == 1) {
                // A single random result goes through the same path as a manual pick, so duration,
                // undo step and highlight all follow.
                mTransition = list.get(0);
                switchTransition(false);
                restoreSelected();
            }
        });
    }

    private void initView() {
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Returns false when no model exists (missing URLs), so the loading view knows no
                // reload was started.
                if (mTransitionModelEx != null) {
                    mTransitionModelEx.getApiSort(mMinVer);
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
        mRvSort = (RecyclerView) $(R.id.sort_transition);

        mViewPager = (ViewPager2) $(R.id.viewpager);

        mBtnRandom = (ExtTextView) $(R.id.btn_random);
        mTvDuration = (TextView) $(R.id.tvTransitionDuration);

        // The selected state tells Apply All to draw one random transition per scene instead of
        // copying the current one.
        mBtnRandom.setOnClickListener(v -> {
            mBtnRandom.setSelected(true);
            mTransitionHelper.getRandom(1);
        });

        $(R.id.btnApplyAll).setVisibility(View.VISIBLE);
        $(R.id.btnApplyAll).setOnClickListener(v -> {
            if (mBtnRandom.isSelected()) {
                mTransitionHelper.getRandom(mListener.getSceneList().size());
            } else {
                switchTransition(true);
            }
        });

        mSbDuration = (SeekBar) $(R.id.sbTransitionTime);
        mSbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps progress linearly onto MIN..MIN+scope: with max 100, progress 50 and
                    // scope 1.9, 0.1 + 0.5 × 1.9 = 1.05 s. Only user drags change mDuration;
                    // programmatic setProgress does not.
                    double duration = MIN + (progress / (seekBar.getMax() + 0.0f)) * mDurationScope;
                    mTvDuration.setText(getString(R.string.long_s, mDecimalFormat.format(duration)));
                    mDuration = (float) duration;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The transition is re-applied once the finger lifts, not on every progress step.
                switchTransition(false);
            }
        });

        mTvDuration.setText(getString(R.string.long_s, mDecimalFormat.format(mDuration)));
        // Inverse of the drag mapping: with max 100 and 1 s, 100 × 0.9 / 1.9 = 47.4, truncated to
        // 47.
        mSbDuration.setProgress((int) (mSbDuration.getMax() * (mDuration - MIN) / mDurationScope));
        mLlTime = (LinearLayout) $(R.id.ll_time);

        mContainerView = mRoot.findViewById(R.id.fragment);
        // Opens TransitionRoleFragment in the child container; its callbacks reuse this fragment's
        // host listeners.
        $(R.id.btnGlobal).setOnClickListener(view -> {
            final TransitionRoleFragment fragment = TransitionRoleFragment.newInstance();
            fragment.setListener(new TransitionRoleFragment.OnRoleListener() {
                @Override
                public void onSure() {
                    hideFragment();
                }

                @Override
                public void onPreview(int num, int from) {
                    // A negative position means nothing to preview.
                    if (from < 0) {
                        return;
                    }
                    // The preview window spans 0.6 × Utils.s2ms(mDuration) on each side of from,
                    // with the start clamped at 0.
                    int from2 = (int) (from - Utils.s2ms(mDuration) * 0.6f);
                    int to = (int) (from + Utils.s2ms(mDuration) * 0.6f);
                    mListener.onPreview(num, Math.max(0, from2), to);
                }

                @Override
                public VideoHandlerListener getVideoListener() {
                    return mListener;
                }

                @Override
                public ILoading getLoadingListener() {
                    return mLoadingListener;
                }
            });
            changeFragment(fragment);
        });
    }

    /**
     * Clears the checked item on the current page, drops random mode, applies a "none" transition
     * to the current scene and disables the none button until something else is picked.
     */
    private void onNone() {
        if (null != mPageAdapter) {
            mPageAdapter.setPosition(mCurrentID, -1);
        }
        mBtnRandom.setSelected(false);
        transitionNone();
        switchTransition(false);
        ivNone.setEnabled(false);
    }

    private void initRecycler() {
        mRvSort.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true));
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvSort.setAdapter(mSortAdapter);
        // The clicked object is a category id. The pager jumps to that page and the checked marker
        // moves from the previous page to the new one.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, object) -> {
            mCurrentID = object;
            int lastItem = mCurFragmentItem;
            if (mViewPager.getCurrentItem() != position) {
                mViewPager.setCurrentItem(position, true);
            }

            if (null != mPageAdapter) {
                mPageAdapter.setChecked(lastItem, position);
                mPageAdapter.scrollToPosition(position, 0);
            }
            // Updated only after setChecked, which needs the old index.
            mCurFragmentItem = position;
        });
    }

    /**
     * Runs after every successful load, so the previous adapter is recycled before a new one is
     * built.
     */
    private void initViewPage() {
        if (null != mPageAdapter) {
            mPageAdapter.recycler();
        }

        // Finds the page of the current transition's category from its tag; getChecked can be
        // negative when nothing matches, hence the clamp below.
        if (mTransition != null) {
            Object tag = mTransition.getTag();
            if (tag instanceof TransitionTagInfo) {
                TransitionTagInfo transitionTagInfo = (TransitionTagInfo) tag;
                mCurrentID = transitionTagInfo.getSortId();
                mSortAdapter.setCurrent(mCurrentID);
                mCurFragmentItem = mSortAdapter.getChecked();
            }
        }
        if (mCurFragmentItem < 0) mCurFragmentItem = 0;
        mPageAdapter = new EditDataPageAdapter(this, mISortApiList, mDataUrl, "transition",
                orientation, count, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int pagePosition, Object object, ISortApi apiSort) {
                // Records where the item sits before onSelectedImp resolves it into a Transition.
                mPageAdapter.setPosition(apiSort.getId(), pagePosition);
                mCurrentID = apiSort.getId();
                mCheckID = mCurrentID;
                mCheckPosition = pagePosition;
                onSelectedImp();
            }

            @Override
            public void onData(int position, ArrayList objects) {
                // Only the visible page's data hides the loader and restores the selection; pages
                // loading offscreen are ignored here.
                if (position == mCurFragmentItem) {
                    mLoadingView.setVisibility(View.GONE);
                    mCurrentID = mISortApiList.get(position).getId();
                    restoreSelected();
                }
            }
        });

        // The pager opens on the first page; restoreSelected moves it to the transition's category
        // once that page's data arrives.
        mCurFragmentItem = 0;
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, true);
        // Keeps up to three pages on each side alive, so their data stays loaded while swiping.
        mViewPager.setOffscreenPageLimit(3);
        // Removing the old callback stops rebuilt pagers from stacking page callbacks.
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
                // Keeps the sort strip in step with swipes.
                mCurFragmentItem = position;
                mCurrentID = mISortApiList.get(position).getId();
                mSortAdapter.setCurrent(mCurrentID);
                mRvSort.smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Does nothing while isRunning is false. A null result from getTransition leaves the current
     * transition unchanged.
     */
    private void onSelectedImp() {
        if (!isRunning) {
            return;
        }

        mSortAdapter.setCurrent(mCurrentID);
        Transition localPath = getTransition();
        if (localPath != null) {
            mTransition = localPath;
            switchTransition(false);
            ivNone.setEnabled(true);
        }
    }

    private Transition getTransition() {
        // The item is looked up on the current page, so mCurFragmentItem must still point at the
        // page that was clicked.
        Object object = mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        TransitionInfo data = (TransitionInfo) object;
        if (data == null) {
            return null;
        }
        // Items with no type need a local file unless they are built in. A missing file triggers a
        // download, or a network toast when checkNetworkInfo returns 0, and null is returned, so
        // nothing is applied yet.
        if (data.getType() == null) {
            if (!data.isExistFile(getContext()) && !data.isBuiltIn()) {
                if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                    onToast(R.string.please_check_network);
                } else {
                    mPageAdapter.onDown(mCurFragmentItem, mCheckPosition);
                }
                return null;
            }
            return fixTransition(data);
        } else {
            return fixTransition(data);
        }
    }

    private Transition fixTransition(TransitionInfo data) {
        // A transition flagged as an error yields a format toast and null, so the caller keeps the
        // old selection.
        Transition transition = TransitionManager.getInstance().fixTransition(getContext(),data, data.getId());
        if (transition.isIsError()) {
            onToast(getString(R.string.error_format));
            return null;
        }
        return transition;
    }

    /**
     * The host passes the largest allowed duration and the scene's current transition. The scope
     * is set so the slider's top equals that duration: with 3 s the scope is 2.9 and a 4 s
     * transition is clamped to 3. The view null checks allow calls before onCreateView.
     */
    public void setMax(float duration, Transition transition) {
        mDurationScope = duration - MIN;
        mTransition = transition;
        if(mTransition != null){
            mDuration = mTransition.getDuration();
        }
        mDuration = Math.min(mDuration,duration);
        if(mTvDuration != null) {
            mTvDuration.setText(getString(R.string.long_s, mDecimalFormat.format(mDuration)));
        }
        if(mSbDuration != null) {
            mSbDuration.setProgress((int) (mSbDuration.getMax() * (mDuration - MIN) / mDurationScope));
        }
        restoreSelected();
    }

    /**
     * Builds one entry per scene for apply-all (the same instance repeated) or a single entry
     * otherwise; a null current transition is replaced by "none" first.
     */
    private void switchTransition(boolean isAllChanged) {
        ArrayList<Transition> paths = new ArrayList<>();
        if (mTransition == null) {
            transitionNone();
        }
        if (isAllChanged) {
            for (int i = 0; i < mListener.getSceneNum(); i++) {
                paths.add(mTransition);
            }
        } else {
            paths.add(mTransition);
        }

        // Empty only for apply-all when the host reports zero scenes.
        if (paths.size() <= 0) return;
        for (Transition transition : paths) {
            if (transition != null) {
                // Every entry takes the slider's duration; a repeated instance is simply set
                // again.
                transition.setDuration(mDuration);
            }
        }
        // Saves one undo step named after the page before the first change of each showing.
        if (!mIsChange) {
            mIsChange = true;
            mListener.getParamHandler().onSaveMediaStep(getString(R.string.transition));
        }
        showTime();
        mListener.onTransition(paths);
    }

    /**
     * Builds a "none" transition that still carries a TransitionTagInfo whose path is the none
     * title.
     */
    private void transitionNone() {
        Transition transition = new Transition(TransitionType.TRANSITION_NULL);
        transition.setTitle(getString(R.string.vemultitrack_none));
        TransitionTagInfo transitionTagInfo = new TransitionTagInfo();
        transitionTagInfo.setPath(transition.getTitle());
        transition.setTag(transitionTagInfo);
        mTransition = transition;
    }

    /**
     * Brings the UI back in line with mTransition. A TransitionTagInfo tag selects its category,
     * page and resource; anything else clears the selection and disables the none button. Nothing
     * happens before the strip and pager exist.
     */
    private void restoreSelected() {
        showTime();
        if (mRvSort != null && mPageAdapter != null) {
            if (mTransition != null) {
                Object tag = mTransition.getTag();
                if (tag instanceof TransitionTagInfo) {
                    TransitionTagInfo transitionTagInfo = (TransitionTagInfo) tag;
                    mCurrentID = transitionTagInfo.getSortId();
                    mCheckID = mCurrentID;
                    mSortAdapter.setCurrent(mCurrentID);
                    mCurFragmentItem = mSortAdapter.getChecked();
                    mViewPager.setCurrentItem(mCurFragmentItem, true);
                    mPageAdapter.setChecked(mCurFragmentItem, mCurFragmentItem);
                    // Uses the index-and-resource overload, unlike the id-and-position call used
                    // elsewhere.
                    mPageAdapter.setPosition(mCurFragmentItem, transitionTagInfo.getResourceId());
                    ivNone.setEnabled(true);
                    return;
                }
            }
            ivNone.setEnabled(false);
            mSortAdapter.setLastCheck(0);
            mPageAdapter.setPosition(mCheckID, -1);
        }
    }

    /**
     * The duration row shows only for a real transition; INVISIBLE keeps its space so the layout
     * does not jump.
     */
    private void showTime() {
        if (mLlTime == null) {
            return;
        }
        if (mTransition != null && mTransition.getType() != TransitionType.TRANSITION_NULL) {
            mLlTime.setVisibility(View.VISIBLE);
        } else {
            mLlTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after state is saved; the container is
     * shown after the swap is queued.
     */
    private void changeFragment(BaseFragment f) {
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment, f);
        ft.commitAllowingStateLoss();
        mContainerView.setVisibility(View.VISIBLE);
    }

    final void hideFragment() {
        mContainerView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the category loader only if init created one (URLs present).
        if (null != mTransitionModelEx) {
            mTransitionModelEx.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Lets the next showing save a fresh undo step.
        if (!hidden) {
            mIsChange = false;
        }
    }

    /**
     * Back first closes an open child panel. Otherwise it drops the current transition and reports
     * onSure(false); both paths return -1.
     */
    @Override
    public int onBackPressed() {
        if (mContainerView.getVisibility() == View.VISIBLE) {
            hideFragment();
            return -1;
        }
        mTransition = null;
        mListener.onSure(false);
        return -1;
    }
}
