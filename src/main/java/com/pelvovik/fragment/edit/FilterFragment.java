/*
 * Picks a lookup filter from downloaded categories and applies it, at a chosen strength, in one of
 * three ways: to the first media of the current scene, to a pip, or as a time-line filter segment.
 * onCreateView loads the categories through SortModel. showSorts builds the category row, and
 * showPage swaps in a DataSelectionFragment listing that category's filters. A click there
 * resolves the lookup picture, builds mLookup and calls apply, which branches on the editor's edit
 * mode. A step is saved before the first change, and a draft on leaving or hiding the panel.
 * Hiding also resets the segment so the next choice starts a new one.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.VideoOb;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.IMediaParamImp;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 滤镜 (lookup filters): on the media of the current scene (edit mode 1), on a pip (mode 5), or as
 * a filter segment of the time line (mode 7). A category row above, its filters below, the
 * strength under them; "adjust" switches to the toning panel.
 */
public class FilterFragment extends BaseFragment {

    private static final String KEY_TYPE_URL = "filter_type_url";
    private static final String KEY_URL = "filter_url";
    /**
     * Passed to SortModel.getApiSort when the categories are loaded.
     */
    private static final String KEY_MIN_VER = "filter_min_ver";
    private static final String KEY_TONING = "filter_toning";
    /**
     * Type key shared by SortModel and DataSelectionFragment for this panel's data.
     */
    private static final String TYPE = "filter2";
    /**
     * A new filter segment lasts this long (ms).
     */
    private static final int NEW_DURATION = 3000;

    private VideoHandlerListener mListener;
    private OnClickFASwitch mOnClickFASwitch;
    private SortModel mSortModel;
    private DataSelectionFragment mPage;
    private MediaObject mPipObject;
    private FilterInfo mFilterInfo;
    /**
     * The chosen lookup filter; null means no filter, and apply then removes the lookup from the
     * media or segment.
     */
    private VisualFilterConfig mLookup;
    /**
     * The name of the filter picked last: its segment's name.
     */
    private String mName;
    private SeekBar mSbStrength;
    private TextView mTvState;
    private boolean mIsChange = false;

    /**
     * @param isFilterAndToning opened from the toning panel: its filter is given with setFilterAndToninginfo
     */
    public static FilterFragment newInstance(String typeUrl, String url, int minVer, boolean isFilterAndToning) {
        FilterFragment fragment = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE_URL, typeUrl);
        bundle.putString(KEY_URL, url);
        bundle.putInt(KEY_MIN_VER, minVer);
        bundle.putBoolean(KEY_TONING, isFilterAndToning);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    public void setOnClickFASwitch(OnClickFASwitch onClickFASwitch) {
        mOnClickFASwitch = onClickFASwitch;
    }

    /**
     * The pip whose filter is changed (pip mode).
     */
    public void setPipObject(MediaObject pipObject) {
        mPipObject = pipObject;
        // A new target starts a new session, so the next change saves a fresh step.
        mIsChange = false;
    }

    /**
     * The filter segment changed (filter mode), null for a new one.
     */
    public void setFilterInfo(FilterInfo filterInfo) {
        mFilterInfo = filterInfo;
        mIsChange = false;
    }

    /**
     * The filter the toning panel works on.
     */
    public void setFilterAndToninginfo(FilterInfo filterInfo) {
        // Unlike setFilterInfo, this keeps mIsChange, so no second step is saved for the same
        // session.
        mFilterInfo = filterInfo;
    }

    /**
     * Starts a new filter segment at the play position: the next filter chosen makes it.
     */
    public void addItem() {
        // Any pending change is saved as a draft first. Clearing mFilterInfo and mLookup then
        // makes the next pick in filter mode create a new segment rather than change the old one.
        saveSegment();
        mFilterInfo = null;
        mLookup = null;
        if (mPage != null) {
            mPage.setCheckItem("", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_filter, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_filter);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        $(R.id.btnAdjust).setOnClickListener(v -> {
            if (mOnClickFASwitch != null) {
                mOnClickFASwitch.onAdjust(mFilterInfo);
            }
        });
        $(R.id.btnNone).setOnClickListener(v -> {
            mLookup = null;
            if (mPage != null) {
                mPage.setCheckItem("", -1);
            }
            apply();
        });
        mTvState = $(R.id.tvState);
        mSbStrength = $(R.id.sbStrength);
        // Strength runs 0 to 100 here and is stored on the lookup as 0 to 1; 75 gives 0.75.
        mSbStrength.setMax(100);
        mSbStrength.setProgress(100);
        mSbStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the bar has no effect until a filter is chosen.
                if (fromUser && mLookup != null) {
                    mLookup.setDefaultValue(progress / 100f);
                    apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mListener.onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        String typeUrl = getArguments().getString(KEY_TYPE_URL);
        String url = getArguments().getString(KEY_URL);
        mTvState.setText(R.string.loading);
        mSortModel = new SortModel(getContext(), typeUrl, url, TYPE, new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> list) {
                // isAdded guards the callback from arriving after the fragment is detached. An
                // empty list stops here, which is what lets showSorts assume there is a first
                // entry.
                if (list.isEmpty() || !isAdded()) {
                    mTvState.setText(R.string.data_null);
                    return;
                }
                mTvState.setVisibility(View.GONE);
                showSorts(url, list);
            }

            @Override
            public void onFailed(String error) {
                mTvState.setText(R.string.data_null);
            }
        });
        mSortModel.getApiSort(getArguments().getInt(KEY_MIN_VER));
        return mRoot;
    }

