/*
 * Shows a list of downloadable category items, each with a cover, a selection ring and a loading
 * or retry indicator, and fetches each item's zip file on demand. A selection made through
 * setChecked(int), or a direct startDown call, either copies the file from app assets or downloads
 * it through DownLoadUtils. While the fetch runs, the position is tracked in mDownList, and after
 * a failure it is tracked in mDownFailList. Every status change calls notifyDataSetChanged, so
 * onBindViewHolder redraws the indicators from those two lists. When a file lands while its
 * position is still lastCheck, the item click listener fires again so the caller can use the now
 * local file.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class FontNewAdapter extends BaseRVAdapter<FontNewAdapter.CategoryHolder> {
    /**
     * Backing list; positions into it are also the keys used for download tracking, so
     * downFinished has to cope with this list being replaced while downloads run.
     */
    private final List<ICategoryApi> mCategoryList = new ArrayList<>();
    private final Context mContext;
    private final RequestManager mRequestManager;
    /**
     * Corner radius passed as is to LoadingView and to the retry icon loader.
     */
    private static final int ROUNDED_CORNER = 3;
    private final CategoryConfig mConfig;

    /**
     * Positions currently being fetched, stored as decimal strings such as "4"; a string key makes
     * ArrayList.remove(Object) remove by value rather than by index.
     */
    private final ArrayList<String> mDownList = new ArrayList<>();
    /**
     * Positions whose last fetch failed; an entry is dropped when a later fetch of that position
     * finishes.
     */
    private final ArrayList<String> mDownFailList = new ArrayList<>();
    /**
     * Cap on entries in mDownList; further startDown calls return without doing anything until one
     * ends.
     */
    private static final int MAX_DOWN = 10;

    public FontNewAdapter(Context mContext, CategoryConfig mConfig, RequestManager mRequestManager) {
        super();
        this.mContext = mContext;
        this.mConfig = mConfig;
        this.mRequestManager = mRequestManager;
    }

    @NonNull
    @Override
    public FontNewAdapter.CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_new, parent, false);
        // The listener instance is kept as the view's tag so onBindViewHolder can hand it the
        // row's current position after recycling.
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // A tap on the already selected row does nothing unless enableRepeatClick is set;
                // otherwise the selection moves, all rows redraw their ring, and the listener gets
                // the newly selected item.
                if (lastCheck != position || enableRepeatClick) {
                    lastCheck = position;
                    notifyDataSetChanged();
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(position, getItem(lastCheck));
                    }
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FontNewAdapter.CategoryHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        ICategoryApi text = mCategoryList.get(position);
        // A cover id of 0 means no resource id is set, so the cover string is loaded instead.
        if (text.getCoverId() == 0) {
            GlideUtils.setGlideCover(mRequestManager, holder.mIcon, text.getCover());
        } else {
            GlideUtils.setGlideCover(mRequestManager, holder.mIcon, text.getCoverId());
        }
        holder.mIcon.setStrokeColor(lastCheck == position ? AppCompatResources.getColorStateList(mContext, R.color.main_orange) : AppCompatResources.getColorStateList(mContext, R.color.transparent));
        String positionKey = String.valueOf(position);
        // The spinner wins over the retry icon: a position being fetched again shows only loading,
        // even if it is still in the fail list.
        if (mDownList.contains(positionKey)) {
            holder.mLoadingView.setVisibility(View.VISIBLE);
            holder.mIvFailAgain.setVisibility(View.GONE);
        } else {
            holder.mLoadingView.setVisibility(View.GONE);
            if (mDownFailList.contains(positionKey)) {
                holder.mIvFailAgain.setVisibility(View.VISIBLE);
            } else {
                holder.mIvFailAgain.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }


    @Override
    public void setChecked(int position) {
        // After the base class handles the selection, a download starts for lastCheck if it names
        // a real row; -1 or any out of range value skips it.
        super.setChecked(position);
        if (lastCheck >= 0 && lastCheck < mCategoryList.size()) {
            startDown(lastCheck);
        }
    }

    public void setChecked(String id) {
        // Resets to the default first, 0 when the config has isNone set and -1 otherwise, so an
        // empty or unknown id keeps that default. This only marks the row; no download is started
        // here.
        lastCheck = mConfig.isNone ? 0 : -1;
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < mCategoryList.size(); i++) {
                ICategoryApi category = mCategoryList.get(i);
                if (id.equals(category.getId())) {
                    lastCheck = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for any position outside 0 to size minus 1.
     */
    public ICategoryApi getItem(int pos) {
        if (pos >= 0 && pos <= getItemCount() - 1) {
            return mCategoryList.get(pos);
        }
        return null;
    }

    /**
     * Returns the live backing list, so changes the caller makes to it reach the adapter without a
     * notify call.
     */
    public List<ICategoryApi> getCategoryList() {
        return mCategoryList;
    }

    /**
     * Linear search by id; returns -1 for an empty id or when nothing matches.
     */
    public int getPosition(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        int i = 0, allSize = getItemCount();
        for (; i < allSize; i++) {
            ICategoryApi item = getItem(i);
            if (id.equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null or empty input leaves the list empty; checkedPos is stored without a range check.
     */
    public void addAll(List<ICategoryApi> categoryList, int checkedPos) {
        mCategoryList.clear();
        if (null != categoryList && categoryList.size() > 0) {
            mCategoryList.addAll(categoryList);
        }
        lastCheck = checkedPos;
        notifyDataSetChanged();
    }

    public void startDown(final int position) {
        // Without a network only a toast is shown and the method carries on.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            Utils.autoToastNormal(mContext, R.string.please_check_network);
        }
        // Ignores a position that is already being fetched or lies outside the list.
        if (mDownList.contains(String.valueOf(position)) || position < 0 || position >= mCategoryList.size()) {
            return;
        }
        if (mDownList.size() >= MAX_DOWN) {
            // 超过最大数不执行
            return;
        }

        ICategoryApi item = getItem(position);
        if (null == item) {
            return;
        }
        // The local path is set before the existence check, so an item whose zip is already on
        // disk returns here already pointing at it.
        final String zipDownPath = getDownPath(item);
        item.setLocalPath(zipDownPath);
        final String url = item.getFile();
        if (url == null) {
            return;
        }
        if (FileUtils.isExist(zipDownPath)) {
            return;
        }

        // Marking the row before starting the work makes its spinner appear at once.
        mDownList.add(String.valueOf(position));
        notifyDataSetChanged();
        if (url.startsWith("asset://")) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    CoreUtils.assetRes2File(mContext.getAssets(), url.substring(8), zipDownPath);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    downFinished(position, zipDownPath);
                }
            });
        } else {
            downFile(position, url, zipDownPath);
        }
    }

    /**
     * Drops the tracking key and redraws; a key that is not present is simply not removed.
     */
    private void endDown(int position) {
        mDownList.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * Forgets every running fetch and cancels them all through DownLoadUtils; failure marks are
     * kept.
     */
    public void closeDown() {
        mDownList.clear();
        DownLoadUtils.forceCancelAll();
    }

    private void downFile(final int position, String url, final String droidTemp) {
        // The position is passed as the download id, so every callback below converts that id back
        // to a row position.
        DownLoadUtils downLoadUtils = new DownLoadUtils(mContext, position, url, droidTemp);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onFailed(long id, int ret) {
                String key = String.valueOf(id);
                // The key is added only once, so repeated failures leave a single entry.
                if (!mDownFailList.contains(key)) {
                    mDownFailList.add(key);
                }
                // A failed item stops being selected; the selection falls back to the same default
                // that setChecked(String) uses.
                if (lastCheck == id) {
                    lastCheck = mConfig.isNone ? 0 : -1;
                }
                endDown((int) id);
            }

            @Override
            public void Finished(long id, String downPath) {
                downFinished((int) id, downPath);
            }

            @Override
            public void Canceled(long id) {
                endDown((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
            }
        });
    }

    private void downFinished(int position, String droidTemp) {
        // Any finished fetch clears the failure mark, even when the list changed in the meantime.
        mDownFailList.remove(String.valueOf(position));
        // The list may have been replaced during the download; out-of-range positions, or positions
        // now holding an item with a different file, only end the download state.
        if (position < 0 || position >= mCategoryList.size()
                || !TextUtils.equals(getDownPath(mCategoryList.get(position)), droidTemp)) {
            endDown(position);
            return;
        }
        ICategoryApi item = mCategoryList.get(position);
        item.setLocalPath(droidTemp);
        // The click is fired again only if no other row became lastCheck while the file was being
        // fetched.
        if (lastCheck == position) {
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(position, getItem(position));
            }
        }
        endDown(position);
    }

    private String getDownPath(ICategoryApi item) {
        // The local zip path is derived from the item's file URL alone; downFinished compares
        // against it to check that the row still holds the same file.
        return PathUtils.getDownloadZip(item.getFile());
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        ShapeableImageView mIcon;
        LoadingView mLoadingView;
        ImageView mIvFailAgain;

        CategoryHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mLoadingView = itemView.findViewById(R.id.loading);
            // The retry icon is loaded once here rather than on every bind.
            mIvFailAgain = Utils.$(itemView, R.id.iv_fail_again);
            GlideUtils.setCover(mRequestManager, mIvFailAgain, R.drawable.ic_fail_again, ROUNDED_CORNER);
            mLoadingView.setRound(ROUNDED_CORNER);
        }
    }
}
