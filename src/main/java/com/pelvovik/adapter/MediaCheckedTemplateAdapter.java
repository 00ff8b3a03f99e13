/*
 * Lists the slots of a template that the user fills with their own photos or videos, one
 * ReplaceMedia per row. Each row shows either the slot's template cover under a mask or the chosen
 * media with a delete button, plus its duration, lock type, track label, 1-based number and group
 * colour. update places a picked MediaObject into the first fitting empty slot and into the empty
 * slots of the same group, then refreshes and returns the position to focus on. getNum counts
 * filled slots. Row clicks and deletes are reported through mOnItemClickListener with a null item.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.edit.OriginView;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.FaceDetectorHelper;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

import java.util.ArrayList;
import java.util.List;

public class MediaCheckedTemplateAdapter extends BaseRVAdapter<MediaCheckedTemplateAdapter.MediaCheckedHolder> {
    private final ArrayList<ReplaceMedia> mMediaList = new ArrayList<>();
    private final Context mContext;
    private RequestManager mRequestManager;
    /**
     * Set once the group-fill toast has been shown, so that toast appears at most once per
     * adapter.
     */
    private boolean mFillInPrompt = false;

    public MediaCheckedTemplateAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mRequestManager = requestManager;
    }

    @NonNull
    @Override
    public MediaCheckedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_checked_template, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Tapping the checked row does nothing. Position 0 is never stored as lastCheck
                // but is still reported: with lastCheck at 2, tapping row 0 keeps 2, refreshes the
                // list and calls onItemClick(0, null).
                if (lastCheck != position) {
                    if (position != 0)
                        lastCheck = position;
                    notifyDataSetChanged();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, null);
                    }
                }
            }
        };
        v.setOnClickListener(listener);
        v.setTag(listener);
        return new MediaCheckedHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaCheckedHolder holder, int position) {
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        ReplaceMedia template = mMediaList.get(position);
        if (template.getMediaObject() == null) {// 还没选择素材
            holder.mMask.setVisibility(View.VISIBLE);
            holder.mIvPath.setVisibility(View.VISIBLE);
            holder.mIvCover.setVisibility(View.GONE);
            holder.mIvDelete.setVisibility(View.GONE);
            setCover(holder.mIvPath, template.getCover());
        } else {
            holder.mMask.setVisibility(View.GONE);
            holder.mIvPath.setVisibility(View.GONE);
            holder.mIvCover.setVisibility(View.VISIBLE);
            holder.mIvDelete.setVisibility(View.VISIBLE);
            setCover(holder.mIvCover, template.getMediaObject().getMediaPath());

            // Deleting empties the slot in the shared list, so getNum and update treat it as free
            // again, and the listener receives position -1 with a null item.
            holder.mIvDelete.setOnClickListener(v -> {
                mMediaList.get(position).setMediaObject(null);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(-1, null);
                }
                notifyDataSetChanged();
            });
        }

        String duration = DateTimeUtils.stringForMillisecondTime(template.getDuration()) + "s";
        holder.mTvTime.setText(duration);

        LockingType type = template.getLockingType();
        if (type == LockingType.LockingImage) {
            holder.mIvType.setVisibility(View.VISIBLE);
            holder.mIvType.setImageResource(R.drawable.edit_item_image);
        } else if (type == LockingType.LockingVideo) {
            holder.mIvType.setVisibility(View.VISIBLE);
            holder.mIvType.setImageResource(R.drawable.edit_item_video);
        } else {
            holder.mIvType.setVisibility(View.GONE);
        }

        ReplaceType mediaType = template.getMediaType();
        if (mediaType == ReplaceType.TypeScene) {
            holder.mTvType.setText(mContext.getString(R.string.primary_media));
        } else if (mediaType == ReplaceType.TypePip) {
            holder.mTvType.setText(mContext.getString(R.string.edit_menu_pip));
        } else if (mediaType == ReplaceType.TypeWater) {
            holder.mTvType.setText(mContext.getString(R.string.edit_menu_watermark));
        } else {
            holder.mTvType.setText(null);
        }

        // The shown number is 1-based, so position 0 reads "1".
        holder.mTvPosition.setText(String.valueOf(position + 1));
        // A group of 0 or less means ungrouped; INVISIBLE rather than GONE keeps the dot's space
        // in the layout.
        if (template.getGroup() > 0) {
            holder.mOriginView.setColor(TemplateUtils.getGroupColor(template.getGroup()));
            holder.mOriginView.setVisibility(View.VISIBLE);
        } else {
            holder.mOriginView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    private void setCover(ImageView img, String path) {
        // Every cover loads at 150 by 150, with ve_default passed as the default drawable.
        GlideUtils.setCover(mRequestManager, img, path, true, 150, 150, 2, R.drawable.ve_default);
    }

    static class MediaCheckedHolder extends RecyclerView.ViewHolder {
        ImageView mIvCover;
        ImageView mIvType;
        ImageView mIvDelete;
        TextView mTvTime;
        TextView mTvType;
        View mMask;
        ImageView mIvPath;
        OriginView mOriginView;
        TextView mTvPosition;

        MediaCheckedHolder(View itemView) {
            super(itemView);
            mIvCover = itemView.findViewById(R.id.iv_cover);
            mIvType = itemView.findViewById(R.id.iv_type);
            mIvDelete = itemView.findViewById(R.id.iv_delete);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mTvType = itemView.findViewById(R.id.tv_type);
            mMask = itemView.findViewById(R.id.mask);
            mIvPath = itemView.findViewById(R.id.iv_path);
            mOriginView = itemView.findViewById(R.id.origin);
            mTvPosition = itemView.findViewById(R.id.tv_position);
        }
    }

    /**
     * Returns the backing list itself, so changes a caller makes reach the adapter without a
     * refresh.
     */
    public ArrayList<ReplaceMedia> getMediaList() {
        return mMediaList;
    }

    /**
     * Replaces the slots; lastCheck is not reset here.
     */
    public void addAll(List<ReplaceMedia> list) {
        mMediaList.clear();
        if (list != null && list.size() > 0) {
            mMediaList.addAll(list);
        }
        notifyDataSetChanged();
    }

    //根据媒体的类型对模板的媒体进行替换
    public int update(MediaObject mediaObject) {
        if (mediaObject == null)
            return -1;

        // Images may only go into unlocked or image-locked slots, and every other media type is
        // treated as video.
        LockingType type;
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            type = LockingType.LockingImage;
        } else {
            type = LockingType.LockingVideo;
        }

        int position = -1;
        boolean isFind = true;
        // Only empty slots are considered, and the first slot that accepts the media ends the loop
        // through break.
        for (int i = 0; i < mMediaList.size(); i++) {
            ReplaceMedia scene = mMediaList.get(i);
            if (scene.getMediaObject() == null) {
                // A slot with a nonzero segment needs a detectable face in an image: a score of
                // 0.1 or less shows an alert and returns -1 with nothing filled, even if a later
                // slot would accept the image.
                if (scene.getSegment() != 0 && mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    float face = FaceDetectorHelper.getFace(mediaObject);

                    if (face <= 0.1F) {//不能检测到脸,不允许导入
                        SysAlertDialog.showAlertDialog(mContext, mContext.getString(R.string.vemultitrack_cutout_template_media_alert_msg), mContext.getString(R.string.album_dialog_ok), (dialog, which) -> {
                        }, "", null);
                        return -1;
                    }
                }

                if (scene.getLockingType() == LockingType.LockingNone || scene.getLockingType() == type) {
                    if (type == LockingType.LockingVideo) {//如果是替换视频,需要比较时长
                        // A video fits only if Utils.s2ms of its duration is at least the slot's
                        // duration. For example, 4000 against a slot of 3000 fills the slot;
                        // against 5000 the slot stays empty and, for an ungrouped slot, the loop
                        // moves on.
                        if (Utils.s2ms(mediaObject.getDuration()) >= scene.getDuration()) {
                            scene.setMediaObject(mediaObject);
                            isFind = false;
                        }
                    } else {
                        scene.setMediaObject(mediaObject);
                        isFind = false;
                    }

                    // For a grouped slot, the same media also fills later empty slots of that
                    // group, and position ends on the last such member. For example, if slot 1 is
                    // the first fitting empty slot and slot 3 shares its group, a photo fills both
                    // and update returns 3.
                    if (scene.getGroup() > 0) {
                        position = i;
                        // Each group member is checked against its own duration. For a video,
                        // position moves to a group member even when that member is too short.
                        for (int j = i + 1; j < mMediaList.size(); j++) {
                            ReplaceMedia item = mMediaList.get(j);
                            if (item.getMediaObject() == null && item.getGroup() == scene.getGroup()) {
                                if (type == LockingType.LockingVideo) {//如果是替换视频,需要比较时长
                                    position = j;
                                    if (Utils.s2ms(mediaObject.getDuration()) >= item.getDuration()) {
                                        item.setMediaObject(mediaObject);
                                        if (!mFillInPrompt) {//提示一次填充组内
                                            onToast(mContext.getString(R.string.prompt_to_fill_in));
                                            mFillInPrompt = true;
                                        }
                                        isFind = false;
                                    }
                                } else {
                                    position = j;
                                    item.setMediaObject(mediaObject);//填充组内
                                    if (!mFillInPrompt) {//提示一次填充组内
                                        onToast(mContext.getString(R.string.prompt_to_fill_in));
                                        mFillInPrompt = true;
                                    }
                                    isFind = false;
                                }
                            }
                        }
                    } else if (scene.getMediaObject() != null) {
                        position = i;
                    }

                    if (!isFind) {
                        notifyDataSetChanged();
                        break;
                    }
                } else {
                    // A slot locked to the other type clears isFind, so in that case an unfilled
                    // result ends in the select-media toast rather than the too-short one.
                    isFind = false;
                }
            }
        }

        // isFind is still true only if nothing was filled and no empty slot was locked to the
        // other type, which includes the case with no empty slot at all; that case shows the
        // too-short toast.
        if (isFind) {
            onToast(mContext.getString(R.string.time_short));
        } else if (position == -1) {
            onToast(mContext.getString(R.string.select_media,
                    mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? mContext.getString(R.string.select_media_title_video)
                            : mContext.getString(R.string.select_media_title_photo)
            ));
        }
        return position;
    }

    /**
     * Counts the slots that hold media; a deleted slot no longer counts.
     */
    public int getNum() {
        int num = 0;
        for (int i = 0; i < mMediaList.size(); i++) {
            ReplaceMedia scene = mMediaList.get(i);
            if (scene.getMediaObject() != null) {
                num++;
            }
        }
        return num;
    }

    /**
     * Messages use an auto-hiding dialog with no title instead of a Toast, with Toast.LENGTH_SHORT
     * passed as its duration.
     */
    private void onToast(String msg) {
        SysAlertDialog.showAutoHideDialog(mContext, null, msg, Toast.LENGTH_SHORT);
    }
}
