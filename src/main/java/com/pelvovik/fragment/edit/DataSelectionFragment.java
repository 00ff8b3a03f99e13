package com.pelvovik.fragment.edit;

import android.content.Intent;
import android.graphics.BitmapFactory;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.fragment.material.SearchHelper;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.glide.GlideUtils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * One page of downloadable resources (one category of one resource type): a grid or row of
 * covers. A tap is reported with the item (the model the type stands for: StyleInfo for stickers
 * and bubbles, the folder an effect unpacks to, TransitionInfo, AnimInfo for animations,
 * MaterialLibrary for cloud media, ICategoryApi for the rest); a tap also downloads an item that
 * isn't there yet (its owner may ask for that with onDown too), and the download's end is
 * reported as a tap again.
 */
public class DataSelectionFragment extends BaseFragment {

    private static final String KEY_CONFIG = "data_selection_config";

    private CategoryConfig mConfig;
    private OnSelectionListener mListener;
    private RecyclerView mRecyclerView;
    private TextView mTvEmpty;
    private final DataAdapter mAdapter = new DataAdapter();
    private final ArrayList<Item> mList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mChecked = -1;
    /**
     * Marks of the animation page: the in and out animation shown on the item of that position
     */
    private int mAnimInFrame = -1;
    private int mAnimOutFrame = -1;
    private boolean mAnimInVisible = false;
    private boolean mAnimOutVisible = false;
    /**
     * The "none" entry's name, read while the page is attached
     */
    private String mNoneName = "";

