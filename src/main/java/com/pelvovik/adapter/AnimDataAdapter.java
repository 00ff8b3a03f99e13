/*
 * Shows animation entries with a cover, a name and a selection stroke, and downloads each entry's
 * zip when it is selected. Selecting goes through setChecked or setCheckItem into startDown. A
 * download runs in DownLoadUtils with the list position as its flag, and the callbacks unzip the
 * file, mark the entry downloaded and fire the item click if it is still selected. In-progress and
 * failed positions are kept as string keys in two lists, and binding reads them to show the
 * loading view or the retry icon. mListVersion lets callbacks from before an addStyles call be
 * dropped.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;

import java.io.IOException;
import java.util.ArrayList;

public class AnimDataAdapter extends BaseRVAdapter<AnimDataAdapter.AnimHolder> {
    /**
     * Cap on entries in mDownList; startDown refuses a new download once ten positions are
     * pending.
     */
    private final static int MAX_DOWN = 10;
    /**
     * Static, so every constructor call overwrites it with 4dp converted to pixels for its own
     * context, and it is shared by all instances.
     */
    private static int ROUNDED_CORNER;

    private final Context mContext;
    private final RequestManager mRequestManager;

    private final ArrayList<AnimInfo> mArrStyleInfo = new ArrayList<>();//-动画
    /**
     * Positions are stored as decimal strings such as "3", so contains and remove match by value
     * and never treat the number as a list index.
     */
    private final ArrayList<String> mDownList = new ArrayList<>();
    private final ArrayList<String> mDownFailList = new ArrayList<>();
    /**
     * Bumped by addStyles; each download captures the value at start and ignores its callbacks
     * once the two differ.
     */
    private int mListVersion;

    private final ColorStateList colorP;
    private final ColorStateList colorN;

    public AnimDataAdapter(Context context, RequestManager requestManager) {
        this.mContext = context;
        this.mRequestManager = requestManager;
        ROUNDED_CORNER = CoreUtils.dip2px(mContext, 4);

        colorP = AppCompatResources.getColorStateList(mContext, R.color.main_orange);
        colorN = AppCompatResources.getColorStateList(mContext, R.color.transparent);
    }

    @NonNull
    @Override
    public AnimHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate;
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            inflate = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pad_anim, parent, false);
        } else {
            inflate = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_anim, parent, false);
        }
        // A click on a row whose download is running is ignored; otherwise setChecked selects it
        // and may start its download before the click is reported.
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (mDownList.contains(String.valueOf(position))) {
                    return;
                }

                setChecked(position);
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(position, getItem(position));
            }
        };
        inflate.setOnClickListener(listener);
        // The listener is kept as the view tag so onBindViewHolder can update its position without
        // allocating a new listener per bind.
        inflate.setTag(listener);
        AnimHolder holder = new AnimHolder(inflate);

        // The change button selects and reports the same way as the row, but without the
        // in-progress guard.
        BaseItemClickListener changeListener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                setChecked(position);
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(position, getItem(position));
            }
        };
        holder.tvChange.setOnClickListener(changeListener);
        holder.tvChange.setTag(changeListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AnimHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        // Only the selected position gets the orange stroke and the selected name state; every
        // other row gets a transparent stroke.
        holder.mIvIcon.setStrokeColor(lastCheck == position ? colorP : colorN);
        holder.mTvName.setSelected(lastCheck == position);
        ((BaseItemClickListener) holder.tvChange.getTag()).setPosition(position);
        
        AnimInfo animInfo = mArrStyleInfo.get(position);
        if (animInfo != null) {
            // The change button appears only on the selected row and only when that entry is in
            // paint mode.
            holder.tvChange.setVisibility(lastCheck == position && animInfo.isPaintMode()  ? View.VISIBLE :View.GONE);
            holder.mTvName.setText(animInfo.getName());
            if (!TextUtils.isEmpty(animInfo.getCover())) {
                // The first entry's cover holds an integer resource id; if it does not parse, the
                // error is printed and no cover is set. Other entries load their cover as a GIF
                // from the string.
                if (position == 0) {
                    try {
                        int coverImg = Integer.parseInt(animInfo.getCover());
                        GlideUtils.setCover(mRequestManager, holder.mIvIcon, coverImg, ROUNDED_CORNER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    GlideUtils.setCoverGif(mRequestManager, holder.mIvIcon, animInfo.getCover(), ROUNDED_CORNER);
                }
            }
        }

        String currentPosition = String.valueOf(position);
        // The loading view takes precedence: a position in both lists shows loading and hides the
        // retry icon.
        if (mDownList.contains(currentPosition)) {
            holder.mLoadingView.setVisibility(View.VISIBLE);
            holder.mIvFailAgain.setVisibility(View.GONE);
        } else {
            holder.mLoadingView.setVisibility(View.GONE);
            if (mDownFailList.contains(currentPosition)) {
                holder.mIvFailAgain.setVisibility(View.VISIBLE);
            } else {
                holder.mIvFailAgain.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mArrStyleInfo.size();
    }

    @Override
    public void setChecked(int position) {
        // After the base call, whatever lastCheck holds is downloaded if it is in range, so
        // selection always tries to fetch the chosen entry.
        super.setChecked(position);

        if (lastCheck < 0 || lastCheck >= mArrStyleInfo.size())
            return;
        startDown(lastCheck);
    }

    public void addStyles(ArrayList<AnimInfo> list) {
        // Resets the selection to the first row, clears download and failure state and bumps the
        // version. Running downloads are not cancelled, but their callbacks are ignored from then
        // on.
        lastCheck = 0;
        mListVersion++;
        mDownList.clear();
        mDownFailList.clear();
        mArrStyleInfo.clear();
        if (list != null && list.size() > 0) {
            mArrStyleInfo.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取当前动画
     */
    public AnimInfo getItem(int position) {
        if (position < 0 || position >= mArrStyleInfo.size()) {
            return null;
        }
        return mArrStyleInfo.get(position);
    }

    /**
     * Selects the entry whose resource id matches and redraws only if the selection moved. The
     * download at the end runs in every case, so with no match it targets the current selection.
     */
    public void setCheckItem(String resource) {
        if (TextUtils.isEmpty(resource)) {
            return;
        }
        for (int i = 0; i < mArrStyleInfo.size(); i++) {
            if (resource.equals(mArrStyleInfo.get(i).getResourceId())) {
                if (i != lastCheck) {
                    lastCheck = i;
                    notifyDataSetChanged();
                }
                break;
            }
        }
        startDown(lastCheck);
    }

    /**
     * Linear search by resource id; returns -1 for an empty id or when nothing matches, e.g. id
     * "b" in [a, b, c] gives 1.
     */
    public int getPosition(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        int position = -1;
        int count = getItemCount();
        for (int i =0;i<count;i++){
            AnimInfo it = getItem(i);
            if (id.equals(it.getResourceId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void startDown(int position) {
        // No network shows a toast and starts nothing.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            Utils.autoToastNormal(mContext, R.string.please_check_network);
            return;
        }
        // The guards run in order: already downloading, out of range, cap reached, then entry
        // state. The network toast comes first, so it also shows for entries that would be
        // skipped.
        if (mDownList.contains(String.valueOf(position))) {
            return;
        }

        if (position < 0 || position >= mArrStyleInfo.size()) {
            return;
        }

        if (mDownList.size() >= MAX_DOWN) {
            return;
        }

        AnimInfo animInfo = getItem(position);
        // Entries already downloaded or without a remote file need nothing fetched.
        if (animInfo == null || animInfo.isDownloaded() || TextUtils.isEmpty(animInfo.getInternetFile())) {
            return;
        }

        // The key is added before the download starts, so the redraw shows the loading view and
        // repeated clicks on the row are ignored.
        mDownList.add(String.valueOf(position));
        AnimDataAdapter.this.notifyDataSetChanged();

        // The zip name comes from an MD5 of the entry name, so two entries with the same name
        // share one zip path.
        String zipPath = PathUtils.getDownloadZip(MD5.getMD5(animInfo.getName()));
        downFile(position, animInfo.getInternetFile(), zipPath);
    }

    /**
     * Finds the entry by resource id and updates its animation and paint state; an unknown id does
     * nothing.
     */
    public void updateItem(String id, int animId, boolean hasPaint, boolean paintMode, int localPaintId) {
        int position = getPosition(id);
        if (position >= 0) {
            AnimInfo info = getItem(position);
            info.setAnimId(animId, hasPaint);
            info.setPaintMode(paintMode);
            info.setWriteMode(localPaintId);
            notifyItemChanged(position, position + "");
        }
    }

    /**
     * Removes the string key, not an index, then redraws all rows so the loading view disappears.
     */
    private void endDown(int position) {
        mDownList.remove(String.valueOf(position));
        this.notifyDataSetChanged();
    }

    /**
     * Clears both state lists and calls the static cancel on DownLoadUtils; the rows are not
     * redrawn here.
     */
    public void closeDown() {
        mDownList.clear();
        mDownFailList.clear();
        DownLoadUtils.forceCancelAll();
    }
    /**
     * 下载
     */
    private void downFile(int index, String internetFile, String localFile) {
        // The index becomes the callback flag. Callbacks from before a list replacement are
        // ignored.
        final int listVersion = mListVersion;
        // The position is passed as the download flag, and each callback casts it back to an int
        // index.
        DownLoadUtils download = new DownLoadUtils(mContext, index, internetFile, localFile);
        download.setConfig(0, 50, 100);
        download.DownFile(new IDownListener() {
            @Override
            public void onProgress(long flag, int progress) {
            }

            @Override
            public void onFailed(long flag, int error) {
                // Drops the callback if addStyles replaced the list after this download started,
                // since its index may point to another entry.
                if (listVersion != mListVersion) {
                    return;
                }
                String flagKey = String.valueOf(flag);
                if (!mDownFailList.contains(flagKey)) {
                    mDownFailList.add(flagKey);
                }

                // A failed selected entry moves the selection back to the first row.
                if (lastCheck == flag) {
                    lastCheck = 0;
                }

                endDown((int) flag);
            }

            @Override
            public void Finished(long flag, String fileCachePath) {
                if (listVersion != mListVersion) {
                    return;
                }
                downFinished((int) flag, fileCachePath);
            }

            @Override
            public void Canceled(long flag) {
                if (listVersion != mListVersion) {
                    return;
                }
                endDown((int) flag);
            }
        });
    }

    /**
     * Clears any earlier failure for this position, checks that the index is still in range, then
     * unzips into the entry's local path. The zip is deleted and the entry marked downloaded only
     * if the unzip succeeds, and endDown runs in every case.
     */
    private void downFinished(int flag, String zipPath) {
        mDownFailList.remove(String.valueOf(flag));
        if (flag < 0 || flag >= mArrStyleInfo.size()) {
            endDown(flag);
            return;
        }

        AnimInfo animInfo = mArrStyleInfo.get(flag);
        try {
            FileUtils.unzip(zipPath, animInfo.getLocalFilePath());
            FileUtils.deleteAll(zipPath);
            animInfo.setDownloaded(true);
            if (lastCheck == flag) {//选中的直接按吐丝点击
                mOnItemClickListener.onItemClick(flag, animInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        endDown(flag);
    }

    /**
     * Not static, so the holder can use the adapter's RequestManager and the shared corner size.
     */
    class AnimHolder extends RecyclerView.ViewHolder{
        TextView mTvName;
        ShapeableImageView mIvIcon;
        LoadingView mLoadingView;
        ImageView mIvFailAgain;
        TextView tvChange;

        AnimHolder(View itemView) {
            super(itemView);
            mTvName = Utils.$(itemView, R.id.tvItemCaption);
            mIvIcon = Utils.$(itemView, R.id.iv_icon);
            mLoadingView = Utils.$(itemView, R.id.loading);
            mIvFailAgain = Utils.$(itemView, R.id.iv_fail_again);
            tvChange = Utils.$(itemView, R.id.tvChangePaint);
            // The retry icon is loaded once per holder, not on each bind.
            GlideUtils.setCover(mRequestManager, mIvFailAgain, R.drawable.ic_fail_again, ROUNDED_CORNER);
        }
    }
}
