/*
 * Loads the effect categories, picks the freeze category and shows its effects in a child
 * selection page. A tap on a downloaded effect pauses playback and builds an EffectInfo over the
 * next three seconds of the timeline, which the host previews through onFreeze. The last freeze
 * the host accepts waits in mEffectInfo until saveData, run from onBackPressed, records an undo
 * step, adds that effect, saves the draft and clears it. mListener comes from the host context in
 * onAttach and is used by the tap and save steps.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;

import java.util.ArrayList;

/**
 * 定格: the freeze effects (the 定格 category of the effects); a tap freezes the frame at the play
 * position with the effect, 3 s long. saveData keeps it.
 */
public class FreezeFragment extends BaseFragment {

    private static final String KEY_TYPE_URL = "freeze_type_url";
    private static final String KEY_URL = "freeze_url";
    private static final String FREEZE = "定格";
    /**
     * Length of a freeze in milliseconds; the end is cut short at the video's duration less the
     * theme's last part.
     */
    private static final int FREEZE_DURATION = 3000;

    private VideoHandlerListener mListener;
    private SortModel mSortModel;
    private DataSelectionFragment mPage;
    /**
     * The freeze the host accepted last; null when none was made or after saveData, and saveData
     * then does nothing.
     */
    private EffectInfo mEffectInfo;
    private TextView mTvState;

    public static FreezeFragment newInstance(String typeUrl, String url) {
        FreezeFragment fragment = new FreezeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE_URL, typeUrl);
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_freeze, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_freeze);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        mTvState = $(R.id.tvState);
        mTvState.setText(R.string.loading);
        String typeUrl = getArguments() == null ? null : getArguments().getString(KEY_TYPE_URL);
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        mSortModel = new SortModel(getContext(), typeUrl, url, "specialeffects", new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> list) {
                // Takes the first entry at once, then replaces it with the first one named 定格 or
                // typed freeze and stops there; for [A, B named 定格, C] the result is B, and with
                // no match it stays A.
                ISortApi freeze = null;
                for (ISortApi api : list) {
                    if (freeze == null || FREEZE.equals(api.getName()) || "freeze".equalsIgnoreCase(api.getType())) {
                        freeze = api;
                    }
                    if (FREEZE.equals(api.getName()) || "freeze".equalsIgnoreCase(api.getType())) {
                        break;
                    }
                }
                // An empty list leaves freeze null; the callback may also arrive after the
                // fragment was removed, and then no child page is added.
                if (freeze == null || !isAdded()) {
                    mTvState.setText(R.string.data_null);
                    return;
                }
                mTvState.setVisibility(View.GONE);
                showPage(url, freeze);
            }

            @Override
            public void onFailed(String error) {
                mTvState.setText(R.string.data_null);
            }
        });
        mSortModel.getApiSort();
        return mRoot;
    }

    private void showPage(String url, ISortApi sortApi) {
        mPage = DataSelectionFragment.newInstance("specialeffects", url, sortApi, 0, true, 1);
        mPage.setListener(new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object object, ISortApi api) {
                // The page's items are EffectFilterInfo here, so the item at the tapped position
                // is cast to it.
                EffectFilterInfo info = (EffectFilterInfo) mPage.getCurrent(position);
                int registered = EffectManager.getInstance().getRegistered(info.getFile());
                // A zero id is read as not yet downloaded: the download starts, a toast says so,
                // and the user must tap again once it is done.
                if (registered == 0) {
                    mPage.onDown(position);
                    onToast(getString(R.string.dialog_download_ing));
                    return;
                }
                mPage.setCheckItem(api.getId(), position);
                onFreeze(info, registered);
            }

            @Override
            public void onData(int index, ArrayList items) {
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.flData, mPage).commitAllowingStateLoss();
    }

    private void onFreeze(EffectFilterInfo info, int filterId) {
        mListener.onVideoPause();
        // Times are in seconds for the EffectInfo. With the play position at 10000 ms, a 12000 ms
        // video and a 1000 ms theme end, the range is 10 s to 11 s; at 11500 ms the end falls
        // before the start and nothing is added.
        float start = Utils.ms2s(mListener.getCurrentPosition());
        float end = Utils.ms2s(Math.min(mListener.getCurrentPosition() + FREEZE_DURATION,
                mListener.getDuration() - mListener.getParamHandler().getThemeLast()));
        if (end <= start) {
            onToast(getString(R.string.add_failed));
            return;
        }
        EffectInfo effectInfo = new EffectInfo(filterId);
        effectInfo.setTimelineRange(start, end);
        effectInfo.setUniformParamList(EffectsFragment.copyParamList(info));
        // The tag keeps the effect's file, name, the 定格 category and a new id with the effect.
        effectInfo.setTag(new EffectsTag(info.getFile(), info.getName(), FREEZE, Utils.getId()));
        // Only a freeze the host accepts is kept for saveData; a refused one is dropped, and a
        // later accepted tap replaces the kept one.
        if (mListener.onFreeze(effectInfo, info.getFreeZePath(), false)) {
            mEffectInfo = effectInfo;
        }
    }

    /**
     * Keeps the freeze chosen (called when the panel is left).
     */
    public void saveData() {
        if (mEffectInfo != null) {
            // The step is recorded before addEffect changes the effects, then the draft is saved
            // in spindle mode.
            mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_freeze), EditStaticCode.MODE_SPINDLE);
            mListener.getParamHandler().addEffect(mEffectInfo, true);
            mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_SPINDLE);
            // Cleared so a second call does not add the same effect again.
            mEffectInfo = null;
        }
    }

    @Override
    public int onBackPressed() {
        saveData();
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void onDestroy() {
        // The model is null when the view was never created or it was already recycled.
        if (mSortModel != null) {
            mSortModel.recycle();
            mSortModel = null;
        }
        super.onDestroy();
    }
}
