/*
 * Shows a category strip and a horizontal list of lookup filters, and sends the chosen filter and
 * its strength to the host through IFilterHandler. SortModel first returns the categories. onSort
 * then requests the first category's items, and each onData or onFailed requests the next, so
 * categories load one at a time. Each group that arrives is added to allLists, and
 * MSG_WEB_PREPARED on mHanlder rebuilds the flat list shown by the adapter. Tapping an item
 * applies it at once if its file is on disk, otherwise downloads it and selects it again when the
 * download finishes. Strength changes go through mHandler's MSG_FILTER, which re-sends tmpLookup
 * with the new value.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.FilterLookupAdapter;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.helper.IFilterHandler;
import com.dalrivio.camera.listener.OnItemClickListener;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.model.WebFilterInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ParallaxRecyclerView;
import com.dalrivio.camera.utils.PathUtils;
import com.dalrivio.camera.utils.RecyclerUtil;
import com.dalrivio.camera.utils.helper.FilterHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterFragmentLookup extends BaseFragment {
    private SortModel mFilterModel;
    private RecyclerView mRvSort, mRecyclerView;
    private SortAdapter mSortAdapter;
    private FilterLookupAdapter mAdapter;
    /**
     * One IGroup per category whose data has arrived, in arrival order; the whole list is
     * flattened again on every MSG_WEB_PREPARED.
     */
    private ArrayList<IGroup> allLists = new ArrayList<>();
    /**
     * Index of the item currently applied; -1 means none, or a download is pending. onSelectedImp
     * ignores a repeat tap on this index.
     */
    private int lastItemId = -1;
    private String mGroupId;
    /**
     * Index picked by the user; reused as the checked item whenever the list is rebuilt.
     */
    private int mCheckPosition = -1;
    /**
     * Index sent with each MSG_FILTER re-apply; set to 0 when the adapter has no item at the
     * picked position.
     */
    private int tmpIndex = -1;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Flattened items in the same order as the adapter, so firstItem can look up an item by
     * adapter position.
     */
    private ArrayList<WebFilterInfo> copeAllLists = new ArrayList<>();

    private TextView seekbatText;
    /**
     * Config most recently applied; strength changes and releasing the diff button send it again.
     */
    private VisualFilterConfig tmpLookup = null;
    private String mTypeUrl, mUrl;
    private IFilterHandler mIFilterHandler;
    /**
     * Set to false for 800 ms after a category tap, so scrolling the item list does not move the
     * strip's highlight back meanwhile.
     */
    private boolean enableAutoSelectSortAdapter = true;

    public FilterFragmentLookup() {
    }

    public static FilterFragmentLookup newInstance() {
        FilterFragmentLookup fragment = new FilterFragmentLookup();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement IFilterHandler.
        mIFilterHandler = (IFilterHandler) context;
    }

    /**
     * Group id sent along with the empty "no filter" config.
     */
    public static final String NONE_GROUP_ID = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_lookup_base_layout, container, false);
        mIVNone = $(R.id.sort_none);
        // The none button clears the checked item, applies an empty config through
        // switchFliter(-1) and hides the strength bar.
        mIVNone.setOnClickListener((v) -> {
            lastItemId = -1;
            mAdapter.onItemChecked(lastItemId);
            mGroupId = "";
            switchFliter(-1);
            setFilterBarEnable(false);
        });
        // initView creates the adapters that the handler and the model callbacks use. mHanlder is
        // created before init starts loading, and callbacks skip posting while it is null.
        initView();
        initHandler();
        init();
        return mRoot;
    }

    private ExtSeekBar2 mStrengthBar;
    private ImageView mIVDiff, mIVNone;
    /**
     * Strength from 0 to 1, computed as progress / max; starts at full strength.
     */
    private float mDefaultValue = 1.0f;


    private void initView() {
        mRvSort = $(R.id.filter_sort);
        mRecyclerView = $(R.id.recyclerViewFilter);
        mStrengthBar = $(R.id.sbarStrength);
        seekbatText = $(R.id.seekbatText);
        mIVDiff = $(R.id.diff);
        mRvSort.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true));
        mSortAdapter = new SortAdapter(getContext(), Glide.with(this));
        mRvSort.setAdapter(mSortAdapter);

        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new FilterLookupAdapter(getContext(), Glide.with(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setEnableRepeatClick(true);
        // Records the item's group and index, applies it or starts its download, shows the bar
        // only for a real index, and highlights its category in the strip.
        mAdapter.setOnItemClickListener((OnItemClickListener<WebFilterInfo>) (id, model) -> {
            mGroupId = model.getGroupId();
            mCheckPosition = id;
            onSelectedImp(id);
            setFilterBarEnable(id >= 0);
            itemSlide(model.getGroupId());
        });
        ((ParallaxRecyclerView) mRecyclerView).setListener(new ParallaxRecyclerView.OnLoadListener() {
            @Override
            public void firstItem(int pos) {
                if (!enableAutoSelectSortAdapter) {
                    return;
                }
                WebFilterInfo webFilterInfo = copeAllLists.get(pos);
                String groupId = webFilterInfo.getGroupId();
                for (int i = 0; i < mSortAdapter.getISortList().size(); i++) {
                    if (TextUtils.equals(groupId, mSortAdapter.getISortList().get(i).getId())) {
                        mSortAdapter.selectSort(i);
                        mRvSort.smoothScrollToPosition(i);
                        return;
                    }
                }
            }

            @Override
            public void onPull() {

            }

            @Override
            public void onPush() {

            }
        });

        // The strip starts empty with nothing checked until onSort fills it.
        mSortAdapter.addAll(new ArrayList<>(), -1);
        // Scrolls the item list to the item flagged isStartItem in the tapped category. Removing
        // the pending MSG_AUTO_SELECT_SORT first restarts the 800 ms window on repeated taps.
        mSortAdapter.setOnItemClickListener((viewId, sortId) -> {
            mRvSort.smoothScrollToPosition(viewId);
            for (int i = 0; i < copeAllLists.size(); i++) {
                WebFilterInfo temp = copeAllLists.get(i);
                if (temp.getGroupId().equals(sortId) && temp.isStartItem()) {
                    enableAutoSelectSortAdapter = false;
                    RecyclerUtil.smoothRv(i, linearLayoutManager, getContext());
                    mHanlder.removeMessages(MSG_AUTO_SELECT_SORT);
                    mHanlder.sendEmptyMessageDelayed(MSG_AUTO_SELECT_SORT, 800);
                    break;
                }
            }
        });

        mStrengthBar.setMinValue(0);
        mStrengthBar.setMax(100);
        float defaultValue;
        if (tmpLookup != null) {
            defaultValue = tmpLookup.getDefaultValue();
        } else {
            defaultValue = Float.NaN;
        }
        // tmpLookup is null on first creation, so the bar starts at 100. With a default of 0.6 the
        // bar would start at (int)(100 × 0.6) = 60.
        final int progress = Float.isNaN(defaultValue) ? mStrengthBar.getMax() : (int) (mStrengthBar.getMax() * defaultValue);
        // Sets the same progress twice: once after the bar is laid out, and again through
        // MSG_SHARPEN 300 ms later.
        mStrengthBar.post(() -> mStrengthBar.setProgress(progress));
        Message msg = new Message();
        msg.what = MSG_SHARPEN;
        msg.obj = progress;
        mHandler.sendMessageDelayed(msg, 300);
        seekbatText.setText(String.format(Locale.getDefault(), "%d", progress));
        mStrengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress at the last immediate re-apply, used as the reference for throttling.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // For example, progress 45 gives 0.45.
                    mDefaultValue = ((float) progress) / (mStrengthBar.getMax() + 0.0f);
                    seekbatText.setText("" + progress);
                    mHandler.removeMessages(MSG_FILTER);
                    // A move of more than 8 from lastProgress re-applies at once; going from 0 to
                    // 9 sends now. Smaller moves, such as 0 to 5, are merged into one message 100
                    // ms after the last move, because any pending one is removed first.
                    if (Math.abs(lastProgress - progress) > 8) {
                        mHandler.sendEmptyMessage(MSG_FILTER);
                        lastProgress = progress;
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_FILTER, 100);
                    }

                    // RecorderCore gets the strength on every user move, without the throttling
                    // used for MSG_FILTER.
                    RecorderCore.setFilterValue(progress * 1.0f / mStrengthBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, cancels any delayed message and re-applies immediately so the final
                // value is used.
                mHandler.removeMessages(MSG_FILTER);
                mHandler.sendEmptyMessage(MSG_FILTER);
            }
        });

        // While pressed, shows the image with no filter. onNoneFilter's result is dropped, so
        // tmpLookup still holds the filter restored on release or cancel. Returning true consumes
        // the events, so the UP event reaches this listener.
        mIVDiff.setOnTouchListener((View v, MotionEvent event) -> {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onNoneFilter();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (tmpLookup != null) {
                    mIFilterHandler.changeFilterLookup(tmpLookup, mCheckPosition, mGroupId);
                }
            }
            return true;
        });
        // The bar is usable only once an item is checked.
        setFilterBarEnable(mCheckPosition > -1);
    }

    /**
     * 更新CurrentID，同时更新界面显示
     */
    public void onSelectedImp(int currectIndex) {
        // Highlights the group first. For an index of 0 or more: a repeat or missing item does
        // nothing; an item with a local file is applied; with no network the previous check is
        // restored and a toast is shown; otherwise a download starts. A negative index applies no
        // filter.
        mSortAdapter.setCurrent(mGroupId);
        if (currectIndex >= 0) {
            WebFilterInfo model = mAdapter.getItem(currectIndex);
            if (lastItemId == currectIndex || null == model) {
                return;
            }
            if (FileUtils.isExist(model.getLocalPath())) {
                switchFliter(currectIndex);
                lastItemId = currectIndex;
                mAdapter.onItemChecked(currectIndex);
            } else {
                if (CoreUtils.checkNetworkInfo(mContext) == 0) {
                    mAdapter.onItemChecked(lastItemId);
                    onToast(getString(R.string.please_open_wifi));
                    return;
                }
                // Cleared so the call made when the download finishes, with this same index, is
                // not skipped as a repeat.
                lastItemId = -1;
                down(currectIndex, model);
            }
        } else {
            lastItemId = currectIndex;
            switchFliter(lastItemId);
            mAdapter.onItemChecked(lastItemId);
        }
    }

    private void init() {
        mFilterModel = new SortModel(new SortModel.SortAndDataCallBack() {
            // startIndex is the next category to request; iCurrLoadIndex is the one in flight,
            // removed from the strip if it fails.
            private int startIndex, iCurrLoadIndex;

            @Override
            public void onSort(ArrayList<ISortApi> sortInfos) {
                if (null != sortInfos && sortInfos.size() > 0) {
                    ISortApi info = sortInfos.get(0);
                    mFilterModel.getFilterData(info.getId(), info.getName());
                    // the first group is asked for: its data asks for the next one
                    startIndex = 1;
                    // Checks the category matching mGroupId, or the first one.
                    mSortAdapter.addAll(sortInfos, getGroupIndex(sortInfos, mGroupId));
                } else {
                    mSortAdapter.addAll(new ArrayList<>(), -1);
                }
            }

            @Override
            public void onData(List list, String id) {
                if (list != null) {
                    onParseJson2((ArrayList<WebFilterInfo>) list, id);
                }
                // Chains the requests. With 3 categories: onSort requests 0 and sets startIndex to
                // 1; onData requests 1 and sets it to 2; onData requests 2 and sets it to 3; the
                // last onData requests nothing.
                if (startIndex < mSortAdapter.getItemCount()) {
                    ISortApi info = mSortAdapter.get(startIndex);
                    iCurrLoadIndex = startIndex;
                    mFilterModel.getFilterData(info.getId(), info.getName());
                }
                startIndex++;
            }


            @Override
            public void onFailed() {
                if (null != mSortAdapter) {
                    // Removes the failed category. The ones after it shift down by one, so
                    // startIndex steps back. If index 1 fails while startIndex is 2, startIndex
                    // becomes 1 and the old index 2 is requested next.
                    if (mSortAdapter.getISortList().size() > iCurrLoadIndex && iCurrLoadIndex >= 0) {
                        mSortAdapter.getISortList().remove(iCurrLoadIndex);
                        mSortAdapter.notifyDataSetChanged();
                        startIndex--;
                    }
                }
                if (startIndex < mSortAdapter.getItemCount()) {
                    ISortApi info = mSortAdapter.get(startIndex);
                    iCurrLoadIndex = startIndex;
                    mFilterModel.getFilterData(info.getId(), info.getName());
                }
                startIndex++;
                // Rebuilds the list from the groups that did load.
                if (isRunning && mHanlder != null) {
                    mHanlder.obtainMessage(MSG_WEB_PREPARED).sendToTarget();
                }
            }

            @Override
            public void onSuccess(List list) {

            }
        }, mTypeUrl, mUrl, "filter2");
        mFilterModel.getApiSort();
    }

    /**
     * Returns the index of the first category whose id equals mGroupId, or 0 if none matches.
     */
    private int getGroupIndex(List<ISortApi> sortInfos, String mGroupId) {
        int index = 0;
        int len = sortInfos.size();
        for (int i = 0; i < len; i++) {
            if (TextUtils.equals(mGroupId, sortInfos.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void setFilterBarEnable(boolean isEnable) {

        if (mStrengthBar != null)
            mStrengthBar.setEnabled(isEnable);
        if (mIVDiff != null)
            mIVDiff.setEnabled(isEnable);
        if (mIVNone != null)
            mIVNone.setEnabled(isEnable);

        // INVISIBLE keeps the bar's layout space, so the lists do not shift when it is hidden.
        $(R.id.ll_sbar).setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Stores the position in mCheckPosition and tmpIndex. A real item is turned into a config by
     * FilterHelper, given the current strength and sent to the host. A missing item falls back to
     * an empty config at index 0. A negative position applies no filter.
     */
    private void switchFliter(int checkPosition) {
        mCheckPosition = checkPosition;
        tmpIndex = mCheckPosition;
        if (checkPosition >= 0) {
            WebFilterInfo info = mAdapter.getItem(checkPosition);
            if (info != null) {
                tmpLookup = FilterHelper.initFilter(info);
                // If FilterHelper returns null, nothing is sent and tmpLookup stays null, so
                // MSG_FILTER and the diff release skip re-applying.
                if (null != tmpLookup) {
                    tmpLookup.setDefaultValue(mDefaultValue);
                    mIFilterHandler.changeFilterLookup(tmpLookup, checkPosition, mGroupId);
                    RecorderCore.setFilterValue(mDefaultValue);
                }
            } else {
                VisualFilterConfig lookupConfig = tmpLookup = new VisualFilterConfig(0);
                tmpIndex = 0;
                mIFilterHandler.changeFilterLookup(lookupConfig, 0, mGroupId);
            }
        } else {
            tmpLookup = onNoneFilter();
        }
    }

    /**
     * Sends an empty config with position -1 and NONE_GROUP_ID, and returns it to the caller.
     */
    private VisualFilterConfig onNoneFilter() {
        VisualFilterConfig lookupConfig = new VisualFilterConfig(0);
        mIFilterHandler.changeFilterLookup(lookupConfig, -1, NONE_GROUP_ID);
        return lookupConfig;
    }

    /**
     * mGroupId changes only when a category with that id is found.
     */
    private void itemSlide(String groupId) {
        if (null != mSortAdapter && null != mSortAdapter.getISortList()) {
            for (int i = 0; i < mSortAdapter.getISortList().size(); i++) {
                if (TextUtils.equals(groupId, mSortAdapter.getISortList().get(i).getId())) {
                    mSortAdapter.selectSort(i);
                    mGroupId = groupId;
                    mRvSort.smoothScrollToPosition(i);
                    return;
                }
            }
        }
    }


    public void setUrl(String typeUrl, String mUrl) {
        this.mTypeUrl = typeUrl;
        this.mUrl = mUrl;
    }


    private static final int MSG_FILTER = 601;
    private static final int MSG_SHARPEN = 602;

    /**
     * Bound to the looper of the thread that builds the fragment. MSG_FILTER re-sends tmpLookup
     * with the current strength; MSG_SHARPEN sets the bar to the Integer in msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FILTER: {
                    if (tmpLookup != null) {
                        tmpLookup.setDefaultValue(mDefaultValue);
                        mIFilterHandler.changeFilterLookup(tmpLookup, tmpIndex, mGroupId);
                    }
                    RecorderCore.setFilterValue(mDefaultValue);
                    break;
                }
                case MSG_SHARPEN:
                    mStrengthBar.setProgress((Integer) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Active downloads keyed by adapter position.
     */
    private SparseArray<DownLoadUtils> mDownloading = null;

    private void down(int checkPosition, WebFilterInfo info) {
        if (mDownloading == null) {
            mDownloading = new SparseArray<>();
        }
        // A new download starts only when none is running, so at most one runs at a time.
        // Otherwise the adapter is just refreshed.
        if (mDownloading.size() <= 0 && mDownloading.get(checkPosition) == null) {
            DownLoadUtils load = new DownLoadUtils(getContext(), checkPosition, info.getUrl(),
                    getFilterFilePath(info));
            // The callbacks treat flag as the adapter position of the item.
            load.DownFile(new IDownFileListener() {
                @Override
                public void onProgress(long flag, int progress) {
                    if (isRunning && mHanlder != null) {
                        if (mAdapter != null) {
                            mAdapter.setdownProgress((int) flag, progress);
                        }
                    }
                }

                @Override
                public void Finished(long flag, String localPath) {
                    if (mDownloading != null) {
                        mDownloading.remove((int) flag);
                    }
                    if (isRunning && mHanlder != null) {
                        info.setLocalPath(localPath);
                        if (mAdapter != null) {
                            mAdapter.setdownEnd((int) flag);
                            mRecyclerView.smoothScrollToPosition((int) flag);
                            onSelectedImp((int) flag);
                        }
                    }
                }

                @Override
                public void Canceled(long flag) {
                    // Drops the entry and marks the item failed, so it can be tapped again.
                    Log.e(TAG, "Canceled: xxx" + flag);
                    if (mDownloading != null) {
                        mDownloading.remove((int) flag);
                    }
                    if (isRunning && mHanlder != null) {

                        if (mAdapter != null) {
                            mAdapter.setdownFailed((int) flag);
                        }
                    }
                }
            });
            // The download is recorded and shown as started only while the fragment is running.
            if (isRunning && mHanlder != null) {
                mDownloading.put(checkPosition, load);
                if (mAdapter != null) {
                    mAdapter.setdownStart(checkPosition);
                }
            }
        } else {
            mAdapter.notifyDataSetChanged();
            Log.e(TAG, "download " + info.getUrl() + "  is mDownloading");
        }
    }

    private String getFilterFilePath(WebFilterInfo info) {
        // The file name is the MD5 of the URL, so the same URL always maps to the same path that
        // FileUtils.isExist checks later.
        return PathUtils.getFilterPath() + "/" + MD5.getMD5(info.getUrl());
    }

    /**
     * Holds one category's items.
     */
    static class IGroup {
        ArrayList<WebFilterInfo> webFilterInfos;

        public IGroup(ArrayList<WebFilterInfo> webFilterInfos) {
            this.webFilterInfos = webFilterInfos;
        }
    }

    /**
     * Adds the group and posts a rebuild.
     */
    private void onParseJson2(ArrayList<WebFilterInfo> lists, String id) {
        IGroup group = new IGroup(lists);
        allLists.add(group);
        if (isRunning && mHanlder != null) {
            mHanlder.obtainMessage(MSG_WEB_PREPARED).sendToTarget();
        }
    }

    private static final int MSG_WEB_PREPARED = 53;
    private static final int MSG_AUTO_SELECT_SORT = 54;
    /**
     * Stays null until onCreateView, so callbacks check it together with isRunning.
     */
    private Handler mHanlder = null;

    private void initHandler() {
        mHanlder = new Handler((msg) -> {
            switch (msg.what) {
                case MSG_WEB_PREPARED: {
                    // Flattens all groups in arrival order. Groups of 4 and 6 items give 10 items,
                    // with the second group starting at index 4.
                    ArrayList<WebFilterInfo> copeLists = new ArrayList<>();
                    for (int i = 0; i < allLists.size(); i++) {
                        copeLists.addAll(allLists.get(i).webFilterInfos);
                    }
                    copeAllLists = copeLists;
                    // Treats the current pick as already applied, so tapping it again is ignored.
                    lastItemId = mCheckPosition;
                    // getChecked may be negative; falls back to the first category.
                    // Color.parseColor throws IllegalArgumentException on a malformed color.
                    int checked = Math.max(0, mSortAdapter.getChecked());
                    ISortApi sortApi = mSortAdapter.get(checked);
                    if (null != sortApi) {
                        String bgColor = sortApi.getBgColor();
                        if (!TextUtils.isEmpty(bgColor)) {
                            mAdapter.setTvBackColor(Color.parseColor("#" + bgColor));
                        }
                    }
                    mAdapter.addAll(copeLists, mCheckPosition);
                    // Scrolls 3 items past the pick: position 7 scrolls to 10, and positions below
                    // 5 scroll to the start.
                    if (mCheckPosition >= 5) {
                        int position = 3 + mCheckPosition;
                        RecyclerUtil.smoothRv(position, linearLayoutManager, getContext(), false);
                    } else {
                        RecyclerUtil.smoothRv(0, linearLayoutManager, getContext(), false);
                    }
                    break;
                }
                case MSG_AUTO_SELECT_SORT: {
                    // Lets firstItem move the strip's highlight again once the category-tap scroll
                    // has had time to finish.
                    enableAutoSelectSortAdapter = true;
                    break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        });
    }
}
