/*
 * Lets the user pick a cover template from a horizontal list grouped by category tabs.
 * onCreateView asks SortModel for the categories. showSorts makes one tab per category and loads
 * the first one. load fetches and parses a category's templates on a worker thread, then posts
 * them back to the main thread. A tapped template, or null from the none button, goes to
 * Callback.apply, and Callback.getCover decides which item shows as checked. mCurrentSort holds
 * the category asked for last, so an older, slower result is dropped.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.CoverTemplateAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.ModeDataUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 封面模板: the cover templates by category; a tap applies one (downloaded first), "none" takes
 * it off.
 */
public class CoverTemplateFragment extends BaseFragment {

    private static final String KEY_TYPE_URL = "cover_type_url";
    private static final String KEY_URL = "cover_url";
    private static final String TYPE = "templatecover";
    /**
     * The oldest template version the cover editor reads
     */
    private static final int MIN_VER = 146;

    /**
     * Set by init; either may be null, and each use checks it.
     */
    private Callback mCallback;
    private VideoHandlerListener mVideoListener;
    private SortModel mSortModel;
    private CoverTemplateAdapter mAdapter;
    private TextView mTvState;
    /**
     * The category asked for last; load compares its result against this, so only the latest
     * request is shown.
     */
    private ISortApi mCurrentSort;
    /**
     * Main-thread handler for worker results; onDestroy empties its queue, so no result is posted
     * after destruction.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static CoverTemplateFragment newInstance(String typeUrl, String url) {
        CoverTemplateFragment fragment = new CoverTemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE_URL, typeUrl);
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void init(Callback callback, VideoHandlerListener videoHandlerListener) {
        mCallback = callback;
        mVideoListener = videoHandlerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_cover_template, container, false);
        mTvState = $(R.id.tvState);
        RecyclerView recyclerView = $(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mAdapter = new CoverTemplateAdapter(getContext(), Glide.with(this));
        mAdapter.setOnItemClickListener((OnItemClickListener<CoverTemplateInfo>) (position, item) -> {
            if (mVideoListener != null) {
                mVideoListener.onVideoPause();
            }
            if (mCallback != null) {
                mCallback.apply(item);
            }
        });
        recyclerView.setAdapter(mAdapter);
        $(R.id.btnNone).setOnClickListener(v -> {
            // None unchecks every item and passes null, which Callback.apply takes as no template.
            mAdapter.setChecked(-1);
            if (mCallback != null) {
                mCallback.apply(null);
            }
        });
        String url = getArguments().getString(KEY_URL);
        mTvState.setText(R.string.loading);
        mSortModel = new SortModel(getContext(), getArguments().getString(KEY_TYPE_URL), url, TYPE, new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> list) {
                // An empty list or a detached fragment ends at the no-data text, and no tabs are
                // made.
                if (list.isEmpty() || !isAdded()) {
                    mTvState.setText(R.string.data_null);
                    return;
                }
                showSorts(url, list);
            }

            @Override
            public void onFailed(String error) {
                mTvState.setText(R.string.data_null);
            }
        });
        mSortModel.getApiSort(MIN_VER);
        return mRoot;
    }

    private void showSorts(String url, ArrayList<ISortApi> list) {
        LinearLayout llSort = $(R.id.llSort);
        llSort.removeAllViews();
        for (ISortApi api : list) {
            TextView tv = new TextView(getContext());
            tv.setText(api.getName());
            // Padding is 10 dp at the sides and 5 dp above and below; for example, at density 3
            // that is 30 px and 15 px.
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            // A tap selects only the tapped tab and reloads with its category.
            tv.setOnClickListener(v -> {
                for (int i = 0; i < llSort.getChildCount(); i++) {
                    llSort.getChildAt(i).setSelected(llSort.getChildAt(i) == v);
                }
                load(url, api);
            });
            llSort.addView(tv);
        }
        // The list is known to be non-empty here, so the first tab exists; it starts selected and
        // loaded.
        llSort.getChildAt(0).setSelected(true);
        load(url, list.get(0));
    }

    private void load(String url, ISortApi sortApi) {
        // Recorded before the worker starts, so the posted result can be matched against the
        // latest request.
        mCurrentSort = sortApi;
        mTvState.setVisibility(View.VISIBLE);
        mTvState.setText(R.string.loading);
        ThreadPoolUtils.execute(() -> {
            ArrayList<CoverTemplateInfo> items = new ArrayList<>();
            // The fetch blocks, so it runs inside the thread-pool task.
            String result = ModeDataUtils.getModeData(url, TYPE, sortApi.getId());
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject root = new JSONObject(result);
                    // Items are read only when code is 0 and data is an array; an empty result
                    // leaves the list empty. If a JSON error comes mid-array, the items parsed
                    // before it are kept.
                    JSONArray array = root.optInt("code", -1) == 0 ? root.optJSONArray("data") : null;
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            items.add(new CoverTemplateInfo(object.optString("id"), object.optString("file"), object.optString("cover")));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.post(() -> {
                // The result is dropped when the fragment is gone or another tab was tapped
                // meanwhile. For example, tap A then B, and A's slower result is ignored because
                // mCurrentSort is now B.
                if (!isAdded() || sortApi != mCurrentSort) {
                    return;
                }
                mTvState.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                mTvState.setText(R.string.data_null);
                // The checked index is the first item whose id matches the applied cover, or -1
                // when no cover is applied or none matches.
                CoverTemplateInfo current = mCallback == null ? null : mCallback.getCover();
                int checked = -1;
                for (int i = 0; current != null && i < items.size(); i++) {
                    if (TextUtils.equals(items.get(i).getId(), current.getId())) {
                        checked = i;
                        break;
                    }
                }
                mAdapter.addStyles(items, checked);
            });
        });
    }

    /**
     * No template is checked.
     */
    public void reset() {
        if (mAdapter != null) {
            mAdapter.setChecked(-1);
        }
    }

    @Override
    public int onBackPressed() {
        // Back only asks the adapter to closeDown and always returns -1.
        if (mAdapter != null) {
            mAdapter.closeDown();
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // Drops any result still queued, so none touches the views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mSortModel != null) {
            mSortModel.recycle();
            mSortModel = null;
        }
        super.onDestroy();
    }

    public interface Callback {

        /**
         * Applies a template (null: none)
         */
        void apply(CoverTemplateInfo info);

        /**
         * The template now applied
         */
        CoverTemplateInfo getCover();
    }
}
