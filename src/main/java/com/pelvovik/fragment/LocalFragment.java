/*
 * Lists the device's audio and video files from the media store under two tabs. Both lists are
 * queried on a pool thread when the view is created. The results are then posted to the main
 * thread, where they replace the fields and refresh the visible tab. One adapter shows whichever
 * list mShowVideo selects. Tapping an audio row reports an AudioMusicInfo to the listener, and
 * tapping a video row reports the video's path.
 */
package com.pelvovik.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.utils.DateTimeUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地音乐: the audio files of the device (a tap adds the song) and, under the second tab, its
 * videos (a tap takes the music out of the video).
 */
public class LocalFragment extends BaseFragment {

    private OnLocalListener mListener;
    private final ArrayList<Item> mAudios = new ArrayList<>();
    private final ArrayList<Item> mVideos = new ArrayList<>();
    private final ListAdapter mAdapter = new ListAdapter();
    /**
     * Runs on the main looper, so loaded lists are applied on the UI thread. Its pending posts are
     * dropped in onDestroy.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Chooses which list the adapter, the empty text and the tap handler use.
     */
    private boolean mShowVideo = false;
    private TextView mTvEmpty;

    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    public void setListener(OnLocalListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_local_music, container, false);
        RecyclerView recyclerView = $(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        mTvEmpty = $(R.id.tvEmpty);
        $(R.id.btnAudio).setOnClickListener(v -> show(false));
        $(R.id.btnVideo).setOnClickListener(v -> show(true));
        // The audio tab is shown first. Since both lists start empty, the empty text is visible
        // until the loaded lists are posted back.
        show(false);
        load();
        return mRoot;
    }

    private void show(boolean video) {
        mShowVideo = video;
        $(R.id.btnAudio).setSelected(!video);
        $(R.id.btnVideo).setSelected(video);
        mAdapter.notifyDataSetChanged();
        // The empty text is decided per tab. For example, if there are songs but no videos, it
        // appears only on the video tab.
        mTvEmpty.setVisibility(current().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private ArrayList<Item> current() {
        return mShowVideo ? mVideos : mAudios;
    }

    private void load() {
        // Both queries run off the main thread. The fields are only changed inside the posted
        // Runnable, so the adapter never sees its lists change from another thread.
        ThreadPoolUtils.execute(() -> {
            ArrayList<Item> audios = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION);
            ArrayList<Item> videos = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION);
            mHandler.post(() -> {
                // If the fragment is no longer added when the result arrives, the result is
                // discarded.
                if (!isAdded()) {
                    return;
                }
                mAudios.clear();
                mAudios.addAll(audios);
                mVideos.clear();
                mVideos.addAll(videos);
                show(mShowVideo);
            });
        });
    }

    /**
     * Serves both audio and video. The caller names the columns, so path, title and duration
     * always land at cursor indices 0, 1 and 2, and rows are ordered by the title column.
     */
    private ArrayList<Item> query(android.net.Uri uri, String data, String title, String duration) {
        ArrayList<Item> list = new ArrayList<>();
        // Returns an empty list when the fragment has no context.
        if (getContext() == null) {
            return list;
        }
        try (Cursor cursor = getContext().getContentResolver().query(uri, new String[]{data, title, duration},
                null, null, title)) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                Item item = new Item();
                item.path = cursor.getString(0);
                item.name = cursor.getString(1);
                item.duration = cursor.getInt(2);
                // Rows are dropped when they have no path, when the file is gone from disk, or
                // when the duration is zero or less.
                if (item.path != null && new File(item.path).exists() && item.duration > 0) {
                    list.add(item);
                }
            }
        } catch (SecurityException e) {
            // No permission to read the media: nothing to show.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onDestroy() {
        // Removes a pending result post so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private static class Item {
        String path;
        String name;
        /**
         * Milliseconds, as read from the DURATION column and shown with stringForMillisecondTime.
         */
        int duration;
    }

    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Binds from whichever list is current. show() calls notifyDataSetChanged on every tab
            // switch, so all rows rebind.
            Item item = current().get(position);
            holder.tvName.setText(item.name);
            holder.tvDuration.setText(DateTimeUtils.stringForMillisecondTime(item.duration));
            holder.itemView.setOnClickListener(v -> {
                if (mListener == null) {
                    return;
                }
                // The item was captured at bind time, while the tab flag is read at tap time. This
                // stays consistent because a tab switch rebinds every row.
                if (mShowVideo) {
                    mListener.onVideo(item.path);
                } else {
                    mListener.onMusic(new AudioMusicInfo(item.path, item.name, 0, item.duration, item.duration));
                }
            });
        }

        @Override
        public int getItemCount() {
            return current().size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvName;
            final TextView tvDuration;

            Holder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                tvDuration = itemView.findViewById(R.id.tvDuration);
            }
        }
    }

    public interface OnLocalListener {

        /**
         * A song was chosen
         */
        void onMusic(AudioMusicInfo info);

        /**
         * A video was chosen: its music is wanted
         */
        void onVideo(String path);
    }
}
