/*
 * Feeds a RecyclerView with a template's replaceable items, drawing each row by its ReplaceType:
 * title headers, text, watermark, scene or picture-in-picture clips, ending and cover. Clip and
 * watermark rows carry lock, limit and group controls; the inner listener classes read and change
 * the shared item list, then redraw rows themselves or pass the click to a TrackInfoListener. A
 * group mode swaps those controls for selection marks: setGroup(true) starts it, taps collect row
 * positions in mAddGroupList, and groupSure() gives the picked items one new group number. The
 * upload type set by setUploadType hides or disables parts of the clip controls.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * Holds the item list and the group-mode state; every public mutator ends with
 * notifyDataSetChanged so all visible rows are rebound from the list.
 */
public class TrackInfoAdapter extends BaseRVAdapter<TrackInfoAdapter.TrackInfoHolder> {
    /**
     * 模板素材
     */
    private final ArrayList<ReplaceMedia> mTemplateMediaList = new ArrayList<>();
    /**
     * Corner radius in pixels (3dp) used for every row thumbnail.
     */
    private final int ROUNDED_CORNER;
    /**
     * Thumbnail width and height in pixels (48dp), passed as both sizes to the image loader.
     */
    private final int mSize;
    private final Context mContext;
    private final RequestManager mRequestManager;
    /**
     * The default value matches neither special case in onBindMedia, so clip rows show both the
     * group and limit menus until another type is set.
     */
    private String mUploadType = "templateapi";
    /**
     * Adapter positions of rows picked in group mode, stored as strings; membership is tested with
     * String.valueOf(position), so entries must use the same decimal form.
     */
    private final ArrayList<String> mAddGroupList = new ArrayList<>();
    /**
     * True while the list is in group-selection mode; the click listeners check it so the normal
     * lock, limit and group actions do nothing in this mode.
     */
    private boolean mGroup = false;
    /**
     * When true, groupSure also accepts a selection of exactly one item and gives it a group of
     * its own.
     */
    private final boolean mWriteGroup;

    public TrackInfoAdapter(Context context, boolean writeGroup, RequestManager requestManager) {
        mContext = context;
        mWriteGroup = writeGroup;
        ROUNDED_CORNER = CoreUtils.dip2px(context, 3);
        mSize = CoreUtils.dip2px(mContext, 48);
        mRequestManager = requestManager;
    }

