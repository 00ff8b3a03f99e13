/*
 * Shows the pages of a book as thumbnails with 1-based numbers and highlights the checked page.
 * Each thumbnail is the media path of the first media object in the page's scene, loaded through
 * Glide; a page with no scene or no media gets a null cover. Once a transition is set, a marker
 * appears after every page except the last. A click passes the PageInfo to the listener but does
 * not change the checked page here.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.PageInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 绘本的页列表：每页显示场景第一个媒体的封面和页码，页与页之间有转场时显示转场标记
 */
public class PageAdapter extends BaseRVAdapter<PageAdapter.PageHolder> {
    private final ArrayList<PageInfo> mList = new ArrayList<>();
    private final Context mContext;
    private final RequestManager mRequestManager;
    /**
     * Volatile, so a value written on another thread is seen on the UI thread. Setting it sends no
     * notify, so rows already on screen keep their old marker until they are bound again.
     */
    private volatile Transition mTransition;

    public PageAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mRequestManager = requestManager;
    }

    /**
     * Replaces the pages but leaves lastCheck as it was; a null list clears the pages.
     */
    public void addDataList(ArrayList<PageInfo> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 翻页转场(可在子线程设置，下次绑定时显示)
     */
    public void setTransition(Transition transition) {
        mTransition = transition;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_page, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mList.get(position));
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        Scene scene = mList.get(position).getScene();
        String cover = null;
        // The cover stays null when the scene is missing or has no media.
        if (scene != null && scene.getAllMedia().size() > 0) {
            MediaObject mediaObject = scene.getAllMedia().get(0);
            cover = mediaObject.getMediaPath();
        }
        GlideUtils.setCover(mRequestManager, holder.mIvCover, cover);
        holder.mIvCover.setChecked(lastCheck == position);
        // A fixed locale keeps the number in the same digits on every device; position 0 shows 1.
        holder.mTvNum.setText(String.format(Locale.CHINA, "%d", position + 1));
        // The marker sits between pages, so the last page never shows one; with 3 pages, only
        // positions 0 and 1 show it.
        holder.mIvTransition.setVisibility(mTransition != null && position < mList.size() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView mIvCover;
        TextView mTvNum;
        ImageView mIvTransition;

        PageHolder(@NonNull View itemView) {
            super(itemView);
            mIvCover = itemView.findViewById(R.id.iv_cover);
            mTvNum = itemView.findViewById(R.id.tv_num);
            mIvTransition = itemView.findViewById(R.id.iv_transition);
        }
    }
}
