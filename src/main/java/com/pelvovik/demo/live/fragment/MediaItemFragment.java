/*
 * Shows one category of background material in a four-column grid and handles picking an item. On
 * first view the list is fetched on a pool thread through ModeDataUtils and parsed into MediaInfo
 * objects. It is then published on the main thread, where mList and mProgress are rebuilt together
 * so they stay index-aligned, and onSuccess reports an empty string or an error text. Tapping an
 * item whose local file exists checks it and calls onItemClick; otherwise a download starts, its
 * progress updates the cell, and its completion re-runs the click so the item gets selected.
 */
package com.pelvovik.demo.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.MediaInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 背景素材的一页（一个分类）；点击未下载的素材先下载，下载完成后回调
 */
public class MediaItemFragment extends BaseFragment {
    /**
     * 素材类型，与分类一致
     */
    private static final String TYPE = "scale";
    private static final String DATA_URL = "data_url";
    private static final String SORT = "sort";

    private String mDataUrl;
    private ISortApi mSortApi;
    private OnSelectionListener mListener;
    private RecyclerView mRecyclerView;
    private final ArrayList<MediaInfo> mList = new ArrayList<>();
    private final ItemAdapter mAdapter = new ItemAdapter();
    /**
     * Main-looper handler that carries loader and download results back to the UI thread;
     * onDestroy clears it so queued posts do not run after the fragment is gone.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Index of the highlighted cell; -1 means none, which the pager adapter passes to clear a page
     * it leaves.
     */
    private int mChecked = -1;
    /**
     * 下载中的素材的进度，不在下载中时为-1
     */
    private final ArrayList<Integer> mProgress = new ArrayList<>();

    public static MediaItemFragment newInstance(String dataUrl, ISortApi sortApi) {
        Bundle args = new Bundle();
        args.putString(DATA_URL, dataUrl);
        args.putParcelable(SORT, sortApi);
        MediaItemFragment fragment = new MediaItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnSelectionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDataUrl = getArguments().getString(DATA_URL);
            mSortApi = getArguments().getParcelable(SORT);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_media_item;
    }

    @Override
    public void initView(View view) {
        mRecyclerView = $(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.setAdapter(mAdapter);
        // initView runs again when the pager recreates the view; a list that is already loaded is
        // only re-bound, not fetched again.
        if (mList.isEmpty()) {
            load();
        }
    }

    /**
     * 分类"0"为全部
     */
    private void load() {
        final String dataUrl = mDataUrl;
        // A missing sort object is treated the same as category "0"; both send a null filter.
        final String category = (mSortApi == null || "0".equals(mSortApi.getId())) ? null : mSortApi.getId();
        final String dataNull = getString(R.string.data_null);
        ThreadPoolUtils.execute(() -> {
            String result = ModeDataUtils.getModeData(dataUrl, TYPE, category);
            ArrayList<MediaInfo> list = new ArrayList<>();
            String message = parse(result, list, dataNull);
            mHandler.post(() -> {
                // The result can arrive after the fragment was removed; isAdded keeps it from
                // updating a detached fragment.
                if (!isAdded()) {
                    return;
                }
                mList.clear();
                mList.addAll(list);
                mProgress.clear();
                // One -1 per item keeps mProgress index-aligned with mList, so no cell starts in
                // the downloading state.
                for (int i = 0; i < mList.size(); i++) {
                    mProgress.add(-1);
                }
                mAdapter.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onSuccess(message);
                }
            });
        });
    }

