/*
 * Shows a row of ISortApi entries in a RecyclerView, each drawn as a local icon, a loaded image or
 * its name, with one entry selected through the inherited lastCheck. Data arrives through addAll,
 * and the selection moves through row clicks, setCurrent, setSelect, selectSort, loadUp and
 * loadDown. Clicks and selectSort repaint only the two affected rows with a payload, which sends
 * binding to updateItemHolder alone; the other methods refresh every row. Clicks, a matching
 * setSelect and the load methods report the new position and the entry's id string to the item
 * click listener, if one is set.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseRVAdapter<SortAdapter.SortHolder> {

    private final RequestManager mRequestManager;
    private ArrayList<ISortApi> mISortApis = new ArrayList<>();
    /**
     * Turned on only by setPoint; when it is on, the selected image entry also shows its point
     * marker.
     */
    private boolean mIsPoint = false;
    /**
     * 未选择的颜色
     */
    private int mColorNormal;
    /**
     * 选中后的颜色
     */
    private int nColorP;

    public SortAdapter(Context context, RequestManager requestManager) {
        mRequestManager = requestManager;
        mColorNormal = ContextCompat.getColor(context, R.color.white);
        nColorP = ContextCompat.getColor(context, R.color.vecamera_theme_color);

    }

    /**
     * Same as the two-argument constructor, but replaces the default white unselected text color
     * with the given one.
     */
    public SortAdapter(Context context, RequestManager requestManager, int color) {
        this(context, requestManager);
        mColorNormal = color;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it skip the
     * refresh calls.
     */
    public ArrayList<ISortApi> getISortList() {
        return mISortApis;
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_sort_layout, parent, false);
        ViewClickListener viewClickListener = new ViewClickListener();
        view.setOnClickListener(viewClickListener);
        view.setTag(viewClickListener);
        return new SortHolder(view);
    }

    @Override
    public void onBindViewHolder(SortHolder holder, int position, List<Object> payloads) {
        // With a payload the row's position has not changed, so only its look is redrawn and the
        // click listener's position is left alone; with no payload, super performs the full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateItemHolder(holder, position);
        }
    }

    /**
     * Chooses one of three looks: an entry with id "0" shows the mNone image; any other entry
     * without a checked icon shows its trimmed name in the selected or normal color; the rest show
     * the checked or unchecked icon in mSrc.
     */
    private void updateItemHolder(SortHolder holder, int position) {
        ISortApi iSortApi = mISortApis.get(position);
        if ("0".equals(iSortApi.getId())) {
            holder.mNone.setVisibility(View.VISIBLE);
            holder.mTvName.setVisibility(View.VISIBLE);
            holder.mFlIcon.setVisibility(View.GONE);
            holder.mTvName.setVisibility(View.GONE);
            // For id "0" the icon strings are parsed as integer resource ids; a string that is not
            // a number is caught and logged, and the image is left unchanged.
            try {
                int iconId = Integer.parseInt(position == lastCheck ? iSortApi.getIconChecked() : iSortApi.getIconUnchecked());
                GlideUtils.setCover(mRequestManager, holder.mNone, iconId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //icon 为空时显示文字，否则显示图片
            if (TextUtils.isEmpty(iSortApi.getIconChecked())) {
                holder.mTvName.setVisibility(View.VISIBLE);
                holder.mFlIcon.setVisibility(View.GONE);
                holder.mNone.setVisibility(View.GONE);
                holder.mTvName.setText(iSortApi.getName().trim());
                holder.mTvName.setTextColor(position == lastCheck ? nColorP : mColorNormal);
            } else {
                holder.mTvName.setVisibility(View.GONE);
                holder.mFlIcon.setVisibility(View.VISIBLE);
                holder.mNone.setVisibility(View.GONE);
                holder.mSrc.setVisibility(View.VISIBLE);
                if (position == lastCheck) {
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
    }

    @Override
    public void onBindViewHolder(SortHolder holder, int position) {
        ((ViewClickListener) holder.itemView.getTag()).setPosition(position);
        updateItemHolder(holder, position);
    }

    public void setPoint() {
        this.mIsPoint = true;
    }

    /**
     * Copies the entries into the adapter's own list, so null or empty input leaves it empty;
     * lastCheck is taken as given, without a range check.
     */
    public void addAll(List<ISortApi> iSortApis, int lastCheck) {
        mISortApis.clear();
        if (null != iSortApis && iSortApis.size() > 0) {
            mISortApis.addAll(iSortApis);
        }
        this.lastCheck = lastCheck;
        notifyDataSetChanged();
    }

    /**
     * Returns the entry's id, which is what the click callbacks receive as the item.
     */
    private String getItem(int position) {
        ISortApi iSortApi = mISortApis.get(position);
        return iSortApi.getId();
    }

    /**
     * Positions out of range, including -1, give null instead of throwing.
     */
    public ISortApi get(int position) {
        if (position >= 0 && position < mISortApis.size()) {
            return mISortApis.get(position);
        }
        return null;
    }


    @Override
    public int getItemCount() {
        return mISortApis.size();
    }

    /**
     * 获得当前的id
     */
    public String getCurrent() {
        // With no entries the result is null, and a lastCheck of -1 or past the end falls back to
        // the first entry; with three entries and lastCheck 3, the id of entry 0 is returned.
        if (mISortApis.size() > 0) {
            if (lastCheck == -1 || lastCheck >= mISortApis.size()) {
                return mISortApis.get(0).getId();
            } else {
                return mISortApis.get(lastCheck).getId();
            }
        }
        return null;
    }

    /**
     * 设置选中项，按照id查找
     */
    public void setCurrent(String id) {
        // An empty id changes nothing. The first entry with a matching id becomes selected; if
        // none matches, lastCheck keeps its value but every row still redraws, and no callback is
        // made.
        if (!TextUtils.isEmpty(id)) {
            int size = mISortApis.size();
            for (int i = 0; i < size; i++) {
                String strDomain = mISortApis.get(i).getId();
                if (id.equals(strDomain)) {
                    lastCheck = i;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setCurrent(int position) {
        lastCheck = position;
        notifyDataSetChanged();
    }

    /**
     * Matches by display name: the first match is selected and reported to the listener with its
     * id. Without a match nothing is reported, but the list still redraws.
     */
    public void setSelect(String name) {
        int size = mISortApis.size();
        for (int i = 0; i < size; i++) {
            if (!name.equals(mISortApis.get(i).getName())) {
                continue;
            }
            lastCheck = i;
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(lastCheck, getItem(lastCheck));
            }
            break;
        }
        notifyDataSetChanged();
    }

    public void selectSort(int position) {
        // Selects without calling the listener. With lastCheck 2 and position 5, rows 5 and 2 get
        // a payload and repaint partly; when the old value is -1, only the new row repaints.
        if (lastCheck != position) {
            int oldPosition = lastCheck;
            lastCheck = position;
            notifyItemChanged(position, "" + position);
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition, "" + position);
            }
        }
    }

    /**
     * 选择上一个
     */
    public void loadUp() {
        // Moves up only when an earlier entry exists and its id is not "0", so this cannot reach
        // the "0" entry; for example, lastCheck 1 stays at 1 when entry 0 has id "0".
        if (lastCheck > 0) {
            String old = getItem(lastCheck - 1);
            if (!"0".equals(old)) {
                lastCheck -= 1;
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(lastCheck, getItem(lastCheck));
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 选择下一个
     */
    public void loadDown() {
        // Moves down while a later entry exists; from -1 it selects entry 0, and unlike loadUp it
        // does not skip the "0" entry.
        if (lastCheck < mISortApis.size() - 1) {
            lastCheck += 1;
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(lastCheck, getItem(lastCheck));
            }
            notifyDataSetChanged();
        }
    }

    class ViewClickListener extends BaseRVAdapter<SortHolder>.BaseItemClickListener {
        @Override
        public void onClick(View view) {
            // Tapping the selected row does nothing. Otherwise it does the same partial repaint as
            // selectSort, then calls the listener with the clicked position and its id.
            if (lastCheck != position) {
                int oldPosition = lastCheck;
                lastCheck = position;
                notifyItemChanged(position, "" + position);
                if (oldPosition >= 0) {
                    notifyItemChanged(oldPosition, "" + position);
                }
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(position, getItem(position));
                }
            }
        }
    }

    class SortHolder extends RecyclerView.ViewHolder {
        private ImageView mSrc;
        private ImageView mNone;
        private TextView mTvName;
        private FrameLayout mFlIcon;
        private ImageView mIvPoint;

        SortHolder(View view) {
            super(view);
            mSrc = (ImageView) view.findViewById(R.id.sdv_src);
            mNone = (ImageView) view.findViewById(R.id.sdv_none);
            mTvName = (TextView) view.findViewById(R.id.tv_name);
            mFlIcon = (FrameLayout) view.findViewById(R.id.fl_icon);
            mIvPoint = (ImageView) view.findViewById(R.id.point);
        }
    }

}
