/*
 * Lists groups, each row showing a title, an optional narrator switch and a nested horizontal list
 * of fragment covers. In write mode, the switch flips a group between character and narrator, and
 * tapping a cover makes it the group's default fragment. Otherwise the switch is hidden and the
 * title shows the group number. Each GroupHolder copies its group's fragments into dataList, which
 * its inner HorizontalAdapter reads. Horizontal scroll offset is carried over through one
 * adapter-wide field: a detaching row stores its offset there, and the next row to scroll restores
 * it once.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.template.group.GroupFragment;
import com.pelvovik.model.template.group.GroupInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.SwitchButton;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class GroupAdapter extends BaseRVAdapter<GroupAdapter.GroupHolder> {
    private final ArrayList<GroupInfo> mGroupInfoList = new ArrayList<>();
    private final Context mContext;
    private final boolean mWriteGroup;
    /**
     * Shared by all rows; it holds the offset of the row that detached most recently.
     */
    private int HORIZONTAL_VIEW_X = 0;

    public GroupAdapter(Context context, boolean writeGroup) {
        this.mContext = context;
        this.mWriteGroup = writeGroup;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_info, parent, false);
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Tapping a row only updates the selection through the base class; no item
                // listener is called here.
                setChecked(position);
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        holder.refreshData(mGroupInfoList.get(position), position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull GroupHolder holder) {
        // Saving the offset here lets the next bound row start from the same horizontal position.
        holder.saveStateWhenDestroy();
    }

    @Override
    public int getItemCount() {
        return mGroupInfoList.size();
    }

    public void addAll(ArrayList<GroupInfo> groupInfoList) {
        mGroupInfoList.clear();
        // Input must be non null; the new list replaces the old one completely.
        mGroupInfoList.addAll(groupInfoList);
        notifyDataSetChanged();
    }

    public ArrayList<GroupInfo> getGroupList() {
        // Returns the live list, so changes the switch makes to GroupInfo objects are visible to
        // the caller.
        return mGroupInfoList;
    }


    class GroupHolder extends RecyclerView.ViewHolder {
        private final SwitchButton mSwNarrator;
        private final TextView mTvGroup;
        private final RecyclerView mRvMedia;
        private final View mBorder;
        private final ArrayList<GroupFragment> dataList = new ArrayList<>();

        private int scrollX;
        private boolean isLoadLastState = false;

        public GroupHolder(@NonNull View itemView) {
            super(itemView);
            mSwNarrator = itemView.findViewById(R.id.sw_narrator);
            mTvGroup = itemView.findViewById(R.id.tv_group);
            mRvMedia = itemView.findViewById(R.id.rv_media);
            mBorder = itemView.findViewById(R.id.border);

            // The first scroll event after a reset jumps by the saved offset, and isLoadLastState
            // keeps it to one jump. scrollX then sums every dx, the jump included, to track the
            // current offset.
            mRvMedia.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (!isLoadLastState) {
                        isLoadLastState = true;
                        mRvMedia.scrollBy(HORIZONTAL_VIEW_X, 0);
                    }
                    scrollX += dx;
                }
            });
            mSwNarrator.toggle(true);
            mSwNarrator.setShadowEffect(false);
            mSwNarrator.setEnableEffect(true);
            // The switch is only used in write mode.
            if (!mWriteGroup) {
                mSwNarrator.setVisibility(View.GONE);
            }
        }

        public void refreshData(GroupInfo info, int position) {
            String title = "";
            if (mWriteGroup) {
                // isNarrator 0 means character. The title gets the 1-based row number, so position
                // 2 reads as the character label followed by 3.
                title = mContext.getString(info.isNarrator == 0 ? R.string.character : R.string.narrator);
                mSwNarrator.setChecked(info.isNarrator == 0);
                // The listener is set again on every bind so it writes to the GroupInfo now shown;
                // checked maps to 0 and unchecked to 1, and the title is rebuilt the same way.
                mSwNarrator.setOnCheckedChangeListener((button, isChecked) -> {
                    info.setIsNarrator(isChecked ? 0 : 1);
                    String title1 = mContext.getString(info.isNarrator == 0 ? R.string.character : R.string.narrator) + (position + 1);
                    mTvGroup.setText(title1);
                });
                title += (position + 1);
            } else {
                // A groupId of 0 or less shows the no-group label; otherwise the id is formatted
                // into the group label.
                title = info.groupId <= 0 ? mContext.getString(R.string.group_none) : mContext.getString(R.string.group_num, info.groupId);
            }
            mTvGroup.setText(title);

            // The nested adapter reads this list directly, so it is filled before the adapter is
            // attached.
            dataList.clear();
            dataList.addAll(info.fragmentList);
            // A fresh layout manager and adapter on every bind put the inner list back at its
            // start, from where the scroll listener may move it by the saved offset.
            mRvMedia.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            HorizontalAdapter adapter = new HorizontalAdapter(Glide.with(mContext));
            mRvMedia.setAdapter(adapter);
            // The divider is hidden on the last row only.
            mBorder.setVisibility(position >= mGroupInfoList.size() - 1 ? View.GONE : View.VISIBLE);
        }

        public void saveStateWhenDestroy() {
            // Hands the offset to the shared field and clears local state, so the next bind
            // restores it once.
            HORIZONTAL_VIEW_X = scrollX;
            isLoadLastState = false;
            scrollX = 0;
        }


        class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.GroupFragmentHolder> {
            private RequestManager mRequestManager;
            private final int ROUNDED_CORNER;
            private final int size;

            public HorizontalAdapter(RequestManager requestManager) {
                mRequestManager = requestManager;
                // Corner radius of 3dp and a square cover size of 48dp, converted to pixels once
                // per adapter.
                ROUNDED_CORNER = CoreUtils.dip2px(mContext, 3f);
                this.size = CoreUtils.dip2px(mContext, 48f);
            }

            @NonNull
            @Override
            public GroupFragmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_info_2, parent, false);
                return new GroupFragmentHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull GroupFragmentHolder holder, int position) {
                GroupFragment fragment = dataList.get(position);
                GlideUtils.setCover(mRequestManager, holder.mIvIcon, fragment.coverPath, false, size, size, ROUNDED_CORNER);
                // The border marks the default fragment only in write mode; in read mode it stays
                // hidden.
                holder.mBorder.setSelected(mWriteGroup && fragment.isDefaultFragment);
                holder.mBorder.setVisibility(mWriteGroup && fragment.isDefaultFragment ? View.VISIBLE : View.GONE);
                if (mWriteGroup) {
                    // Marks the tapped fragment as default and clears the flag on all others,
                    // leaving one default per group; the captured position is the one from this
                    // bind.
                    holder.itemView.setOnClickListener(v -> {
                        for (int i = 0; i < dataList.size(); i++) {
                            GroupFragment temp = dataList.get(i);
                            temp.setDefaultFragment(position == i);
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            private class GroupFragmentHolder extends RecyclerView.ViewHolder {
                private final ImageView mIvIcon;
                private final ExtListItemStyle mBorder;

                public GroupFragmentHolder(@NonNull View itemView) {
                    super(itemView);
                    mIvIcon = itemView.findViewById(R.id.icon);
                    mBorder = itemView.findViewById(R.id.item_border);
                    // The border's background colour is set once per holder.
                    mBorder.setBackColor(ContextCompat.getColor(mContext, R.color.transparent_black));
                }
            }
        }
    }
}