    /**
     * @return 空串表示成功，否则为错误提示
     */
    private static String parse(String result, ArrayList<MediaInfo> list, String dataNull) {
        if (TextUtils.isEmpty(result)) {
            return dataNull;
        }
        try {
            JSONObject root = new JSONObject(result);
            // A missing or non-zero code is treated as a server error: its msg is returned, or the
            // generic no-data text when msg is empty.
            if (root.optInt("code", -1) != 0) {
                String msg = root.optString("msg");
                return TextUtils.isEmpty(msg) ? dataNull : msg;
            }
            // The array is accepted either directly under data or nested as data.data; if neither
            // exists, the result is success with an empty list.
            JSONArray array = root.optJSONArray("data");
            if (array == null) {
                JSONObject data = root.optJSONObject("data");
                array = data == null ? null : data.optJSONArray("data");
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not an object throws here and the page reports the
                    // no-data text, yet items parsed before it stay in the list, which is still
                    // published.
                    JSONObject object = array.getJSONObject(i);
                    list.add(new MediaInfo(object.optString("id"), object.optString("name"),
                            object.optString("file"), object.optString("cover")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return dataNull;
        }
        return "";
    }

    public void setChecked(int position) {
        mChecked = position;
        mAdapter.notifyDataSetChanged();
    }

    public void scrollToPosition(int position) {
        if (mRecyclerView != null && position >= 0 && position < mList.size()) {
            mRecyclerView.scrollToPosition(position);
        }
    }

    public void scrollToPositionLast() {
        if (mRecyclerView != null && mList.size() > 0) {
            mRecyclerView.scrollToPosition(mList.size() - 1);
        }
    }

    private void onClickItem(int position) {
        MediaInfo info = mList.get(position);
        // A file on disk takes precedence over any download state, so an item that is already
        // downloaded is selected immediately.
        if (PathUtils.fileExists(info.getLocalPath())) {
            setChecked(position);
            if (mListener != null) {
                mListener.onItemClick(position, info, mSortApi);
            }
        } else if (mProgress.get(position) < 0 && !TextUtils.isEmpty(info.getFile())) {
            // Setting 0 first makes the cell show 0% right away, before the first progress
            // callback arrives.
            mProgress.set(position, 0);
            mAdapter.notifyItemChanged(position);
            // The list index is passed as the download flag and comes back in every callback,
            // where it is cast back to int to find the cell.
            new DownLoadUtils(getContext(), position, info.getFile(), info.getLocalPath()).DownFile(new IDownFileListener() {
                @Override
                public void onProgress(long flag, int progress) {
                    mHandler.post(() -> update((int) flag, progress));
                }

                @Override
                public void Finished(long flag, String localPath) {
                    mHandler.post(() -> {
                        // Resetting to -1 lets the cell fall through to the file check; the
                        // re-entered onClickItem then finds the file and selects the item.
                        update((int) flag, -1);
                        // 下载完成即选中
                        if (isAdded() && (int) flag < mList.size()) {
                            onClickItem((int) flag);
                        }
                    });
                }

                @Override
                public void Canceled(long flag) {
                    mHandler.post(() -> update((int) flag, -1));
                }
            });
        }
    }

    private void update(int position, int progress) {
        // The range check drops callbacks for indexes that no longer exist, for example after a
        // reload returned a shorter list.
        if (position >= 0 && position < mProgress.size()) {
            mProgress.set(position, progress);
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_room_media, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            MediaInfo info = mList.get(position);
            GlideUtils.setCover(Glide.with(MediaItemFragment.this), holder.ivCover, info.getCover());
            holder.itemView.setSelected(position == mChecked);
            int progress = mProgress.get(position);
            // The cell text has three states: a percentage while downloading (42 shows "42%"), the
            // download label when no local file exists, and hidden otherwise.
            if (progress >= 0) {
                holder.tvState.setVisibility(View.VISIBLE);
                holder.tvState.setText(progress + "%");
            } else if (!PathUtils.fileExists(info.getLocalPath())) {
                holder.tvState.setVisibility(View.VISIBLE);
                holder.tvState.setText(R.string.download);
            } else {
                holder.tvState.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time and bounds-checked because the list may have
                // changed since binding.
                int index = holder.getAdapterPosition();
                if (index >= 0 && index < mList.size()) {
                    onClickItem(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView ivCover;
            final TextView tvState;

            Holder(View itemView) {
                super(itemView);
                ivCover = itemView.findViewById(R.id.ivCover);
                tvState = itemView.findViewById(R.id.tvState);
            }
        }
    }

    public interface OnSelectionListener {

        /**
         * 一页加载结束
         *
         * @param message 空表示成功，否则为错误提示
         */
        void onSuccess(String message);

        /**
         * data is the tapped MediaInfo, passed as Object.
         */
        void onItemClick(int position, Object data, ISortApi sortApi);
    }
}
