/*
 * Shows a list of language names with one highlighted; a tap reports the tapped name to the item
 * listener, then moves the highlight and redraws every row.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseRVAdapter<LanguageAdapter.ImageHolder> {
    private ArrayList<String> languageList = new ArrayList<>();
    private final Context mContext;

    public LanguageAdapter(Context context) {
        this.mContext = context;
    }

    public void addAll(ArrayList<String> langs) {
        languageList.clear();
        languageList.addAll(langs);
        // Selection returns to the first entry; no notify call is made here.
        lastCheck = 0;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_language, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        String language = languageList.get(position);
        holder.mName.setText(language);
        // The listener gets the text shown in the row, and it runs before lastCheck moves, so the
        // adapter still holds the old selection during the call.
        holder.mName.setOnClickListener(v -> {
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(position, holder.mName.getText());
            }
            lastCheck = position;
            notifyDataSetChanged();
        });

        // The selected row is drawn in white, the others in the button text colour.
        holder.mName.setTextColor(lastCheck == position ? mContext.getResources().getColor(R.color.white) :
                mContext.getResources().getColor(R.color.pad_btn_text_color));

    }

    @Override
    public int getItemCount() {
        return languageList.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        TextView mName;

        ImageHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.language);
        }

    }
}