    private void showSorts(String url, List<ISortApi> list) {
        LinearLayout llSort = $(R.id.llSort);
        llSort.removeAllViews();
        for (ISortApi api : list) {
            TextView tv = new TextView(getContext());
            tv.setText(api.getName());
            tv.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.edit_menu_text_color));
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            tv.setOnClickListener(v -> {
                for (int i = 0; i < llSort.getChildCount(); i++) {
                    // Only the tapped category stays selected.
                    llSort.getChildAt(i).setSelected(llSort.getChildAt(i) == v);
                }
                showPage(url, api);
            });
            llSort.addView(tv);
        }
        // The first category is selected and shown when the row is built.
        llSort.getChildAt(0).setSelected(true);
        showPage(url, list.get(0));
    }

    private void showPage(String url, ISortApi sortApi) {
        // Each category gets a new DataSelectionFragment, which replaces the last one; mPage
        // always points at the one on screen.
        mPage = DataSelectionFragment.newInstance(TYPE, url, sortApi, 0, true, 1);
        mPage.setListener(new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object object, ISortApi api) {
                ICategoryApi item = (ICategoryApi) object;
                // A filter with no local file is passed to mPage.onDown, and nothing is applied.
                if (TextUtils.isEmpty(item.getLocalPath())) {
                    mPage.onDown(position);
                    return;
                }
                String lookup = getLookupPath(item.getLocalPath());
                if (lookup == null) {
                    onToast(getString(R.string.add_failed));
                    return;
                }
                mPage.setCheckItem(api.getId(), position);
                mLookup = new VisualFilterConfig(lookup);
                mName = item.getName();
                // The new lookup takes the strength currently on the bar.
                mLookup.setDefaultValue(mSbStrength.getProgress() / 100f);
                apply(api.getId(), item.getId());
            }

            @Override
            public void onData(int index, ArrayList items) {
            }
        });
        // commitAllowingStateLoss does not throw if the state has already been saved, for instance
        // when the category list arrives after onSaveInstanceState.
        getChildFragmentManager().beginTransaction().replace(R.id.flData, mPage).commitAllowingStateLoss();
    }

    /**
     * The lookup picture: the file itself, or the first picture of the unzipped pack.
     */
    private static String getLookupPath(String localPath) {
        String lower = localPath.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp")) {
            return localPath;
        }
        // A non-image file is treated as a pack and unzipped next to itself, so "a/b.zip" goes to
        // "a/b.zip_dir". An existing directory is reused without unzipping again.
        String dir = localPath + "_dir";
        try {
            if (!new File(dir).exists()) {
                FileUtils.unzip(localPath, dir);
            }
        } catch (Exception e) {
            // Not a pack: the file is the picture.
            return localPath;
        }
        File found = findImage(new File(dir));
        // Null means no picture was found, and the caller shows a failure toast.
        return found == null ? null : found.getAbsolutePath();
    }

    private static File findImage(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable directory.
        if (files == null) {
            return null;
        }
        // Sorting makes the choice stable: images at this level come first, in name order, before
        // any subdirectory is searched depth-first.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp"))) {
                return file;
            }
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File found = findImage(file);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int getMode() {
        return mListener.getParamHandler().getEditMode();
    }

    private void apply() {
        apply(null, null);
    }

    /**
     * typeId and resourceId are null when only the strength or "none" changes; they are given when
     * a new filter is picked.
     */
    private void apply(String typeId, String resourceId) {
        mListener.onVideoPause();
        int mode = getMode();
        if (!mIsChange) {
            mIsChange = true;
            // In filter mode with no segment yet, the step is saved further down, only once a
            // segment is actually created.
            if (mode != EditStaticCode.MODE_FILTER || mFilterInfo != null) {
                mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_filter), mode == EditStaticCode.MODE_PIP ? EditStaticCode.MODE_PIP : mode == EditStaticCode.MODE_FILTER ? EditStaticCode.MODE_FILTER : EditStaticCode.MODE_SPINDLE);
            }
        }
        if (mode == EditStaticCode.MODE_FILTER) {
            if (mFilterInfo == null) {
                if (mLookup == null) {
                    return;
                }
                int start = mListener.getCurrentPosition();
                // A new segment runs from the play position for 3000 ms, cut at the end of the
                // video. At 9950 of 10000 ms the segment would last 50 ms, which is under 100, so
                // it fails.
                int end = Math.min(start + NEW_DURATION, mListener.getDuration());
                if (end - start < 100) {
                    onToast(getString(R.string.add_failed));
                    return;
                }
                mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_filter), EditStaticCode.MODE_FILTER);
                mFilterInfo = new FilterInfo(new IMediaParamImp(), start, end);
                mFilterInfo.setName(mName);
                setParam(mFilterInfo.getMediaParamImp(), typeId, resourceId);
                mListener.getParamHandler().addFilterInfo(mFilterInfo, true);
                // The new segment becomes the selected one; from now on mFilterInfo is set, so
                // later changes update it.
                mListener.onEditSelectData(mFilterInfo.getId());
            } else {
                IMediaParamImp imp = mFilterInfo.getMediaParamImp();
                if (imp == null) {
                    imp = new IMediaParamImp();
                    mFilterInfo.setMediaParamImp(imp);
                }
                setParam(imp, typeId, resourceId);
                // Clearing the filter also clears the segment's name.
                mFilterInfo.setName(mLookup == null ? null : mName);
                mListener.getParamHandler().updateFilter(mFilterInfo, false);
            }
            mListener.onChangeEffectFilter();
        } else {
            MediaObject media = mode == EditStaticCode.MODE_PIP ? mPipObject : getSceneMedia();
            if (media == null) {
                return;
            }
            Object tag = media.getTag();
            // The tag carries the media's parameters. It is reused if already present; otherwise a
            // new one is made from the media path.
            VideoOb videoOb = tag instanceof VideoOb ? (VideoOb) tag : VideoOb.createVideoOb(media.getMediaPath());
            media.setTag(videoOb);
            IMediaParamImp imp = videoOb.getMediaParamImp();
            if (imp == null) {
                imp = new IMediaParamImp();
                videoOb.setMediaParamImp(imp);
            }
            setParam(imp, typeId, resourceId);
            // The new lookup goes first and every earlier lookup is dropped, so the media holds at
            // most one lookup; its other filters are kept after it.
            List<VisualFilterConfig> list = new ArrayList<>();
            if (mLookup != null) {
                list.add(mLookup);
            }
            List<VisualFilterConfig> old = media.getFilterList();
            if (old != null) {
                for (VisualFilterConfig config : old) {
                    if (config != null && config.getId() != VisualFilterConfig.FILTER_ID_LOOKUP) {
                        list.add(config);
                    }
                }
            }
            try {
                media.changeFilterList(list);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // The editor is refreshed even if changeFilterList threw.
            mListener.getEditor().refresh();
        }
    }

    private void setParam(IMediaParamImp imp, String typeId, String resourceId) {
        imp.setLookupConfig(mLookup);
        if (mLookup == null) {
            imp.setTypeId(null);
            imp.setResourceId(null);
        } else if (resourceId != null) {
            imp.setTypeId(typeId);
            imp.setResourceId(resourceId);
        }
    }

    private MediaObject getSceneMedia() {
        Scene scene = mListener.getCurrentScene();
        // Like the equalizer, the scene's first media stands for the scene.
        return scene == null || scene.getAllMedia().isEmpty() ? null : scene.getAllMedia().get(0);
    }

    private void saveSegment() {
        if (mIsChange) {
            int mode = getMode();
            // The draft is saved under the same mode mapping as the step saved in apply.
            mListener.getParamHandler().onSaveDraft(mode == EditStaticCode.MODE_PIP ? EditStaticCode.MODE_PIP : mode == EditStaticCode.MODE_FILTER ? EditStaticCode.MODE_FILTER : EditStaticCode.MODE_SPINDLE);
        }
        mIsChange = false;
    }

    @Override
    public int onBackPressed() {
        saveSegment();
        if (mOnClickFASwitch != null) {
            // The host gets the segment, which may be null, to hand on to the next panel.
            mOnClickFASwitch.onFilter(mFilterInfo);
        }
        mListener.onSure(false);
        return -1;
    }

    /**
     * Hidden (its OK, or Adjust), the panel is done with its segment: the next Add filter starts a new one.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding ends the session: the draft is saved and the next filter starts a new segment.
        if (hidden) {
            addItem();
        }
    }

    @Override
    public void onDestroy() {
        if (mSortModel != null) {
            // Releases the category loader so it does not outlive the fragment.
            mSortModel.recycle();
            mSortModel = null;
        }
        super.onDestroy();
    }

    /**
     * Switching between the filter and the toning panel.
     */
    public interface OnClickFASwitch {

        /**
         * To the toning panel, with the filter segment (null outside filter mode)
         */
        void onAdjust(FilterInfo info);

        /**
         * Leaving the filter panel, with its filter segment
         */
        void onFilter(FilterInfo info);
    }
}
