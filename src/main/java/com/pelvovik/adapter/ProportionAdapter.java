/*
 * Single-choice list of aspect-ratio options built from two parallel lists of resource ids, icons
 * and names, matched by index. The lists are kept as given, so changes the caller makes appear
 * after the next notify call. A click checks the row, redraws the list, and passes the row's icon
 * resource id to the listener.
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

import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;

import java.util.ArrayList;

/**
 * 比例：图标和名称两个列表按下标对应(列表由调用者持有并填充)
 */
public class ProportionAdapter extends BaseRVAdapter<ProportionAdapter.ProportionHolder> {
    private final Context mContext;
    /**
     * Kept by reference, not copied, so the caller's later edits change what the rows show.
     */
    private final ArrayList<Integer> mIcons;
    private final ArrayList<Integer> mNames;

    public ProportionAdapter(Context context, ArrayList<Integer> icons, ArrayList<Integer> names) {
        mContext = context;
        mIcons = icons;
        mNames = names;
    }

    @NonNull
    @Override
    public ProportionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_proportion, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                setChecked(position);
                if (mOnItemClickListener != null) {
                    // The listener receives the icon resource id as the item, so callers tell
                    // options apart by that id.
                    mOnItemClickListener.onItemClick(position, mIcons.get(position));
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ProportionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProportionHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.mIvIcon.setImageResource(mIcons.get(position));
        // Names are string resource ids, so setText(int) looks up the text.
        holder.mTvName.setText(mNames.get(position));
        holder.mIvIcon.setSelected(lastCheck == position);
        holder.mTvName.setSelected(lastCheck == position);
    }

    @Override
    public int getItemCount() {
        // Uses the shorter list so both get calls stay in range; for example, 5 icons and 4 names
        // show 4 rows.
        return Math.min(mIcons.size(), mNames.size());
    }

    static class ProportionHolder extends RecyclerView.ViewHolder {
        ImageView mIvIcon;
        TextView mTvName;

        ProportionHolder(@NonNull View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
