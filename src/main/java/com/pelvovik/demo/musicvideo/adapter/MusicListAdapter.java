/*
 * Shows a list of Audio items, each as a title plus a second line with either the artist alone or
 * the artist and the formatted duration, depending on the type. Replacing the list through
 * andMusicList also clears the selection. When showCheck is set, the last tapped row stays
 * selected. Each tap goes to the listener with the row's current position and its Audio.
 */
package com.pelvovik.demo.musicvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.musicvideo.mode.Audio;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.utils.DateTimeUtils;

import java.util.ArrayList;

/**
 * 歌曲列表
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {
    /**
     * 第二行只显示歌手
     */
    public static final int TYPE_ARTIST = 1;
    /**
     * 第二行显示歌手与时长
     */
    public static final int TYPE_DETAIL = 2;

    private final Context mContext;
    /**
     * 点过的歌曲保持选中
     */
    private final boolean mShowCheck;
    private final ArrayList<Audio> mList = new ArrayList<>();
    private int mType = TYPE_ARTIST;
    /**
     * Position of the row kept selected, or -1 for none. It is reset whenever the list is
     * replaced, because an old index would point at a different song.
     */
    private int mChecked = -1;
    private OnItemClickListener<Audio> mListener;

    public MusicListAdapter(Context context, boolean showCheck) {
        mContext = context;
        mShowCheck = showCheck;
    }

    public void andMusicList(ArrayList<Audio> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        mChecked = -1;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        mType = type;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<Audio> listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public MusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MusicHolder(LayoutInflater.from(mContext).inflate(R.layout.item_music_video_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MusicHolder holder, int position) {
        Audio audio = mList.get(position);
        holder.mTvTitle.setText(audio.getTitle());
        // A null or empty artist becomes "", so concatenating it in the detail form never shows
        // the word "null".
        String artist = TextUtils.isEmpty(audio.getArtist()) ? "" : audio.getArtist();
        if (mType == TYPE_DETAIL) {
            holder.mTvInfo.setText(artist + "  " + DateTimeUtils.stringForTime(audio.getDuration()));
        } else {
            holder.mTvInfo.setText(artist);
        }
        holder.itemView.setSelected(mShowCheck && position == mChecked);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from the bind, because rows can
            // shift after binding. A position outside the list, such as -1 for a row being
            // removed, is ignored.
            int index = holder.getAdapterPosition();
            if (index < 0 || index >= mList.size()) {
                return;
            }
            if (mShowCheck) {
                mChecked = index;
                // Every row is refreshed so the previously selected row also loses its selected
                // state.
                notifyDataSetChanged();
            }
            if (mListener != null) {
                mListener.onItemClick(index, mList.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class MusicHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        TextView mTvInfo;

        MusicHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tvTitle);
            mTvInfo = itemView.findViewById(R.id.tvInfo);
        }
    }
}
