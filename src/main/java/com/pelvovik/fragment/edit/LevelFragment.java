/*
 * Changes where the selected picture-in-picture collage sits in the stacking order, among the
 * collages visible at the current playback position. As a registered position listener,
 * onGetPosition collects the ids of scene-independent collages active at that time, finds the
 * selected collage's rank and refreshes the adapter when anything changed. Clicking an item moves
 * the selected collage to the clicked collage's index in the shared list, rebuilds the editor's
 * collages through DataManager, and recomputes. A mask covers the list while no collage is
 * selected or the selected one is not active.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.LevelAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.utils.EditStaticCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 层级
 */
public class LevelFragment extends BaseFragment implements PreviewPositionListener {

    private RecyclerView mRvLevel;
    private CollageInfo mCollageInfo;//选中的画中画
    private VideoHandlerListener mListener;
    private ArrayList<CollageInfo> mCollageInfos = new ArrayList<>();
    private LevelAdapter mLevelAdapter;
    private ArrayList<Integer> mIdList = new ArrayList<>();
    private View mMask;
    /**
     * True from attach or reshow until onBackPressed; while false, loadVideo does not refresh the
     * adapter.
     */
    private boolean mIsShow = false;
    /**
     * 1-based rank of the selected collage among the active ones; setting it to 0 or -1 forces the
     * next onGetPosition to refresh.
     */
    private int mCurrentLevel = 0;
    private LevelListener mLevelListener;

    public static LevelFragment newInstance() {
        return new LevelFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
        mIsShow = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        boolean isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_level, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_level, container, false);
        }
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_levels);

        if (mListener != null) {
            mListener.registerPositionListener(this);
            // Reorders are made in place on the list this call returns.
            mCollageInfos = mListener.getParamHandler().getCollageList();
        }
        initView();
        return mRoot;
    }

    private void initView() {
        //初始化层级
        mRvLevel = (RecyclerView) $(R.id.rv_level);
        mMask = $(R.id.mask);
        Context context = getContext();
        if (context == null) return;
        mRvLevel.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mLevelAdapter = new LevelAdapter(context);
        // Each item is a collage id; an undo step is saved before the indices are searched.
        mLevelAdapter.setOnItemClickListener((position, item) -> {
            int id = (int) item;
            if (mCollageInfos == null || mCollageInfo == null) return;
            mListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_level), EditStaticCode.MODE_PIP);

            // One pass finds the selected collage's index and the clicked id's index, stopping
            // once both are known. Clicking the selected collage itself sets only toIndex, so the
            // method returns without a move.
            int index = -1;
            int toIndex = -1;
            for (int i = 0; i < mCollageInfos.size(); i++) {
                CollageInfo collageInfo = mCollageInfos.get(i);
                if (collageInfo.getId() != id) {
                    if (mCollageInfo.getId() == collageInfo.getId()) {
                        index = i;
                        if (toIndex != -1) {
                            break;
                        }
                    }
                } else {
                    toIndex = i;
                    if (index != -1) {
                        break;
                    }
                }
            }
            if (index == -1 || toIndex == -1) return;
            swap(mCollageInfos, index, toIndex);
            // The collages are removed and added again so the editor follows the new list order.
            DataManager.removeCollage(mListener.getEditorVideo(), mCollageInfos);
            DataManager.updateCollage(mListener.getEditorVideo(), mCollageInfos);
            // Computed levels are at least 1, so 0 forces the adapter refresh.
            mCurrentLevel = 0;
            onGetPosition(mListener.getCurrentPosition());
        });
        mRvLevel.setAdapter(mLevelAdapter);
        onGetPosition(mListener.getCurrentPosition());
    }

    /**
     * Moves rather than swaps: elements in between shift by one, so [A,B,C,D] from 0 to 2 becomes
     * [B,C,A,D]; equal indices leave the list unchanged.
     */
    private void swap(List<CollageInfo> list, int fromIndex, int toIndex) {
        if (list == null) {
            throw new IllegalStateException("The list can not be empty...");
        }
        CollageInfo collageInfo = list.get(fromIndex);
        int i;
        if (fromIndex < toIndex) {
            for (i = fromIndex; i < toIndex; i++) {
                list.set(i, list.get(i + 1));
            }
            list.set(toIndex, collageInfo);
        }
        if (fromIndex > toIndex) {
            for (i = fromIndex; i > toIndex; i--) {
                list.set(i, list.get(i - 1));
            }
            list.set(toIndex, collageInfo);
        }
    }

    private void loadVideo() {
        if (!mIsShow) return;
        if (mMask.getVisibility() == View.GONE && mLevelAdapter != null) {
            // The adapter takes the ids and the selected item's 0-based index.
            mLevelAdapter.addAll(mIdList, mCurrentLevel - 1);
        }
    }

    @Override
    public void onGetPosition(int currentPosition) {
        if (mMask == null || !isRunning) return;
        if (mCollageInfo == null) {
            mMask.setVisibility(View.VISIBLE);
            return;
        }
        mMask.setVisibility(View.GONE);
        int level = 1;
        boolean isReset = false;
        ArrayList<Integer> list = new ArrayList<>();
        // Walks from the end, so mIdList is in reverse list order; a collage is active only when
        // start < position < end, both strictly. With A, B and C all active and B selected, the
        // walk meets C and then B, giving level 2.
        for (int i = mCollageInfos.size() - 1; i >= 0; i--) {
            CollageInfo collageInfo = mCollageInfos.get(i);
            if (!collageInfo.isBindScene()) {
                if (collageInfo.getStart() < currentPosition && collageInfo.getEnd() > currentPosition) {
                    list.add(collageInfo.getId());
                    if (!isReset && !mIdList.contains(collageInfo.getId())) {
                        isReset = true;
                    }
                }
                if (collageInfo.getId() == mCollageInfo.getId()) {
                    if (collageInfo.getStart() < currentPosition && collageInfo.getEnd() > currentPosition) {
                        level = list.size();
                    } else {
                        // When the selected collage is not active, the mask is shown and the list
                        // is not refreshed.
                        mMask.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
        }

        // Refreshes when the rank changes, an id not shown before appears, or the count differs.
        if (level != mCurrentLevel || isReset || mIdList.size() != list.size()) {
            mCurrentLevel = level;
            mIdList.clear();
            mIdList.addAll(list);
            loadVideo();
        }
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        mCollageInfo = collageInfo;
        if (mMask != null) {
            // Before the views exist, the call in initView computes the state.
            onGetPosition(mListener.getCurrentPosition());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // -1 never equals a computed level, so reshowing always refreshes, with the collage
            // list read again.
            mCurrentLevel = -1;
            mIsShow = true;
            mCollageInfos = mListener.getParamHandler().getCollageList();
            onGetPosition(mListener.getCurrentPosition());
        }
    }

    @Override
    public int onBackPressed() {
        if (mLevelListener != null && mCollageInfo != null) {
            // Reports the selected collage id to the LevelListener when the panel is closed.
            mLevelListener.onSwap(mCollageInfo.getId());
        }
        mIsShow = false;
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListener != null) {
            // Pairs with the registration in onCreateView.
            mListener.unregisterPositionListener(this);
        }
    }

    public void setLevelListener(LevelListener levelListener) {
        mLevelListener = levelListener;
    }

    public interface LevelListener {
        void onSwap(int id);
    }
}
