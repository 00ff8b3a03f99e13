/*
 * Shows filters in a RecyclerView, each with a cover, a caption and its download state, and tracks
 * one checked row (the inherited lastCheck) and at most one downloading row. The caller loads data
 * with addAll and then reports each download through setdownStart, setdownProgress, and finally
 * setdownEnd or setdownFailed. Each of these updates the shared state, then either refreshes one
 * row with a payload or refreshes the whole list. Payload refreshes only rerun
 * updateCheckProgress. Full binds also give each row's click listener its current position.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.WebFilterInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜列表adapter
 */
public class FilterLookupAdapter extends BaseRVAdapter<FilterLookupAdapter.ViewHolder> {
	private LayoutInflater mLayoutInflater;
	private List<WebFilterInfo> list = new ArrayList<>();
	private String TAG = "FilterLookupAdapter";
	/**
	 * -1 means no download is running; while it holds an index, onClick ignores every tap.
	 */
	private int nDownloadingIndex = -1;
	/**
	 * Drawn only on the row at nDownloadingIndex; setdownStart sets it to 1, and addAll and
	 * setdownFailed reset it to 0.
	 */
	private int download_progress = 0;
	
	private final RequestManager mRequestManager;
	private int mColorNormal;
	private int mColorSelected;
	private final int px1;
	private final int px2;
	/**
	 * Read only in the ViewHolder constructor, so a change through setTvBackColor reaches only
	 * holders created afterwards.
	 */
	private int mTvBackColor;

	public FilterLookupAdapter(Context context, int colorSelected,RequestManager requestManager) {
		this.mRequestManager = requestManager;
		mColorNormal = ContextCompat.getColor(context, R.color.white);
		mColorSelected = colorSelected;
        // Half of 56dp in pixels, used as the size for resource-based covers when the view type is
        // 0; px2 is used for any other type.
        px1 = CoreUtils.dpToPixel(56.0F) / 2;
        px2 = CoreUtils.dpToPixel(35.0F) / 2;
        mTvBackColor = ContextCompat.getColor(context, R.color.vecamera_filter_title_bg);
	}

	public FilterLookupAdapter(Context context,RequestManager requestManager) {
		this(context, ContextCompat.getColor(context, R.color.white), requestManager);

	}
	
	// 设置标题背景颜色
 	public void setTvBackColor(int TvBackColor) {
 		mTvBackColor = TvBackColor;
 	}

	/**
	 * Replaces the contents, and a null or empty list leaves the adapter empty. The checked index
	 * is stored without a range check, and nDownloadingIndex is not reset here.
	 */
	public void addAll(List<WebFilterInfo> datas, int nCheckedIndex) {
		list.clear();
		if (datas != null && datas.size() > 0)
			list.addAll(datas);
		lastCheck = nCheckedIndex;
		download_progress = 0;
		notifyDataSetChanged();
	}

