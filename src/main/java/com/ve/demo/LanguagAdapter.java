/*
 * Binds an array of strings into a single-choice list: each row shows its string, and a tick is
 * shown only on the row whose index equals the base adapter's lastCheck. Clicking a row stores its
 * position as lastCheck, passes the position and string to the registered item listener, then
 * redraws every row. getSelect reads the string at lastCheck, so lastCheck must hold a valid index
 * into the array before it is called.
 */
package com.ve.demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.adapter.BaseRVAdapter;

/**
 * 语言Adapter
 */
public class LanguagAdapter extends BaseRVAdapter<LanguagAdapter.LanguagHolder> {


    private String[] mArr;

    public LanguagAdapter(Context context, String[] mArr) {
        this.mArr = mArr;
    }


    @Override
    public LanguagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View root = layoutInflater.inflate(R.layout.item_languag, parent, false);
        LanguagAdapter.LanguagHolder lvh = new LanguagAdapter.LanguagHolder(root);
        return lvh;
    }

    @Override
    public void onBindViewHolder(LanguagHolder holder, final int position) {
        String name = mArr[position];
        holder.mName.setText(name);

        // Rows are recycled, so the tick must be set to VISIBLE or GONE on every bind; otherwise a
        // reused row would keep a stale tick.
        if (lastCheck == position) {
            holder.mTick.setVisibility(View.VISIBLE);
        } else {
            holder.mTick.setVisibility(View.GONE);
        }

        holder.rlLanguage.setOnClickListener(view -> {
            // lastCheck is updated before the listener runs, so a listener that calls getSelect
            // already gets the clicked string.
            lastCheck = position;

            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(position, mArr[position]);
            }
            // Rebinds every row, which hides the tick on the previously checked row and shows it
            // on the new one.
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return mArr.length;
    }

    public String getSelect() {
        return mArr[lastCheck];
    }

    /**
     * Looks up the row's container, label and tick once when the row is inflated, so binding only
     * sets values.
     */
    public class LanguagHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlLanguage;
        TextView mName;
        ImageView mTick;

        public LanguagHolder(View itemView) {
            super(itemView);
            rlLanguage = (RelativeLayout) itemView.findViewById(R.id.rlLanguage);
            mName = (TextView) itemView.findViewById(R.id.name);
            mTick = (ImageView) itemView.findViewById(R.id.tick);
        }

    }
}