    @Override
    public TrackInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_info, parent, false);
        // One listener per created view: a tap marks the row checked through the base adapter,
        // then reports the position and its item (null if out of range) to the item click
        // listener, if one is set. The position it reads is the listener's own field, not a
        // parameter of this method.
        BaseItemClickListener onItemClick = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View mView) {
                setChecked(position);
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(position, getItem(position));
            }

        };
        itemView.setOnClickListener(onItemClick);
        // The listener is also kept as the view's tag, so code holding only the item view can
        // reach it.
        itemView.setTag(onItemClick);
        return new TrackInfoHolder(itemView);
    }

    public int getItemCount() {
        return mTemplateMediaList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TrackInfoHolder holder, int position) {
        // Holders are recycled, and the fallback branch below hides the row, so visibility is
        // restored first, before any type-specific binding.
        holder.itemView.setVisibility(View.VISIBLE);
        ReplaceMedia media = mTemplateMediaList.get(position);
        ReplaceType mMediaType = media.getMediaType();
        if (mMediaType == ReplaceType.TypeTitle) {
            holder.mRlTitle.setVisibility(View.VISIBLE);
            holder.mRlEdit.setVisibility(View.GONE);
            holder.mTvWord.setVisibility(View.INVISIBLE);
            holder.mTvName.setText(media.getName());
        } else if (mMediaType == ReplaceType.TypeWord) {
            onBindWord(holder, media);
        } else if (mMediaType == ReplaceType.TypeWater) {
            onBindWater(holder, position, media);
        } else if (mMediaType == ReplaceType.TypeScene || mMediaType == ReplaceType.TypePip) {
            onBindMedia(holder, position, media);
        } else if (mMediaType == ReplaceType.TypeEnding) {
            onBindEnding(holder, media);
        } else if (mMediaType == ReplaceType.TypeCover) {
            onBindCover(holder, media);
        } else {
            // Any type not handled above is hidden, not drawn with a stale layout.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds scene and picture-in-picture rows. Every view state and click listener is set on each
     * bind, because a recycled holder keeps whatever the last item set.
     */
    private void onBindMedia(TrackInfoHolder holder, int position, ReplaceMedia media) {
        holder.mRlTitle.setVisibility(View.GONE);
        holder.mRlEdit.setVisibility(View.VISIBLE);
        holder.mTvWord.setVisibility(View.GONE);
        holder.mTvTime.setVisibility(View.VISIBLE);
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, media.getCover(), false, mSize, mSize, ROUNDED_CORNER);
        holder.mTvTime.setText(getTime(media.getDuration()));
        // Group 0 means the item is in no group. Only then is the limit arrow shown; grouped items
        // show the group arrow instead.
        if (media.getGroup() == 0) {
            holder.mBtnGroup.setText(mContext.getString(R.string.group_none));
            holder.mIvArrowGroup.setVisibility(View.INVISIBLE);
            holder.mIvArrowLimit.setVisibility(View.VISIBLE);
        } else {
            holder.mBtnGroup.setText(mContext.getString(R.string.group_num, media.getGroup()));
            holder.mIvArrowGroup.setVisibility(View.VISIBLE);
            holder.mIvArrowLimit.setVisibility(View.GONE);
        }
        holder.mBtnLimit.setVisibility(View.VISIBLE);
        String limitString;
        if (media.getLockingType() == LockingType.LockingImage) {//照片限制
            limitString = mContext.getString(R.string.limit_picture);
        } else if (media.getLockingType() == LockingType.LockingVideo) {//视频限制
            limitString = mContext.getString(R.string.limit_video);
        } else {//默认无限制
            limitString = mContext.getString(R.string.limit_none);
        }
        holder.mBtnLimit.setText(limitString);
        // In group mode the lock icon gives way to a selection mark. Listeners left from normal
        // mode stay attached, but each of them returns early while mGroup is true.
        if (mGroup) {
            holder.mIvLocking.setVisibility(View.GONE);
            holder.mIvGroup.setVisibility(View.VISIBLE);
            if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                holder.mLocking.setVisibility(View.VISIBLE);
            } else {
                holder.mLocking.setVisibility(View.GONE);
            }
            // Only ungrouped, unlocked items can be picked. The mark shows the pressed image when
            // this position is already in mAddGroupList, and a disabled, unclickable mark
            // otherwise.
            if (media.getGroup() == 0 && !media.isLocking()) {
                AddGroupListener group = new AddGroupListener(position);
                holder.mIvGroup.setOnClickListener(group);
                holder.mIvGroup.setVisibility(View.VISIBLE);
                if (mAddGroupList.contains(String.valueOf(position))) {
                    GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.ic_select_p, 0);
                } else {
                    GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.ic_select_n, 0);
                }
            } else {
                holder.mIvGroup.setOnClickListener(null);
                GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.ic_select_enabled, 0);
                holder.mIvGroup.setVisibility(View.GONE);
            }
        } else {
            holder.mIvLocking.setVisibility(View.VISIBLE);
            holder.mIvGroup.setVisibility(View.GONE);
            // A grouped item shows the disabled lock image; LockingListener also ignores it,
            // because it returns when the group is above 0.
            if (media.getGroup() > 0) {
                GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.ic_locking_enabled, 0);
                holder.mLocking.setVisibility(View.GONE);
            } else {
                if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                    GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.ic_locking_un, 0);
                    holder.mLocking.setVisibility(View.VISIBLE);
                } else {
                    GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.ic_locking, 0);
                    holder.mLocking.setVisibility(View.GONE);
                }
            }
            // The limit can only be changed on ungrouped items, so grouped rows get their
            // listeners cleared rather than keeping ones from a recycled bind.
            if (media.getGroup() == 0) {
                LimitListener onClick = new LimitListener(position, holder.mIvArrowLimit);
                holder.mBtnLimit.setOnClickListener(onClick);
                holder.mIvArrowLimit.setOnClickListener(onClick);
            } else {
                holder.mBtnLimit.setOnClickListener(null);
                holder.mIvArrowLimit.setOnClickListener(null);
            }
            // The group listener is attached on every row; GroupListener itself ignores rows that
            // are ungrouped or locked.
            GroupListener onClick = new GroupListener(position, holder.mIvArrowGroup);
            holder.mBtnGroup.setOnClickListener(onClick);
            holder.mIvArrowGroup.setOnClickListener(onClick);
            LockingListener lock = new LockingListener(position, holder);
            holder.mIvLocking.setOnClickListener(lock);
        }

        // This check runs after the mode branches, so it overrides them. For "templateapi_books"
        // both menus are hidden and locking is shown disabled with no click; for
        // "templateapi_theme" the menus are hidden and only picture-in-picture rows lose locking.
        if ("templateapi_books".equals(mUploadType)) {
            holder.mMenuGroup.setVisibility(View.GONE);
            holder.mMenuLimit.setVisibility(View.GONE);
            GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.ic_locking_enabled, 0);
            holder.mLocking.setVisibility(View.GONE);
            holder.mIvLocking.setOnClickListener(null);
        } else if ("templateapi_theme".equals(mUploadType)) {
            holder.mMenuGroup.setVisibility(View.GONE);
            holder.mMenuLimit.setVisibility(View.GONE);
            if (media.getMediaType() == ReplaceType.TypePip) {
                GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.ic_locking_enabled, 0);
                holder.mLocking.setVisibility(View.GONE);
                holder.mIvLocking.setOnClickListener(null);
            }
        } else {
            holder.mMenuGroup.setVisibility(View.VISIBLE);
            holder.mMenuLimit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Watermark rows reuse the clip controls with a fixed picture limit and no limit arrow, group
     * menu or duration.
     */
    private void onBindWater(TrackInfoHolder holder, int position, ReplaceMedia media) {
        holder.mMenuGroup.setVisibility(View.GONE);
        holder.mRlTitle.setVisibility(View.GONE);
        holder.mRlEdit.setVisibility(View.VISIBLE);
        holder.mTvWord.setVisibility(View.GONE);
        holder.mTvTime.setVisibility(View.GONE);
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, media.getCover(), false, mSize, mSize, ROUNDED_CORNER);
        holder.mBtnLimit.setVisibility(View.VISIBLE);
        holder.mIvArrowLimit.setVisibility(View.GONE);
        holder.mBtnLimit.setText(mContext.getString(R.string.limit_picture));
        if (mGroup) {
            holder.mIvLocking.setVisibility(View.GONE);
            holder.mIvGroup.setVisibility(View.VISIBLE);
            // Watermark selection follows the same rules as clips: only ungrouped, unlocked items
            // get a clickable mark.
            if (media.getGroup() == 0 && !media.isLocking()) {
                AddGroupListener group = new AddGroupListener(position);
                holder.mIvGroup.setOnClickListener(group);
                if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                    holder.mLocking.setVisibility(View.VISIBLE);
                } else {
                    holder.mLocking.setVisibility(View.GONE);
                }
                holder.mIvGroup.setVisibility(View.VISIBLE);
                if (mAddGroupList.contains(String.valueOf(position))) {
                    GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.ic_select_p, 0);
                } else {
                    GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.ic_select_n, 0);
                }
            } else {
                holder.mIvGroup.setOnClickListener(null);
                GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.ic_select_enabled, 0);
                holder.mIvGroup.setVisibility(View.GONE);
            }
        } else {
            holder.mIvLocking.setVisibility(View.VISIBLE);
            holder.mIvGroup.setVisibility(View.GONE);
            // The lock icon states match onBindMedia: disabled when grouped, open-lock image with
            // overlay when locked, plain image otherwise.
            if (media.getGroup() > 0) {
                GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.ic_locking_enabled, 0);
                holder.mLocking.setVisibility(View.GONE);
            } else {
                if (media.isLocking() || media.getLockingType() == LockingType.Locking) {
                    GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.ic_locking_un, 0);
                    holder.mLocking.setVisibility(View.VISIBLE);
                } else {
                    GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.ic_locking, 0);
                    holder.mLocking.setVisibility(View.GONE);
                }
            }
            GroupListener onClick = new GroupListener(position, holder.mIvArrowGroup);
            holder.mBtnGroup.setOnClickListener(onClick);
            holder.mIvArrowGroup.setOnClickListener(onClick);
            LockingListener lock = new LockingListener(position, holder);
            holder.mIvLocking.setOnClickListener(lock);
        }
    }

    /**
     * Text rows show only the thumbnail and the text; every lock, limit, group and time view is
     * hidden.
     */
    private void onBindWord(TrackInfoHolder holder, ReplaceMedia media) {
        holder.mMenuGroup.setVisibility(View.GONE);
        holder.mRlTitle.setVisibility(View.GONE);
        holder.mRlEdit.setVisibility(View.VISIBLE);
        holder.mTvTime.setVisibility(View.GONE);
        holder.mIvLocking.setVisibility(View.GONE);
        holder.mBtnLimit.setVisibility(View.GONE);
        holder.mIvArrowLimit.setVisibility(View.GONE);
        holder.mLocking.setVisibility(View.GONE);
        holder.mIvGroup.setVisibility(View.GONE);
        holder.mTvWord.setVisibility(View.VISIBLE);
        holder.mTvWord.setText(media.getText());
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, media.getCover(), false, mSize, mSize, ROUNDED_CORNER);
    }

    /**
     * Ending rows show only the thumbnail.
     */
    private void onBindEnding(TrackInfoHolder holder, ReplaceMedia media) {
        holder.mMenuGroup.setVisibility(View.GONE);
        holder.mRlTitle.setVisibility(View.GONE);
        holder.mRlEdit.setVisibility(View.VISIBLE);
        holder.mTvWord.setVisibility(View.GONE);
        holder.mTvTime.setVisibility(View.GONE);
        holder.mIvLocking.setVisibility(View.GONE);
        holder.mBtnLimit.setVisibility(View.GONE);
        holder.mIvArrowLimit.setVisibility(View.GONE);
        holder.mLocking.setVisibility(View.GONE);
        holder.mIvGroup.setVisibility(View.GONE);
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, media.getCover(), false, mSize, mSize, ROUNDED_CORNER);
    }

    /**
     * Cover rows show the thumbnail and duration text and hide the lock, limit and group controls.
     */
    private void onBindCover(TrackInfoHolder holder, ReplaceMedia media) {
        holder.mMenuGroup.setVisibility(View.GONE);
        holder.mRlTitle.setVisibility(View.GONE);
        holder.mRlEdit.setVisibility(View.VISIBLE);
        holder.mTvWord.setVisibility(View.GONE);
        holder.mIvLocking.setVisibility(View.GONE);
        holder.mBtnLimit.setVisibility(View.GONE);
        holder.mIvArrowLimit.setVisibility(View.GONE);
        holder.mLocking.setVisibility(View.GONE);
        holder.mIvGroup.setVisibility(View.GONE);
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, media.getCover(), false, mSize, mSize, ROUNDED_CORNER);
        holder.mTvTime.setText(getTime(media.getDuration()));
    }

    /**
     * 设置上传的类型
     */
    public void setUploadType(String type) {
        mUploadType = type;
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents but keeps the ReplaceMedia objects themselves, so changes made later
     * by the adapter (lock, limit, group) change the caller's objects too. A null or empty list
     * leaves the adapter empty.
     */
    public void addStyles(ArrayList<ReplaceMedia> list) {
        mTemplateMediaList.clear();
        if (list != null && list.size() > 0)
            mTemplateMediaList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 获取当前节点
     */
    public ReplaceMedia getItem(int posInRv) {
        if (posInRv >= 0 && posInRv < mTemplateMediaList.size())
            return mTemplateMediaList.get(posInRv);
        return null;
    }

    /**
     * Out-of-range positions are ignored without a redraw.
     */
    public void setLimitType(LockingType lockingType, int position) {
        if (position >= 0 && position < mTemplateMediaList.size()) {
            mTemplateMediaList.get(position).setLockingType(lockingType);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes one item from its group and breaks up the group if one member or fewer is left.
     * Example: group 2 holds items 1 and 3; cancelling item 1 leaves a count of 1, so item 3 is
     * also reset to 0. The local mGroup hides the boolean field of the same name.
     */
    public void cancelGroup(int pos) {
        if (pos >= 0 && pos < mTemplateMediaList.size()) {
            ReplaceMedia media = mTemplateMediaList.get(pos);
            int mGroup = media.getGroup();
            media.setGroup(0);
            // Counted after the item itself is reset, so it covers only the members that remain.
            int count = 0;//得到某一组有几个
            for (ReplaceMedia replaceMedia : mTemplateMediaList) {
                if (replaceMedia.getGroup() == mGroup) {
                    count++;
                }
            }
            if (count <= 1) {//只有一个重置
                for (ReplaceMedia replaceMedia : mTemplateMediaList) {
                    if (replaceMedia.getGroup() == mGroup) {
                        replaceMedia.setGroup(0);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public boolean isGroup() {
        return mGroup;
    }

    /**
     * The selection is cleared only when entering group mode; leaving it keeps mAddGroupList as it
     * is.
     */
    public void setGroup(boolean group) {
        mGroup = group;
        if (group) {
            mAddGroupList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true and assigns a group when two or more rows are picked, or exactly one when
     * mWriteGroup is set; otherwise nothing changes and false is returned. mAddGroupList is not
     * cleared here.
     */
    public boolean groupSure() {
        if (mAddGroupList.size() > 1) {
            // The loop leaves max at the highest existing group plus one, or 1 if no group exists.
            // Example: groups 0, 3 and 1 raise it 1 to 4 and leave it there, so the new group is 4
            // whatever the list order.
            int max = 1;
            for (ReplaceMedia replaceMedia : mTemplateMediaList) {//找出最大的组数
                if (replaceMedia.getGroup() >= max) {
                    max = replaceMedia.getGroup() + 1;
                }
            }
            for (String pos : mAddGroupList) {
                // The stored strings are adapter positions; they stay valid only while the list is
                // not replaced between picking and confirming.
                ReplaceMedia media = mTemplateMediaList.get(Integer.parseInt(pos));
                media.setGroup(max);
            }
            notifyDataSetChanged();
            return true;
        } else {//单片段拖尾
            if (mWriteGroup && mAddGroupList.size() == 1) {
                int group = 1;
                for (ReplaceMedia replaceMedia : mTemplateMediaList) {//找出最大的组数
                    if (replaceMedia.getGroup() >= group) {
                        group = replaceMedia.getGroup() + 1;
                    }
                }
                ReplaceMedia media = mTemplateMediaList.get(Integer.parseInt(mAddGroupList.get(0)));
                media.setGroup(group);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * An empty selection counts as acceptable; otherwise at least one picked item must be a scene
     * clip. Picture-in-picture or watermark items alone return false.
     */
    public boolean isGroupReasonable() {
        if (mAddGroupList.size() > 0) {
            for (String pos : mAddGroupList) {
                ReplaceMedia media = mTemplateMediaList.get(Integer.parseInt(pos));
                if (media.getMediaType() == ReplaceType.TypeScene) {//包含片段
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the index of the first title row whose name equals the given text, or -1 when the
     * text is empty or no title matches.
     */
    public int getPosition(String title) {
        if (TextUtils.isEmpty(title))
            return -1;
        for (int i = 0; i < mTemplateMediaList.size(); i++) {
            ReplaceMedia media = mTemplateMediaList.get(i);
             if (ReplaceType.TypeTitle == media.getMediaType() && title.equals(media.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the limit choice for one row. It passes the arrow view so the receiver has a view to
     * work from.
     */
    private class LimitListener implements View.OnClickListener {
        private final int position;
        private final View mView;

        public LimitListener(int position, View view) {
            this.position = position;
            mView = view;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens without a listener, in group mode, for grouped items, or for locked
            // items.
            if (mListener == null) {
                return;
            }
            if (mGroup) {
                return;
            }
            ReplaceMedia media = mTemplateMediaList.get(position);
            if (media.getGroup() > 0) {
                return;
            }
            if (!media.isLocking()) {
                mListener.onLimit(mView, media, position);
            }
        }
    }

    /**
     * Toggles an item's lock and redraws only this holder's lock views directly, without notifying
     * the adapter.
     */
    private class LockingListener implements View.OnClickListener {
        private final int position;
        private final TrackInfoHolder holder;

        public LockingListener(int position, TrackInfoHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Same guards as the bind code: no locking in group mode or for grouped items.
            if (mGroup) {
                return;
            }
            ReplaceMedia media = mTemplateMediaList.get(position);
            if (media.getGroup() > 0) {
                return;
            }
            media.setLocking(!media.isLocking());
            if (media.isLocking()) {
                GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.ic_locking_un, 0);
                holder.mLocking.setVisibility(View.VISIBLE);
            } else {
                GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.ic_locking, 0);
                holder.mLocking.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reports a tap on the group control, but only for items that are grouped and unlocked;
     * ungrouped items have no group to act on.
     */
    private class GroupListener implements View.OnClickListener {
        private final int position;
        private final View view;

        public GroupListener(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            if (mListener == null) {
                return;
            }
            if (mGroup) {
                return;
            }
            ReplaceMedia media = mTemplateMediaList.get(position);
            if (media.getGroup() != 0 && !media.isLocking()) {
                mListener.onGroup(view, position);
            }
        }
    }

    /**
     * Adds or removes one row in the group-mode selection. The guard repeats the bind rule that
     * grouped or locked items cannot be picked.
     */
    private class AddGroupListener implements View.OnClickListener {
        private final int position;

        public AddGroupListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ReplaceMedia media = mTemplateMediaList.get(position);
            if (media.getGroup() > 0 || media.isLocking()) {
                return;
            }
            if (mAddGroupList.size() > 0) {
                // Tapping an already-picked row deselects it. Because the argument is a String,
                // remove(Object) runs, not remove(int index).
                if (mAddGroupList.contains(String.valueOf(position))) {
                    mAddGroupList.remove(String.valueOf(position));
                    notifyDataSetChanged();
                    return;
                }
                int firstPosition = Integer.parseInt(mAddGroupList.get(0));
                ReplaceMedia firstMedia = mTemplateMediaList.get(firstPosition);
                // A new row joins only if its locking type equals that of the first picked row, so
                // a group never mixes limit types. A mismatched tap still redraws but leaves the
                // selection unchanged.
                if (media.getLockingType() == firstMedia.getLockingType()) {
                    mAddGroupList.add(String.valueOf(position));
                }
            } else {
                mAddGroupList.add(String.valueOf(position));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Formats a duration in milliseconds through DateTimeUtils; the two true flags are passed as
     * they stand.
     */
    private String getTime(int duration) {
        return DateTimeUtils.stringForMillisecondTime(duration, true, true);
    }

    /**
     * Receiver for limit and group clicks; while it is null, those clicks do nothing.
     */
    private TrackInfoListener mListener;

    public void setListener(TrackInfoListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks for the row controls that need a choice made outside the adapter. onLimit gets the
     * tapped arrow, the item and its position; onGroup gets the arrow and position of a grouped
     * item.
     */
    public interface TrackInfoListener {
        void onLimit(View view, ReplaceMedia media, int position);

        void onGroup(View view, int position);
    }

    /**
     * Caches the row's views once per inflated item_track_info layout, so binding does not repeat
     * the lookups.
     */
    static class TrackInfoHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        LinearLayout mRlTitle;
        RelativeLayout mMenuGroup;
        TextView mBtnGroup;
        ImageView mIvArrowGroup;
        ImageView mIvGroup;
        /**
         * The limit menu container; onBindMedia shows or hides it according to the upload type.
         */
        RelativeLayout mMenuLimit;
        ImageView mIvArrowLimit;
        TextView mBtnLimit;
        RelativeLayout mRlEdit;
        ImageView mIvIcon;
        ImageView mIvLocking;
        TextView mTvTime;
        TextView mTvWord;
        /**
         * Overlay shown on the thumbnail while an item is locked.
         */
        ImageView mLocking;

        TrackInfoHolder(View itemView) {
            super(itemView);
            mRlTitle = itemView.findViewById(R.id.rl_title);
            mTvName = itemView.findViewById(R.id.tv_name);
            mRlEdit = itemView.findViewById(R.id.rl_edit);
            mLocking = itemView.findViewById(R.id.iv_locking_2);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mIvLocking = itemView.findViewById(R.id.iv_locking);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mTvWord = itemView.findViewById(R.id.tv_word);
            mMenuGroup = itemView.findViewById(R.id.rlGroup);
            mBtnGroup = itemView.findViewById(R.id.tv_group);
            mIvArrowGroup = itemView.findViewById(R.id.iv_group_arrow);
            mMenuLimit = itemView.findViewById(R.id.rlLimit);
            mIvArrowLimit = itemView.findViewById(R.id.iv_limit_arrow);
            mBtnLimit = itemView.findViewById(R.id.tv_limit);
            mIvGroup = itemView.findViewById(R.id.iv_group);
        }
    }
}
