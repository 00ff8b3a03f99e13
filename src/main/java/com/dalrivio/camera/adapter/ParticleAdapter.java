/*
 * Shows a list of ParticleInfo entries as cover images in a RecyclerView, with one entry marked as
 * checked through the inherited lastCheck. update replaces the list and the checked index, then
 * redraws every row. Binding loads each cover through Glide and checks the image whose position
 * equals lastCheck. Each row view gets its own ViewClickListener, kept in the view's tag, so that
 * each bind can give it the row's current position; a click moves the check and reports the
 * position and the item.
 */
package com.dalrivio.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.ParticleInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ParticleAdapter extends BaseRVAdapter<ParticleAdapter.ViewHolder> {

    private final RequestManager mRequestManager;
    private List<ParticleInfo> mList;

    public ParticleAdapter(RequestManager requestManager) {
        super();
        mRequestManager = requestManager;
        mList = new ArrayList<>();
    }

    /**
     * The given list becomes the adapter's data as is, and lastCheck becomes the position to draw
     * as checked; a full refresh follows because both can change every row.
     */
    public void update(List<ParticleInfo> list, int lastCheck) {
        mList = list;
        this.lastCheck = lastCheck;

        notifyDataSetChanged();
    }

    /**
     * Created from the first parent's context and reused for all later rows.
     */
    private LayoutInflater mLayoutInflater;

    @Override
    public ParticleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        final View view = mLayoutInflater.inflate(R.layout.vecamera_fresco_list_item, parent, false);
        ViewClickListener mListener = new ViewClickListener();
        view.setOnClickListener(mListener);
        view.setTag(mListener);
        return new ViewHolder(view);
    }

    /**
     * The listener stored in the tag was made in onCreateViewHolder and stays with a recycled
     * view, so it is pointed at the current position before the row is filled.
     */
    @Override
    public void onBindViewHolder(ParticleAdapter.ViewHolder holder, int position) {
        ((ViewClickListener) holder.itemView.getTag()).setPosition(position);
        final ParticleInfo info = getItem(position);
        holder.mText.setText(info.getName());

        //加载显示封面图
        GlideUtils.setCover(mRequestManager, holder.mImageView2, info.getCover());
        // The download marker is always hidden, and the checked state is set on every bind, so a
        // recycled row never keeps a stale check.
        holder.ivDown.setVisibility(View.GONE);
        holder.mImageView2.setChecked(lastCheck == position ? true : false);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Every row uses the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mText;
        ExtRoundRectSimpleDraweeView mImageView2;
        RoundProgressBar mProgressBar;
        View progressLayout;
        View ivDown;

        ViewHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.tvItemCaption);
            // The caption is hidden from creation, so the name set during binding is not shown.
            mText.setVisibility(View.GONE);
            mImageView2 = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.ivItemImage2);
            mProgressBar = (RoundProgressBar) itemView.findViewById(R.id.progressBar);
            progressLayout = itemView.findViewById(R.id.progressLayout);
            ivDown = itemView.findViewById(R.id.ivDown);
        }
    }

    private ParticleInfo getItem(int position) {
        return mList.get(position);
    }

    class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View view) {
            // Tapping the row that is already checked does nothing. Otherwise the check moves,
            // every row redraws, and the listener, if set, gets the position and its ParticleInfo;
            // for example, with lastCheck 2, a tap on row 4 sets lastCheck to 4.
            if (lastCheck != position) {
                lastCheck = position;
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, getItem(position));
                }

            }
        }
    }
}
