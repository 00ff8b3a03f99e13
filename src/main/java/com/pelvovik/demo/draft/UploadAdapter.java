/*
 * Shows the drafts waiting for backup or being backed up. Each row has a cover loaded through
 * Glide, the draft's duration and a status text chosen from its status code. The adapter keeps its
 * own list: addAllData replaces the contents, and getInfoList hands out that same list, so outside
 * changes need a notify call before they show. A row's delete button removes its item unless that
 * draft is being backed up, then tells the listener through onChange.
 */
package com.pelvovik.demo.draft;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 备份列表：草稿封面、时长与备份状态；可移出列表
 */
public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.UploadHolder> {

    private final Context mContext;
    private final RequestManager mRequestManager;
    /**
     * Filled by copying in addAllData, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final ArrayList<DraftUpload> mInfoList = new ArrayList<>();
    private OnUploadListener mListener;

    public UploadAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mRequestManager = requestManager;
    }

    public void setListener(OnUploadListener listener) {
        mListener = listener;
    }

    /**
     * 替换整个列表
     */
    public void addAllData(List<DraftUpload> list) {
        mInfoList.clear();
        if (list != null) {
            mInfoList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<DraftUpload> getInfoList() {
        return mInfoList;
    }

    /**
     * 越界时为null
     */
    public DraftUpload getItem(int position) {
        if (position >= 0 && position < mInfoList.size()) {
            return mInfoList.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public UploadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_draft_upload, parent, false);
        return new UploadHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadHolder holder, int position) {
        DraftUpload upload = mInfoList.get(position);
        ShortVideoInfoImp info = upload.getInfo();
        GlideUtils.setCover(mRequestManager, holder.mIvCover, getCover(info));
        // The duration goes through Utils.s2ms before being formatted as a millisecond time.
        holder.mTvDuration.setText(DateTimeUtils.stringForMillisecondTime(Utils.s2ms(info.getDuration())));
        int statue = upload.getStatue();
        String text;
        // Codes 0 and 4, and any other unknown code, fall through to the waiting text; a failure
        // adds its message after a space when one is set.
        if (statue == 1) {
            text = mContext.getString(R.string.vemultitrack_upload_ing);
        } else if (statue == 2) {
            text = mContext.getString(R.string.vemultitrack_upload_success);
        } else if (statue == 3) {
            text = mContext.getString(R.string.vemultitrack_upload_fail);
            if (!TextUtils.isEmpty(upload.getMsg())) {
                text += " " + upload.getMsg();
            }
        } else {
            text = mContext.getString(R.string.vemultitrack_upload_wait);
        }
        holder.mTvState.setText(text);
        // 备份中的草稿不能移出
        holder.mBtnDelete.setVisibility(statue == 1 ? View.INVISIBLE : View.VISIBLE);
        // The click listener is set again on every bind and reads the holder's position at click
        // time, because the position from binding can be out of date after removals.
        holder.mBtnDelete.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // The status is checked again at click time because it may have become 1 since the row
            // was bound; NO_POSITION (-1) fails the range check.
            if (index >= 0 && index < mInfoList.size() && mInfoList.get(index).getStatue() != 1) {
                mInfoList.remove(index);
                // Rebinding every row also refreshes the positions of the rows after the removed
                // one.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onChange();
                }
            }
        });
    }

    /**
     * 封面：设置的封面图，否则第一个媒体
     */
    private String getCover(ShortVideoInfoImp info) {
        // A set cover path comes first, then the first media of the first scene; when neither
        // exists, null is passed to GlideUtils.
        if (info.getCoverInfo() != null && !TextUtils.isEmpty(info.getCoverInfo().getCoverPath())) {
            return info.getCoverInfo().getCoverPath();
        }
        ArrayList<Scene> scenes = info.getSceneList();
        if (scenes != null && scenes.size() > 0 && scenes.get(0) != null) {
            List<MediaObject> list = scenes.get(0).getAllMedia();
            if (list != null && list.size() > 0) {
                return list.get(0).getMediaPath();
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mInfoList.size();
    }

    static class UploadHolder extends RecyclerView.ViewHolder {
        ImageView mIvCover;
        TextView mTvDuration;
        TextView mTvState;
        View mBtnDelete;

        UploadHolder(@NonNull View itemView) {
            super(itemView);
            mIvCover = itemView.findViewById(R.id.ivCover);
            mTvDuration = itemView.findViewById(R.id.tvDuration);
            mTvState = itemView.findViewById(R.id.tvState);
            mBtnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }

    /**
     * 列表有变化（移出了草稿）
     */
    public interface OnUploadListener {
        void onChange();
    }
}
