/*
 * Shows a row of categories from ISortApi items, each drawn as a trimmed text label, as a checked
 * or unchecked icon, or as a special "none" cell; the inherited lastCheck marks the current one.
 * Setters adjust this: setNone and setSelectNone make position 0 act as a "none" choice, setIdZero
 * enables special handling of the ids "0" and "sticker_image", setPoint shows a marker on the
 * checked icon, and setIsSub uses smaller label text. Clicks report the item's id string, and the
 * current choice can be read or set by index or by id.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;

public class SortAdapter extends BaseRVAdapter<SortAdapter.SortHolder> {
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private final RequestManager mRequestManager;

    /**
     * Text colours for unselected and selected labels. The one-argument constructor leaves both at
     * 0, and onCreateViewHolder then fills in defaults.
     */
    private int mColorNormal;
    private int mColorP;

    private boolean mIsPoint = false;
    private boolean mIsNone = false;
    private boolean mIsSelectNone = false;
    /**
     * When true, items with id "0" and a "sticker_image" item at position 0 get resource-id icon
     * handling.
     */
    private boolean mIdZero = true;
    private boolean mIsSub = false;

    public SortAdapter(Context mContext, RequestManager requestManager) {
        this.mRequestManager = requestManager;
        mColorP = Color.WHITE;
        mColorNormal = ContextCompat.getColor(mContext, R.color.pad_tips_small_text_color);
    }

    public SortAdapter(RequestManager requestManager) {
        this.mRequestManager = requestManager;
    }

    public void setIsSub(boolean isSub) {
        this.mIsSub = isSub;
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The tablet choice comes from the SDK UI config; both layouts must provide every view id
        // that SortHolder looks up.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pad_sort_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_layout, parent, false);
        }
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (lastCheck != position) {
                    // With setNone on, a tap on position 0 is reported but lastCheck stays where
                    // it was; for example, lastCheck 3 followed by a tap on 0 keeps 3.
                    if (!mIsNone || position != 0) {
                        lastCheck = position;
                    }
                    notifyDataSetChanged();
                    // Reports the tapped item's id string, not the ISortApi object.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, getItem(position));
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        // A colour of 0 is treated as not set, so the defaults are taken from the parent's context
        // when the first holder is created.
        if (mColorNormal == 0) {
            mColorNormal = ContextCompat.getColor(parent.getContext(), R.color.transparent_white);
        }
        if (mColorP == 0) {
            mColorP = Color.parseColor("#ffd500");
        }
        return new SortHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position) {
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        ISortApi iSortApi = mISortApis.get(position);
        // Sub lists use 12dp label text; when the flag is false the text size is not changed here.
        if (mIsSub) {
            holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        // A "none" cell is drawn only when mIdZero is set and either the id is "0" or select-none
        // is on at position 0. Its icon strings are parsed as integer resource ids; a non-numeric
        // string throws, is logged, and no image is requested.
        if (mIdZero && ("0".equals(iSortApi.getId()) || (mIsSelectNone && position == 0))) {//none
            holder.mNone.setVisibility(View.VISIBLE);
            holder.mFlIcon.setVisibility(View.GONE);
            holder.mTvName.setVisibility(View.GONE);
            try {
                // Once select-none is on, the none cell always shows its checked icon, even when
                // lastCheck is elsewhere.
                int res = Integer.parseInt((lastCheck == position || mIsSelectNone) ? iSortApi.getIconChecked() : iSortApi.getIconUnchecked());
                GlideUtils.setCover(mRequestManager, holder.mNone, res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TextUtils.isEmpty(iSortApi.getIconChecked())) {
            holder.mTvName.setVisibility(View.VISIBLE);
            holder.mFlIcon.setVisibility(View.GONE);
            holder.mNone.setVisibility(View.GONE);
            holder.mTvName.setText(iSortApi.getName().trim());
            if (lastCheck == position) {
                holder.mTvName.setTextColor(mColorP);
            } else {
                holder.mTvName.setTextColor(mColorNormal);
            }
        } else {
            holder.mTvName.setVisibility(View.GONE);
            holder.mFlIcon.setVisibility(View.VISIBLE);
            holder.mNone.setVisibility(View.GONE);
            holder.mSrc.setVisibility(View.VISIBLE);
            // A leading sticker_image entry also uses integer resource ids and never shows the
            // point marker.
            if (mIdZero && "sticker_image".equals(iSortApi.getId()) && position == 0) {
                holder.mIvPoint.setVisibility(View.GONE);
                try {
                    int res = Integer.parseInt((lastCheck == position || mIsSelectNone) ? iSortApi.getIconChecked() : iSortApi.getIconUnchecked());
                    GlideUtils.setCover(mRequestManager, holder.mSrc, res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (lastCheck == position) {
                // The marker is turned on here only after setPoint was called; unchecked rows hide
                // it so a recycled view does not keep it.
                if (mIsPoint) {
                    holder.mIvPoint.setVisibility(View.VISIBLE);
                }
                GlideUtils.setCover(mRequestManager, holder.mSrc, iSortApi.getIconChecked());
            } else {
                holder.mIvPoint.setVisibility(View.GONE);
                GlideUtils.setCover(mRequestManager, holder.mSrc, iSortApi.getIconUnchecked());
            }
        }
    }


    public void setPoint() {
        this.mIsPoint = true;
    }


    /**
     * curr becomes lastCheck without a range check. getItem() treats an out-of-range value as no
     * selection, and getCurrent() falls back to the first item.
     */
    public void addAll(ArrayList<ISortApi> sortApiList, int curr) {
        mISortApis.clear();
        if (sortApiList != null && sortApiList.size() > 0) {
            mISortApis.addAll(sortApiList);
        }
        lastCheck = curr;
        notifyDataSetChanged();
    }

    private String getItem(int pos) {
        return mISortApis.get(pos).getId();
    }

    @Nullable
    public ISortApi get(int index) {
        return index >= 0 && index < mISortApis.size() ? mISortApis.get(index) : null;
    }

    @Nullable
    public String getCurrent() {
        // Falls back to the first item's id when nothing valid is checked; for example, lastCheck
        // -1 with three items returns item 0's id. Returns null only for an empty list.
        return mISortApis.size() > 0 ? (lastCheck != -1 && lastCheck < mISortApis.size() ? mISortApis.get(lastCheck).getId() : mISortApis.get(0).getId()) : null;
    }

    @Nullable
    public ISortApi getItem() {
        return lastCheck >= 0 && lastCheck < mISortApis.size() ? mISortApis.get(lastCheck) : null;
    }

    /**
     * Selects the first item whose id equals current. If nothing matches, lastCheck is unchanged
     * but all rows are still rebound; an empty or null string returns with no change.
     */
    public void setCurrent(String current) {
        if (TextUtils.isEmpty(current)) {
            return;
        }
        for (int i = 0; i < mISortApis.size(); i++) {
            if (current.equals(mISortApis.get(i).getId())) {
                lastCheck = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setLastCheck(int lastCheck) {
        this.lastCheck = lastCheck;
        notifyDataSetChanged();
    }

    public void setNone(boolean none) {
        this.mIsNone = none;
    }

    /**
     * Ignored unless setNone(true) was called earlier, so the order of these calls matters.
     */
    public void setSelectNone(boolean isSelectNone) {
        if (mIsNone) {
            this.mIsSelectNone = isSelectNone;
            notifyDataSetChanged();
        }
    }

    public void setIdZero(boolean mIdZero) {
        this.mIdZero = mIdZero;
    }

    @Override
    public int getItemCount() {
        return mISortApis.size();
    }

    static class SortHolder extends RecyclerView.ViewHolder {
        private final TextView mTvName;
        private final ImageView mIvPoint;
        private final ImageView mSrc;
        private final ImageView mNone;
        private final FrameLayout mFlIcon;

        SortHolder(View view) {
            super(view);
            mSrc = view.findViewById(R.id.sdv_src);
            mNone = view.findViewById(R.id.sdv_none);
            mTvName = view.findViewById(R.id.tv_name);
            mFlIcon = view.findViewById(R.id.fl_icon);
            mIvPoint = view.findViewById(R.id.point);
        }
    }
}