    public static DataSelectionFragment newInstance(CategoryConfig config) {
        DataSelectionFragment fragment = new DataSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_CONFIG, config);
        fragment.setArguments(bundle);
        // a page the pager hasn't made yet is asked for its category too
        fragment.mConfig = config;
        return fragment;
    }

    /**
     * @param type    resource type (stickers, transition, ...)
     * @param dataUrl data address
     * @param index   the page's place in its pager
     */
    public static DataSelectionFragment newInstance(String type, String dataUrl, ISortApi sortApi, int index) {
        return newInstance(type, dataUrl, sortApi, index, false, 4);
    }

    /**
     * @param horizontal one row that scrolls sideways
     * @param spanCount  columns of the grid
     */
    public static DataSelectionFragment newInstance(String type, String dataUrl, ISortApi sortApi, int index,
                                                    boolean horizontal, int spanCount) {
        CategoryConfig config = new CategoryConfig();
        config.type = type;
        config.dataUrl = dataUrl;
        config.sortApi = sortApi;
        config.currentIndex = index;
        config.isHorizontal = horizontal;
        config.spanCount = Math.max(1, spanCount);
        return newInstance(config);
    }

    public void setListener(OnSelectionListener listener) {
        mListener = listener;
    }

    /**
     * The editor's player and video: the list keeps neither, as a tap leaves the play as it is (while a pick's preview
     * plays, the effects panel keeps the pick's place).
     */
    public void setVideo(VirtualVideoView playerView, VirtualVideo virtualVideo) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mConfig = getArguments().getParcelable(KEY_CONFIG);
        }
        if (mConfig == null) {
            mConfig = new CategoryConfig();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_data_selection, container, false);
        mRecyclerView = $(R.id.recyclerView);
        mTvEmpty = $(R.id.tvEmpty);
        if (mConfig.isHorizontal) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, mConfig.spanCount)));
        }
        if (mConfig.backgroundColor != 0) {
            mRoot.setBackgroundColor(mConfig.backgroundColor);
        }
        mRecyclerView.setAdapter(mAdapter);
        if (mList.isEmpty()) {
            load();
        }
        return mRoot;
    }

    private String getSortId() {
        return mConfig.sortApi == null ? "" : mConfig.sortApi.getId();
    }

    /**
     * Fetches the page's items.
     */
    private void load() {
        final String dataUrl = mConfig.dataUrl;
        final String type = mConfig.type;
        final ISortApi sortApi = mConfig.sortApi;
        mNoneName = getString(R.string.anim_none);
        if (TextUtils.isEmpty(dataUrl) || sortApi == null) {
            showEmpty();
            return;
        }
        ThreadPoolUtils.execute(() -> {
            // a search (the material library's) sends its words
            String result = ModeDataUtils.getModeData(dataUrl, type, sortApi.getId(), -1,
                    SearchHelper.SEARCH_CLOUD_ID.equals(sortApi.getId()) ? sortApi.getName() : null);
            ArrayList<Item> list = parse(result);
            mHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                showEmpty();
                if (mListener != null) {
                    ArrayList<Object> items = new ArrayList<>();
                    for (Item item : mList) {
                        items.add(item.data);
                    }
                    mListener.onData(mConfig.currentIndex, items);
                }
            });
        });
    }

    /**
     * The page starts with a "none" entry: asked for, or an animation's page.
     */
    private boolean hasNone() {
        return mConfig.isNone || "ani_sticker".equals(mConfig.type) || "ani_subtitle".equals(mConfig.type);
    }

    private void showEmpty() {
        if (mTvEmpty != null) {
            mTvEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private ArrayList<Item> parse(String result) {
        ArrayList<Item> list = new ArrayList<>();
        if (TextUtils.isEmpty(result)) {
            return list;
        }
        try {
            JSONObject root = new JSONObject(result);
            if (root.optInt("code", -1) != 0) {
                return list;
            }
            JSONArray array = root.optJSONArray("data");
            if (array == null) {
                JSONObject data = root.optJSONObject("data");
                array = data == null ? null : data.optJSONArray("data");
            }
            if (array == null) {
                return list;
            }
            if (hasNone()) {
                // the "none" entry (id -1) comes first: picking it takes the item off
                Item none = new Item();
                none.id = "-1";
                none.name = mNoneName;
                none.file = "";
                none.data = createData(none);
                list.add(none);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String name = object.optString("name");
                if (mConfig.hideName(name)) {
                    continue;
                }
                Item item = new Item();
                item.id = object.optString("id");
                item.name = name;
                item.file = object.optString("file");
                item.cover = object.optString("cover");
                item.updatetime = object.optLong("updatetime");
                item.duration = object.optInt("duration");
                item.localPath = localPath(item.file);
                item.downloaded = !TextUtils.isEmpty(item.file) && PathUtils.fileExists(item.localPath);
                item.data = createData(item);
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private String localPath(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        if ("bg_style".equals(mConfig.type)) {
            // a background picture, kept with its suffix where the other background lists keep theirs
            return PathUtils.getBackgroundPath(file);
        }
        return "cloud_video".equals(mConfig.type) ? PathUtils.getMaterialPath(file) : PathUtils.getDownloadZip(file);
    }

    /**
     * The model of an item, by the page's resource type.
     */
    private Object createData(Item item) {
        String type = mConfig.type == null ? "" : mConfig.type;
        switch (type) {
            case "stickers":
            case "sub_title": {
                StyleInfo info = new StyleInfo("sub_title".equals(type), true);
                info.code = item.file;
                info.caption = item.name;
                info.icon = item.cover;
                info.category = getSortId();
                info.resourceId = item.id;
                info.pid = item.file.hashCode();
                String dir = unzipDir(item);
                if (dir != null && new File(dir).exists()) {
                    info.mlocalpath = dir;
                    info.isdownloaded = true;
                }
                return info;
            }
            case "specialeffects": {
                // The effect's type is its category's name (e.g. 定格).
                EffectFilterInfo info = new EffectFilterInfo(item.name, item.file, item.cover, item.updatetime,
                        mConfig.sortApi == null ? "" : mConfig.sortApi.getName());
                info.setCategory(getSortId());
                info.setResourceId(item.id);
                if (item.downloaded) {
                    info.setLocalPath(item.localPath);
                    effectConfig(item, info);
                }
                return info;
            }
            case "transition":
                return transitionInfo(item);
            case "animate":
            case "ani_sticker":
            case "ani_subtitle": {
                AnimInfo info = new AnimInfo(item.name, item.file, item.cover);
                info.setResourceId(item.id);
                if (!TextUtils.isEmpty(item.file)) {
                    // the folder it is unpacked to, which the engine registers
                    info.setLocalFilePath(PathUtils.getDownloadPath(item.file));
                    info.setDownloaded(PathUtils.fileExists(info.getLocalFilePath()));
                }
                return info;
            }
            case "cloud_video":
                return new MaterialLibrary(item.file, item.cover, item.name, item.duration);
            default: {
                ICategoryApi api = new ICategoryApi(item.file, item.cover, item.name);
                api.setId(item.id);
                api.setDuration(item.duration);
                api.setUpdatetime(String.valueOf(item.updatetime));
                if (item.downloaded) {
                    api.setLocalPath(item.localPath);
                }
                return api;
            }
        }
    }

    /**
     * Sticker and bubble packs are used unzipped.
     */
    private String unzipDir(Item item) {
        return TextUtils.isEmpty(item.localPath) ? null : item.localPath + "_dir";
    }

    private static String effectDir(Item item) {
        return PathUtils.getFilePath(PathUtils.getRdEffects(), String.valueOf(item.file.hashCode()));
    }

    /**
     * An unpacked effect's length (s) and its parameters (for Adjust), from its config.json, read as a
     * template's effect reads them; an effect with none keeps 0 and an empty list.
     */
    private static void effectConfig(Item item, EffectFilterInfo info) {
        String json = FileUtils.readTxtFile(PathUtils.getFilePath(effectDir(item), "config.json"));
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(json);
            info.setDuration((float) config.optDouble("duration", 0));
            JSONArray params = config.optJSONArray("uniformParams");
            if (params != null) {
                info.setParamList(TemplateEffect.readUniformParams(params));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String transitionDir(Item item) {
        return PathUtils.getFilePath(PathUtils.getRdTransitionPath(), String.valueOf(item.file.hashCode()));
    }

    /**
     * A transition is read from the folder it unpacks to, as the beat screen's are: a glsl shader, else a config
     * json (the folder), else a gray picture; with none of them it is not downloaded yet. Its sort and id go into
     * the transition's tag, by which the panel marks it again.
     */
    private TransitionInfo transitionInfo(Item item) {
        TransitionInfo info = new TransitionInfo(item.file, item.cover, item.name, null, item.updatetime);
        info.setCategory(getSortId());
        info.setResourceId(item.id);
        String dir = transitionDir(item);
        File found;
        if ((found = find(dir, "glsl")) != null) {
            info.setGlsl();
            info.setLocalPath(found.getPath());
        } else if (find(dir, "json") != null) {
            info.setJson();
            info.setLocalPath(dir);
        } else if ((found = find(dir, "jpg")) != null) {
            info.setJpg();
            info.setLocalPath(found.getPath());
        }
        return info;
    }

    private static File find(String dir, String kind) {
        File[] files = new File(dir).listFiles((folder, name) -> name.toLowerCase().contains(kind));
        return files == null || files.length == 0 ? null : files[0];
    }

    /**
     * The download ended: the item's model learns its local file.
     */
    private void onDownloaded(Item item) {
        item.downloaded = true;
        Object data = item.data;
        if (data instanceof StyleInfo) {
            String dir = unzipDir(item);
            try {
                FileUtils.unzip(item.localPath, dir);
                StyleInfo info = (StyleInfo) data;
                info.mlocalpath = dir;
                info.isdownloaded = true;
                // the size of its (first) picture
                File[] pictures = new File(dir).listFiles((folder, name) -> name.toLowerCase().endsWith(".png"));
                if (pictures != null && pictures.length > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pictures[0].getAbsolutePath(), options);
                    info.srcWidth = options.outWidth;
                    info.srcHeight = options.outHeight;
                }
                if (!StickerUtils.getInstance().getDBStyleInfoList().contains(info)) {
                    StickerUtils.getInstance().getDBStyleInfoList().add(info);
                }
                if (!info.isSub && getContext() != null) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("Sticker_download_success")
                            .putExtra("downloaded_item_position", mList.indexOf(item)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                item.downloaded = false;
            }
        } else if (data instanceof EffectFilterInfo) {
            try {
                // where EffectManager registers it from
                FileUtils.unzip(item.localPath, effectDir(item));
                ((EffectFilterInfo) data).setLocalPath(item.localPath);
                effectConfig(item, (EffectFilterInfo) data);
            } catch (Exception e) {
                e.printStackTrace();
                item.downloaded = false;
            }
        } else if (data instanceof AnimInfo) {
            try {
                FileUtils.unzip(item.localPath, ((AnimInfo) data).getLocalFilePath());
                ((AnimInfo) data).setDownloaded(true);
            } catch (Exception e) {
                e.printStackTrace();
                item.downloaded = false;
            }
        } else if (data instanceof TransitionInfo) {
            try {
                FileUtils.unzip(item.localPath, transitionDir(item));
            } catch (Exception e) {
                e.printStackTrace();
                item.downloaded = false;
            }
            item.data = transitionInfo(item);
        } else if (data instanceof ICategoryApi) {
            ((ICategoryApi) data).setLocalPath(item.localPath);
        }
    }

    /**
     * Tells the owner the item at index is picked: its model (an effect's, the folder it unpacks to).
     */
    private void report(int index) {
        Item picked = mList.get(index);
        mListener.onItemClick(index, "specialeffects".equals(mConfig.type) ? effectDir(picked) : picked.data,
                mConfig.sortApi);
    }

    /**
     * Downloads the item at position (when it isn't there yet).
     */
    public void onDown(int position) {
        if (position < 0 || position >= mList.size()) {
            return;
        }
        final Item item = mList.get(position);
        if (item.downloaded || item.downloading || TextUtils.isEmpty(item.file)) {
            return;
        }
        item.downloading = true;
        item.progress = 0;
        mAdapter.notifyItemChanged(position);
        new DownLoadUtils(getContext(), position, item.file, item.localPath).DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long flag, int progress) {
                item.progress = progress;
                notifyItem(item);
            }

            @Override
            public void Finished(long flag, String localPath) {
                item.downloading = false;
                if (!TextUtils.isEmpty(localPath)) {
                    item.localPath = localPath;
                }
                onDownloaded(item);
                notifyItem(item);
                // the download is reported as a pick of it, so that its owner applies it
                if (item.downloaded && mListener != null && isAdded()) {
                    report(mList.indexOf(item));
                }
            }

            @Override
            public void Canceled(long flag) {
                item.downloading = false;
                notifyItem(item);
            }
        });
    }

    private void notifyItem(Item item) {
        mHandler.post(() -> {
            int index = mList.indexOf(item);
            if (index >= 0 && mRecyclerView != null) {
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    /**
     * Checks the item at position when the page is that of the category fragName, else clears the
     * check.
     *
     * @return the page is that category
     */
    public boolean setCheckItem(String fragName, int position) {
        boolean mine = TextUtils.equals(fragName, getSortId());
        setChecked(mine ? position : -1);
        return mine && position >= 0;
    }

    /**
     * Checks the item whose file, local file or id is path.
     */
    public void setCheckItem(String path) {
        int checked = -1;
        for (int i = 0; i < mList.size(); i++) {
            Item item = mList.get(i);
            if (!TextUtils.isEmpty(path) && (path.equals(item.file) || path.equals(item.localPath) || path.equals(item.id))) {
                checked = i;
                break;
            }
        }
        setChecked(checked);
    }

    private void setChecked(int position) {
        int old = mChecked;
        mChecked = position;
        if (mRecyclerView != null) {
            if (old >= 0 && old < mList.size()) {
                mAdapter.notifyItemChanged(old);
            }
            if (position >= 0 && position < mList.size()) {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * @return the checked position when the page is that of category fragName, else -1
     */
    public int getPosition(String fragName) {
        return TextUtils.equals(fragName, getSortId()) ? mChecked : -1;
    }

    /**
     * The model of the item at position, or null.
     */
    public Object getCurrent(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position).data;
        }
        return null;
    }

    public int getNum() {
        return mList.size();
    }

    /**
     * Marks the in and out animation on their items, on the page of category fragName.
     */
    public void updateAnim(String fragName, int animInFrame, boolean animInVisible, boolean animOutVisible, int animOutFrame) {
        if (!TextUtils.equals(fragName, getSortId())) {
            animInVisible = false;
            animOutVisible = false;
        }
        mAnimInFrame = animInFrame;
        mAnimInVisible = animInVisible;
        mAnimOutFrame = animOutFrame;
        mAnimOutVisible = animOutVisible;
        if (mRecyclerView != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void scrollToPositionLast() {
        if (mRecyclerView != null && mList.size() > 0) {
            mRecyclerView.scrollToPosition(mList.size() - 1);
        }
    }

    public void scrollToPosition(int position) {
        if (mRecyclerView != null && position >= 0 && position < mList.size()) {
            mRecyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * An item of the page.
     */
    private static class Item {
        String id;
        String name;
        String file;
        String cover;
        String localPath;
        long updatetime;
        int duration;
        boolean downloaded;
        boolean downloading;
        int progress;
        Object data;
    }

    private class DataAdapter extends RecyclerView.Adapter<DataAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data_selection, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Item item = mList.get(position);
            if ("-1".equals(item.id)) {
                GlideUtils.setCover(Glide.with(DataSelectionFragment.this), holder.ivCover, R.drawable.none_gray);
            } else {
                GlideUtils.setCover(Glide.with(DataSelectionFragment.this), holder.ivCover, item.cover);
            }
            holder.tvName.setText(item.name);
            holder.tvName.setVisibility(mConfig.hideName ? View.GONE : View.VISIBLE);
            holder.itemView.setSelected(position == mChecked);
            if (item.downloading) {
                holder.tvState.setVisibility(View.VISIBLE);
                holder.tvState.setText(item.progress + "%");
            } else if (!item.downloaded && !TextUtils.isEmpty(item.file)) {
                holder.tvState.setVisibility(View.VISIBLE);
                holder.tvState.setText(R.string.download);
            } else {
                holder.tvState.setVisibility(View.GONE);
            }
            holder.ivIn.setVisibility(mAnimInVisible && position == mAnimInFrame ? View.VISIBLE : View.GONE);
            holder.ivOut.setVisibility(mAnimOutVisible && position == mAnimOutFrame ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                int index = holder.getAdapterPosition();
                if (index < 0 || index >= mList.size()) {
                    return;
                }
                // a pick downloads what isn't there yet; the download's end is reported as the pick
                onDown(index);
                if (mListener != null && !mList.get(index).downloading) {
                    report(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView ivCover;
            final TextView tvName;
            final TextView tvState;
            final ImageView ivIn;
            final ImageView ivOut;

            Holder(View itemView) {
                super(itemView);
                ivCover = itemView.findViewById(R.id.ivCover);
                tvName = itemView.findViewById(R.id.tvName);
                tvState = itemView.findViewById(R.id.tvState);
                ivIn = itemView.findViewById(R.id.ivAnimIn);
                ivOut = itemView.findViewById(R.id.ivAnimOut);
            }
        }
    }

    public interface OnSelectionListener {

        /**
         * @param position the item's place on the page
         * @param object   the item's model
         * @param sortApi  the page's category
         */
        void onItemClick(int position, Object object, ISortApi sortApi);

        /**
         * The page's items arrived.
         *
         * @param index the page's place in its pager
         */
        void onData(int index, ArrayList items);
    }
}
