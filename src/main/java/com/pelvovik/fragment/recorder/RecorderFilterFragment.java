/*
 * Lists downloadable lookup filters for the camera and reports the chosen one, with a strength, to
 * an OnFilterListener. initView starts a SortModel request, and its first category is shown in a
 * DataSelectionFragment. An item click there either starts a download (no local file yet) or
 * resolves the lookup picture and builds a FilterInfo. The strength bar rewrites that FilterInfo's
 * config and sends it again, pausing the video while the thumb is held. The None button clears the
 * choice; done or back asks the host activity, which must implement OnRecorderFragmentListener, to
 * close the panel.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 拍摄滤镜: lookup filters for the camera, with their strength; "toning" switches to the toning
 * panel.
 */
public class RecorderFilterFragment extends BaseFragment {

    private static final String KEY_TYPE_URL = "rec_filter_type_url";
    private static final String KEY_URL = "rec_filter_url";
    /**
     * Data type given to both SortModel and DataSelectionFragment.
     */
    private static final String TYPE = "filter2";

    private OnRecorderFragmentListener mListener;
    private OnFilterListener mFilterListener;
    private SortModel mSortModel;
    private DataSelectionFragment mPage;
    /**
     * The current filter; null means none, and then the strength bar changes nothing.
     */
    private FilterInfo mFilterInfo;
    private SeekBar mSbStrength;
    private TextView mTvState;

    public static RecorderFilterFragment newInstance(String typeUrl, String url) {
        RecorderFilterFragment fragment = new RecorderFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE_URL, typeUrl);
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setFilterListener(OnFilterListener listener) {
        mFilterListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement OnRecorderFragmentListener, or this cast throws
        // ClassCastException.
        mListener = (OnRecorderFragmentListener) context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recorder_filter;
    }

    @Override
    public void initView(View view) {
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_filter);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        $(R.id.btnToning).setOnClickListener(v -> {
            if (mFilterListener != null) {
                mFilterListener.onToning();
            }
        });
        $(R.id.btnNone).setOnClickListener(v -> {
            mFilterInfo = null;
            if (mPage != null) {
                // An empty id with position -1 clears the list's check mark.
                mPage.setCheckItem("", -1);
            }
            if (mFilterListener != null) {
                mFilterListener.onFilter(null);
            }
        });
        mTvState = $(R.id.tvState);
        mSbStrength = $(R.id.sbStrength);
        mSbStrength.setMax(100);
        // Full strength by default; a newly picked filter takes whatever the bar shows at that
        // moment.
        mSbStrength.setProgress(100);
        mSbStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mFilterInfo != null && mFilterInfo.getLookupConfig() != null) {
                    // Progress 0 - 100 becomes 0 - 1, e.g. 65 gives 0.65; the same FilterInfo is
                    // then sent again so the preview picks up the new strength.
                    mFilterInfo.getLookupConfig().setDefaultValue(progress / 100f);
                    if (mFilterListener != null) {
                        mFilterListener.onFilter(mFilterInfo);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is held and resumes on release.
                if (mFilterListener != null) {
                    mFilterListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mFilterListener != null) {
                    mFilterListener.videoStart();
                }
            }
        });
        String url = getArguments().getString(KEY_URL);
        mTvState.setText(R.string.loading);
        mSortModel = new SortModel(getContext(), getArguments().getString(KEY_TYPE_URL), url, TYPE, new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> list) {
                // An empty list shows the no-data text; a detached fragment also stops here,
                // before any child fragment is added.
                if (list.isEmpty() || !isAdded()) {
                    mTvState.setText(R.string.data_null);
                    return;
                }
                mTvState.setVisibility(View.GONE);
                // Only the first category is shown.
                showPage(url, list.get(0));
            }

            @Override
            public void onFailed(String error) {
                mTvState.setText(R.string.data_null);
            }
        });
        mSortModel.getApiSort();
    }

    private void showPage(String url, ISortApi sortApi) {
        mPage = DataSelectionFragment.newInstance(TYPE, url, sortApi, 0, true, 1);
        mPage.setListener(new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object object, ISortApi api) {
                ICategoryApi item = (ICategoryApi) object;
                // The item is not on the device yet, so a download starts instead of applying it.
                if (TextUtils.isEmpty(item.getLocalPath())) {
                    mPage.onDown(position);
                    return;
                }
                String lookup = getLookupPath(item.getLocalPath());
                // A pack that holds no picture is ignored, and the check mark does not move.
                if (lookup == null) {
                    return;
                }
                mPage.setCheckItem(api.getId(), position);
                VisualFilterConfig config = new VisualFilterConfig(lookup);
                // The new filter keeps the strength the user set for the previous one.
                config.setDefaultValue(mSbStrength.getProgress() / 100f);
                mFilterInfo = new FilterInfo(config, position, item.getId());
                if (mFilterListener != null) {
                    mFilterListener.onFilter(mFilterInfo);
                }
            }

            @Override
            public void onData(int index, ArrayList items) {
            }
        });
        // commitAllowingStateLoss lets the page be added even when the callback arrives after the
        // state was saved.
        getChildFragmentManager().beginTransaction().replace(R.id.flData, mPage).commitAllowingStateLoss();
    }

    /**
     * The lookup picture: the file itself, or the first picture of the unzipped pack.
     */
    private static String getLookupPath(String localPath) {
        // Picture files are used as they are. Anything else is unpacked once into localPath +
        // "_dir" and reused on later calls, e.g. /a/f.zip unpacks to /a/f.zip_dir. If unzip
        // throws, the original path is returned unchanged.
        String lower = localPath.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp")) {
            return localPath;
        }
        String dir = localPath + "_dir";
        try {
            if (!new File(dir).exists()) {
                FileUtils.unzip(localPath, dir);
            }
        } catch (Exception e) {
            return localPath;
        }
        File[] files = new File(dir).listFiles((d, name) -> name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg"));
        if (files == null || files.length == 0) {
            return null;
        }
        // Sorting by path makes the pick stable: of a.png and b.jpg, a.png wins. Webp is accepted
        // as a single file but is not matched inside a pack.
        Arrays.sort(files);
        return files[0].getAbsolutePath();
    }

    @Override
    public int onBackPressed() {
        // Asks the host to close the panel, then returns 0.
        mListener.onSure();
        return 0;
    }

    @Override
    public void onDestroy() {
        if (mSortModel != null) {
            // Releases the model before the fragment goes away; nulling it makes a second
            // onDestroy do nothing here.
            mSortModel.recycle();
            mSortModel = null;
        }
        super.onDestroy();
    }

    public interface OnFilterListener {

        void videoPause();

        void videoStart();

        /**
         * The filter chosen (null: none)
         */
        void onFilter(FilterInfo filterInfo);

        /**
         * To the toning panel
         */
        void onToning();
    }
}
