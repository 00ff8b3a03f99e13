/*
 * Hosts one of two child fragments in R.id.fragmentChild, a lookup-filter list or a
 * filter-parameter editor, chosen by two radio buttons and by the boolean given at creation.
 * newInstance packs a parcelable configuration and that boolean into the arguments, and onCreate
 * reads them back, so the fragment must be built through newInstance. Each child is created on its
 * first selection and kept until onDestroyView clears both. Parameter edits are pushed to
 * RecorderCore as a tone list, and the confirm icon forwards to the listener's onSure.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.utils.IMediaFilter;
import com.pelvovik.utils.IMediaParamImp;
import com.dalrivio.camera.utils.Utils;

public class FilterGroupFragment extends BaseFragment {
    private FilterConfigFragment mFilterConfigFragment;
    private FilterFragmentLookup mFilterFragmentLookup;
    private RadioButton rbFilterLookup;
    private RadioButton rbFilterConfig;

    private IMediaParamImp mMediaParamImp;

    private NetWorkConfiguration mUIConfig;

    public static final String FILTERLOOKUP = "filterlookup";
    private boolean mIsFilterLookup = false;

    private static final String CONFIGURATION = "configuration";

    public static FilterGroupFragment newInstance(NetWorkConfiguration configuration, boolean filterlookup) {
        FilterGroupFragment fragment = new FilterGroupFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONFIGURATION, configuration);
        args.putBoolean(FILTERLOOKUP, filterlookup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = getString(R.string.filter);

        // getArguments() is dereferenced without a null check; only an instance made by
        // newInstance is guaranteed to have arguments here.
        mIsFilterLookup = getArguments().getBoolean(FILTERLOOKUP);
        mUIConfig = getArguments().getParcelable(CONFIGURATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_filter_group, container, false);

        rbFilterLookup = (RadioButton) $(R.id.rbFilterLookup);
        rbFilterLookup.setOnClickListener(v -> onFilterLookup());

        rbFilterConfig = (RadioButton) $(R.id.rbFilterConfig);
        rbFilterConfig.setOnClickListener(v -> onFilterConfig());

        // Shows the starting child before the radio states are set, so the container is filled
        // even if the user never taps a radio.
        if (mIsFilterLookup) {
            onFilterLookup();
        } else {
            onFilterConfig();
        }

        // The checked states are applied in a posted runnable, which runs on a later pass of the
        // view's message queue after onCreateView has returned, not inline.
        rbFilterLookup.post(new Runnable() {
            @Override
            public void run() {
                if (mIsFilterLookup) {
                    rbFilterLookup.setChecked(true);
                    rbFilterConfig.setChecked(false);
                } else {
                    rbFilterLookup.setChecked(false);
                    rbFilterConfig.setChecked(true);
                }
            }
        });
        $(R.id.ivSures).setOnClickListener(v -> {
            if (null != mOnFilterClickListener) {
                mOnFilterClickListener.onSure();
            }
        });
        return mRoot;
    }

    /**
     * Each call replaces mMediaParamImp with a new IMediaParamImp and hands the child a copy of it
     * as the old value, so edits made before switching away are not carried into the next visit.
     */
    public void onFilterConfig() {
        if (mFilterConfigFragment == null) {
            mFilterConfigFragment = FilterConfigFragment.newInstance();
            mFilterConfigFragment.setEnableApplyToAll(false);
        }
        // setRecorder is called on every selection, not only when the child is first built.
        mFilterConfigFragment.setRecorder();
        mMediaParamImp = new IMediaParamImp();
        IMediaParamImp systemFilterConfig = mMediaParamImp.copy();
        mFilterConfigFragment.setOld(systemFilterConfig);
        // The callbacks read the mMediaParamImp field, not a captured local, so they always act on
        // the instance assigned by the most recent call.
        mFilterConfigFragment.setIMediaFilter(new IMediaFilter() {
            @Override
            public IMediaParamImp getFilterConfig() {
                return mMediaParamImp;
            }

            @Override
            public void onStartTrackingTouch(int progress, float oldV) {
            }

            @Override
            public void onProgressChanged(float value) {
                // Both progress changes and the end of a drag rebuild the whole tone list from
                // mMediaParamImp through Utils.getFilterList and hand it to RecorderCore.
                RecorderCore.setToneList(Utils.getFilterList(mMediaParamImp));
            }

            @Override
            public void onStopTrackingTouch() {
                RecorderCore.setToneList(Utils.getFilterList(mMediaParamImp));
            }
        });

        changeFragment2(R.id.fragmentChild, mFilterConfigFragment);
    }

    /**
     * The URLs are given to the lookup child only when it is created, so mUIConfig must be
     * non-null on the first lookup selection.
     */
    private void onFilterLookup() {
        if (mFilterFragmentLookup == null) {
            mFilterFragmentLookup = FilterFragmentLookup.newInstance();
            mFilterFragmentLookup.setUrl(mUIConfig.mTypeUrl, mUIConfig.mAppDataUrl);
        }
        changeFragment2(R.id.fragmentChild, mFilterFragmentLookup);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int onBackPressed() {
        // Back goes to the lookup child only while the lookup radio is checked. A nonzero result
        // from the child is returned as -1.
        if (rbFilterLookup != null && rbFilterLookup.isChecked()) {
            if (mFilterFragmentLookup != null) {
                if (mFilterFragmentLookup.onBackPressed() != 0) {
                    return -1;
                }
            }
        }

        // Reached when the config radio is checked, when no lookup child exists, or when the child
        // returns 0.
        return super.onBackPressed();
    }

    public OnFilterClickListener mOnFilterClickListener;

    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        mOnFilterClickListener = onFilterClickListener;
    }

    public interface OnFilterClickListener {
        void onSure();

        void setFilterValue(float progress);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping both children makes the next onCreateView build new ones with fresh setup
        // instead of reusing instances tied to the old view.
        mFilterConfigFragment = null;
        mFilterFragmentLookup = null;
    }
}
