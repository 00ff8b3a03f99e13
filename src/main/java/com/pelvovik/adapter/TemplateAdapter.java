/*
 * Shows template entries in a RecyclerView, with a footer row for any position outside the data
 * list. View type 0 gets a template cell, and every other type gets the footer holder from the
 * base class. Each template cell keeps one click listener in its view tag, and each rebind updates
 * that listener's position. Taps select the cell and then call the OnItemClickListener. setEdit
 * and setHideName change how cells are drawn, and the grid and staggered layout hooks give footer
 * rows the full width.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.List;

public class TemplateAdapter extends BasePageAdapter<TemplateShowInfo> {
    private OnItemClickListener mListener;
    private final RequestManager mRequestManager;
    /**
     * Three density-independent pixels turned into pixels once in the constructor, so on a
     * density-2.0 screen it holds 6.
     */
    private final int ROUNDED_CORNER;

    /**
     * Turns on the per-cell delete button. Only setEdit changes it, and it refreshes only when the
     * value really changes.
     */
    private boolean mIsEdit;
    /**
     * Hides name and description in updateUI. setHideName does not notify, so the change appears
     * only when cells are next bound.
     */
    private boolean mIsHideName = false;

    public TemplateAdapter(Context context, RequestManager requestManager) {
        mRequestManager = requestManager;
        ROUNDED_CORNER = CoreUtils.dip2px(context, 3f);
    }

    public void setList(List<TemplateShowInfo> datas) {
        // The footer status is reset before the new list is stored and every row is rebound. The
        // list reference is kept as given.
        mLoadingStatue = FootLoading.LOADING_NO;
        this.mList = datas;
        notifyDataSetChanged();
    }

    public List<TemplateShowInfo> getList() {
        return this.mList;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 falls through to the footer holder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_template, parent, false);
            // The listener is made once per inflated view and stored as the view's tag. updateUI
            // can then point it at the current position on each rebind, with no new listener per
            // bind.
            BaseItemClickListener clickListener = new BaseItemClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    setChecked(position);
                    if (mListener != null) {
                        // getItem returns null when the position is outside the list, so the
                        // callback can receive a null item.
                        mListener.onItemClick(position, getItem(position));
                    }
                }
            };
            view.setOnClickListener(clickListener);
            view.setTag(clickListener);
            return new TemplateHolder(view);
        } else {
            return createFootHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
        // With no payloads the base class does a full bind. Payloads mean a partial update, where
        // template cells are redrawn in full whatever the payload says.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof TemplateHolder) {
                updateUI((TemplateHolder) holder, position);
            } else if (holder instanceof FootHolder) {
                final FootHolder fHolder = (FootHolder) holder;
                // Only the first payload is read, cast to an int. Status 3 redraws the footer with
                // the current loading status, and any other value leaves the footer alone.
                final int status = (int) payloads.get(0);
                if (status == 3) {
                    updateFooter(fHolder, mLoadingStatue);
                }

            }
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (holder instanceof TemplateHolder) {
            updateUI((TemplateHolder) holder, position);
        } else if (holder instanceof FootHolder) {
            updateFooter((FootHolder) holder, mLoadingStatue);
        }
    }

    private void updateUI(TemplateHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        if (mIsEdit) {
            holder.mIvDelete.setVisibility(View.VISIBLE);
            // The lambda keeps the position from bind time, so it is correct only until the next
            // rebind of this holder.
            holder.mIvDelete.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onDelete(position);
                }
            });
        } else {
            // The tagged click listener is pointed at the rebound position in both modes; in
            // edit mode the delete button also gets a new listener.
            holder.mIvDelete.setVisibility(View.GONE);
        }
        final TemplateShowInfo info = mList.get(position);
        // An id of "-1" marks the "add new" cell: the add layout is shown and the text is hidden.
        if ("-1".equals(info.getId())) {
            holder.mAddNew.setVisibility(View.VISIBLE);
            holder.mName.setVisibility(View.GONE);
            holder.mDesc.setVisibility(View.GONE);
        } else {
            holder.mAddNew.setVisibility(View.GONE);
            holder.mName.setVisibility(View.VISIBLE);
            holder.mDesc.setVisibility(View.VISIBLE);
        }
        // Hiding names overrides the choice made above. Otherwise visibility is worked out again,
        // and an empty description is hidden too. For example, id "5" with an empty description
        // shows the name but not the description. The aspect ratio is set only on this branch.
        if (mIsHideName) {
            holder.mName.setVisibility(View.GONE);
            holder.mDesc.setVisibility(View.GONE);
        } else {
            holder.mName.setVisibility("-1".equals(info.getId()) ? View.GONE : View.VISIBLE);
            holder.mDesc.setVisibility("-1".equals(info.getId()) ? View.GONE : View.VISIBLE);
            holder.mName.setText(info.getName());
            holder.mDesc.setText(info.getDescription());
            if (TextUtils.isEmpty(info.getDescription())) {
                holder.mDesc.setVisibility(View.GONE);
            }
            holder.mPreview.setAspectRatio(info.getAsp());
        }

        String path = info.getCover();
        // Any path with "webp" anywhere in it uses the WebP loader. Null or empty paths go to the
        // plain setCover loader.
        if (!TextUtils.isEmpty(path) && path.contains("webp")) {
            GlideUtils.setCoverWebp(mRequestManager, holder.mIcon, path);
        } else {
            GlideUtils.setCover(mRequestManager, holder.mIcon, path);
        }
        if (TextUtils.isEmpty(info.getCreateTime())) {
            // Setting the text to null clears a creation time left over from the item this
            // recycled view last showed.
            holder.mCreateTime.setText(null);
        } else {
            holder.mCreateTime.setText(info.getCreateTime());
        }
    }

    public void setEdit(boolean isEdit) {
        if (mIsEdit != isEdit) {
            mIsEdit = isEdit;
            notifyDataSetChanged();
        }
    }

    public void setHideName(boolean hideName) {
        mIsHideName = hideName;
    }

    static class TemplateHolder extends ItemHolder {
        ImageView mIcon;
        ImageView mIvDelete;
        ExtTextView mName;
        ExtTextView mDesc;
        ExtTextView mCreateTime;
        PreviewFrameLayout mPreview;
        ExtListItemStyle mBorder;
        RelativeLayout mAddNew;

        TemplateHolder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.icon);
            mName = view.findViewById(R.id.tv_name);
            mDesc = view.findViewById(R.id.tv_desc);
            mCreateTime = view.findViewById(R.id.btn_create_time);
            mPreview = view.findViewById(R.id.preview_frame);
            mIvDelete = view.findViewById(R.id.iv_delete);
            mBorder = view.findViewById(R.id.item_border);
            mAddNew = view.findViewById(R.id.rlAddNew);
            // Opaque black in ARGB.
            mBorder.setBackColor(0xff000000);
        }
    }

    /**
     * 获取指定位置的item
     */
    public TemplateShowInfo getItem(int position) {
        // Positions outside the list, including the footer position, return null and do not throw.
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TemplateShowInfo item);

        void onDelete(int position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Positions at or beyond the list size take every span. With 3 spans and 6 items, position
        // 6 fills the whole row and positions 0 to 5 take one span each.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //foot view占满全行
                    return position >= mList.size() ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In staggered grids only holders of view type 1 are marked full-span, and all others are
        // set to not span.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sgLayoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
            //foot view占满全行
            sgLayoutParams.setFullSpan(holder.getItemViewType() == 1);
            // The params are set back on the view so the full-span change is applied.
            holder.itemView.setLayoutParams(sgLayoutParams);
        }
    }
}