	@NonNull
    @Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		 if (mLayoutInflater == null) {
			 mLayoutInflater = LayoutInflater.from(parent.getContext());
		 }
		 View v = mLayoutInflater.inflate(R.layout.vecamera_fresco_list_item, parent, false);
		 // The listener is kept as the view's tag so that each full bind of a recycled view can
		 // point it at the row's new position.
		 ViewClickListener viewClickListener = new ViewClickListener();
		 v.setOnClickListener(viewClickListener);
		 v.setTag(viewClickListener);
		 return new ViewHolder(v);
	}

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
	    // The download notifications pass the index as a string payload, so they land in the else
	    // branch and only redraw the row. With no payload, the work goes to the superclass, which
	    // by RecyclerView's default calls the two-argument bind that also updates the click
	    // position.
	    if (payloads.isEmpty()){
	        super.onBindViewHolder(holder, position, payloads);
        }else {
            updateCheckProgress(holder, position);
        }
    }

    @Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		((ViewClickListener) holder.itemView.getTag()).setPosition(position);
		updateCheckProgress(holder, position);
	}

    /**
     * Without a cover URL, the cover is loaded from the resource id at the view-type size;
     * otherwise it is loaded from the URL with 4. Rows with no local path show either the progress
     * ring (for the downloading row) or the download icon. Downloaded rows hide both and are
     * highlighted only when they match lastCheck.
     */
    private void updateCheckProgress(@NonNull final ViewHolder holder, int position){
        WebFilterInfo info = list.get(position);
        if (info != null) {
            holder.mText.setText(info.getName());
            if (TextUtils.isEmpty(info.getCover())) {
                int imageSize = getItemViewType(position) == 0 ? px1 : px2;
                GlideUtils.setCover(mRequestManager, holder.mImageView2, info.getResId(), imageSize);
            }else{
                GlideUtils.setCover(mRequestManager, holder.mImageView2, info.getCover(), 4);
            }
            // A row with no local path is never highlighted. For example, if lastCheck is 3 and
            // item 3 is not yet downloaded, it still draws with mColorNormal.
            if (TextUtils.isEmpty(info.getLocalPath())) {
                if(nDownloadingIndex == position){
                    // 正在下载项
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setProgress(download_progress);
                    holder.ivDown.setVisibility(View.GONE);
                }else{
                    // 所有未下载项
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.ivDown.setVisibility(View.VISIBLE);
                }
                holder.mImageView2.setChecked(false);
                holder.mListItemStyle.setSelected(false);
                holder.mText.setTextColor(mColorNormal);
            } else {
                // 已下载项
                holder.progressLayout.setVisibility(View.GONE);
                holder.ivDown.setVisibility(View.GONE);
                if (position == lastCheck) {
                    holder.mImageView2.setChecked(false);
                    holder.mListItemStyle.setSelected(true);
                    holder.mText.setTextColor(mColorSelected);
                } else {
                    holder.mImageView2.setChecked(false);
                    holder.mText.setTextColor(mColorNormal);
                    holder.mListItemStyle.setSelected(false);
                }
            }

        }
    }

	/**
	 * choose index
	 * 
	 * @param position
	 */
	public void onItemChecked(int position) {
		lastCheck = position;
		notifyDataSetChanged();
	}

	class ViewClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // Ignores taps while a download runs, and ignores a repeat tap on the checked row
            // unless enableRepeatClick is set.
            if (nDownloadingIndex != -1
                    || (lastCheck == position && !enableRepeatClick))
                return;

            // Only the old and new rows are redrawn; an old value below 0 (nothing checked) is
            // skipped.
            int last = lastCheck;
            lastCheck = position;
            if (last >= 0) {
                notifyItemRangeChanged(last, 1);
            }
            notifyItemRangeChanged(lastCheck, 1);
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(position, getItem(position));
        }
    }

	/**
	 * Progress starts at 1 so the ring appears at once. If the row was already checked, a payload
	 * refresh of that row is enough; otherwise the check moves, and a full refresh clears the old
	 * highlight.
	 */
	public void setdownStart(int index) {
		nDownloadingIndex = index;
		download_progress = 1;
        if (lastCheck == index) {
            notifyItemRangeChanged(index, 1, ""+index);
        }else {
            lastCheck = index;
            notifyDataSetChanged();
        }
	}

	/**
	 * Each update also moves the check to index, but it redraws only that row, so a previously
	 * checked row is not redrawn here.
	 */
	public void setdownProgress(int index, int progress) {
		nDownloadingIndex = index;
		lastCheck = index;
		download_progress = progress;
        notifyItemRangeChanged(index, 1, ""+index);
	}

	/**
	 * A full refresh redraws every row, so the row now shows its downloaded state and its
	 * highlight as the checked item.
	 */
	public void setdownEnd(int index) {
		nDownloadingIndex = -1;
		lastCheck = index;
		notifyDataSetChanged();
	}

	/**
	 * Progress goes back to 0, so a later start begins again from the setdownStart value.
	 */
	public void setdownFailed(int index) {
		nDownloadingIndex = -1;
		download_progress = 0;
        if (lastCheck == index){
            notifyItemRangeChanged(index, 1, ""+index);
        }else {
            lastCheck = index;
            notifyDataSetChanged();
        }
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Returns null outside 0..size-1, for example for -1 or for size itself.
     */
    public WebFilterInfo getItem(int position) {
        return position < 0 || position > getItemCount() - 1 ? null : list
                .get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mText;
        ExtRoundRectSimpleDraweeView mImageView2;
        View progressLayout, ivDown;
		RoundProgressBar mProgressBar;
        ExtListItemStyle mListItemStyle;

        ViewHolder(View item) {
			super(item);
			mText = (TextView) item.findViewById(R.id.tvItemCaption);
            // Casts the caption background to GradientDrawable, so the item layout must use one
            // there or the cast throws.
            GradientDrawable gradientDrawable = (GradientDrawable) mText.getBackground();
            gradientDrawable.setColor(mTvBackColor);
            mImageView2 = (ExtRoundRectSimpleDraweeView) item.findViewById(R.id.ivItemImage2);
			mProgressBar = (RoundProgressBar) item.findViewById(R.id.progressBar);
			progressLayout = item.findViewById(R.id.progressLayout);
			ivDown = item.findViewById(R.id.ivDown);
            mListItemStyle = (ExtListItemStyle) item.findViewById(R.id.extList);
		}
	}
}
