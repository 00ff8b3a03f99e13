/*
 * Lists voice-changer effects by name. The caller supplies the selected index through addData, and
 * it is kept in the inherited lastCheck. A tap selects the cell and passes the effect to the
 * listener inherited from BaseRVAdapter, and binding draws the selected state of the name from
 * lastCheck.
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
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.MusicEffectInfo;

import java.util.ArrayList;

/**
 * 变声(音效)列表
 */
public class VoiceChangerAdapter extends BaseRVAdapter<VoiceChangerAdapter.VoiceHolder> {
    private final ArrayList<MusicEffectInfo> mList = new ArrayList<>();
    private final Context mContext;

    public VoiceChangerAdapter(Context context) {
        mContext = context;
    }

    public void addData(ArrayList<MusicEffectInfo> list, int checked) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        // checked is stored as given; a value outside the list simply marks no cell.
        lastCheck = checked;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_voice_changer, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Repeat taps on the selected effect are dropped unless enableRepeatClick is set,
                // so the listener fires once per change of effect.
                if (lastCheck != position || enableRepeatClick) {
                    setChecked(position);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, mList.get(position));
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        // Stored in the tag so onBindViewHolder can set the position this listener reports for the
        // row being shown.
        view.setTag(listener);
        return new VoiceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.mTvName.setText(mList.get(position).getName());
        holder.mTvName.setSelected(lastCheck == position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class VoiceHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        VoiceHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
