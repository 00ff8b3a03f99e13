/*
 * Backs a ListView of device music. Rows arrive in two ways: one at a time through addTreeNode,
 * posted to the main thread, or all at once through replace, which also restores the last chosen
 * track. mChecked is the index of the one checked track row, and a single MusicPlayer, created
 * lazily, previews it. mStopped tells onItemClick whether to pause or resume that preview or start
 * the track fresh. The host forwards its lifecycle: onPause pauses the preview, onStop stops it
 * and onDestroy releases the player.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvaza.MusicPlayer;
import com.dalrivio.camera.R;
import com.dalrivio.camera.fragment.CloudSoundFragment;
import com.dalrivio.camera.model.MusicData;
import com.pelvovik.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's music as a list with section titles (type 1) and tracks (type 0). A tap on a
 * track plays it as a preview, a second tap pauses it; its add button hands it to the listener.
 */
public class LocalMusicAdapter extends BaseAdapter {
    /**
     * Row kinds stored in TreeNode.type; they double as view type ids, so they must stay within 0
     * to getViewTypeCount() - 1.
     */
    private static final int TYPE_TRACK = 0;
    private static final int TYPE_TITLE = 1;

    /**
     * A row: a section title (type 1, text) or a track (type 0, childs).
     */
    public static class TreeNode {
        /**
         * For a type 0 row; when null the row shows empty text and taps on it are ignored.
         */
        public MusicData childs;
        public int type;
        public String text;
        public int tag;
        public int sectionPosition;
        public int listPosition;
    }

    private final Context mContext;
    private final ArrayList<TreeNode> mList = new ArrayList<>();
    private CloudSoundFragment.OnSelectionListener mListener;
    private MusicPlayer mMusicPlayer;
    /**
     * Index into mList, -1 for none; clear and replace reset it because old indices mean nothing
     * in a new list, while addTreeNode only appends and so leaves it valid.
     */
    private int mChecked = -1;
    /**
     * When false, replace checks the last track without starting it.
     */
    private boolean mCanAutoPlay = true;
    /**
     * True before any play and after stop(); while true, a tap on the checked row restarts its
     * track through play instead of toggling pause.
     */
    private boolean mStopped = true;
    private ListView mListView;
    /**
     * Adapter data must change on the main thread, where the ListView reads it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public LocalMusicAdapter(Context context) {
        mContext = context;
    }

    public void setSoundListener(CloudSoundFragment.OnSelectionListener listener) {
        mListener = listener;
    }

    public void setCanAutoPlay(boolean canAutoPlay) {
        mCanAutoPlay = canAutoPlay;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    /**
     * Adds a row found by a scan running on another thread; it shows on the main thread, before
     * the scan's final replace.
     */
    public void addTreeNode(TreeNode node) {
        // The handler runs posts in order, so rows appear in the order the scan added them.
        mMainHandler.post(() -> {
            mList.add(node);
            notifyDataSetChanged();
        });
    }

    public void clear() {
        // Stop first so a preview of a track no longer listed does not keep playing.
        stop();
        mChecked = -1;
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows list; the track at lastMusic is checked, and played when auto play is on.
     */
    public void replace(List<TreeNode> list, String lastMusic) {
        stop();
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        mChecked = -1;
        // Only type 0 rows are matched, by local path, and the first match wins; if the row at
        // index 3 has that path, mChecked becomes 3, it plays when auto play is on, and
        // setSelection(3) scrolls to it.
        if (!TextUtils.isEmpty(lastMusic)) {
            for (int i = 0; i < mList.size(); i++) {
                TreeNode node = mList.get(i);
                if (node.type == TYPE_TRACK && node.childs != null && lastMusic.equals(node.childs.getLocalPath())) {
                    mChecked = i;
                    if (mCanAutoPlay) {
                        play(node.childs);
                    }
                    break;
                }
            }
        }
        notifyDataSetChanged();
        // Runs after notifyDataSetChanged so the ListView already counts the new rows.
        if (mListView != null && mChecked >= 0) {
            mListView.setSelection(mChecked);
        }
    }

    /**
     * A tap on a row: a new track starts playing, the checked one pauses or resumes.
     */
    public void onItemClick(View view, int position, boolean fromUser) {
        // getItem gives null for an out-of-range position, so a stale position does nothing.
        TreeNode node = getItem(position);
        if (node == null || node.type != TYPE_TRACK || node.childs == null) {
            return;
        }
        // Toggle only while this row's preview is live; otherwise play restarts the track from the
        // beginning.
        if (position == mChecked && mMusicPlayer != null && !mStopped) {
            if (mMusicPlayer.isPlaying()) {
                mMusicPlayer.pause();
            } else {
                mMusicPlayer.start();
            }
        } else {
            mChecked = position;
            play(node.childs);
        }
        // Redraws so the play/pause icon and the add button follow the new state.
        notifyDataSetChanged();
    }

    /**
     * The one player is reused: it is stopped and reset before it takes the new path. A missing
     * file stops any preview instead and leaves mChecked unchanged.
     */
    private void play(MusicData data) {
        if (!data.isExists()) {
            stop();
            return;
        }
        if (mMusicPlayer == null) {
            mMusicPlayer = new MusicPlayer(mContext);
        }
        mMusicPlayer.stop();
        mMusicPlayer.reset();
        mMusicPlayer.setDataSource(data.getLocalPath());
        mMusicPlayer.build();
        mMusicPlayer.start();
        mStopped = false;
    }

    /**
     * Keeps the player for reuse; only onDestroy releases it.
     */
    private void stop() {
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
        }
        mStopped = true;
    }

    public void onStart() {
    }

    public void onPause() {
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
            // Notify only when something paused, so the icon turns back to play.
            mMusicPlayer.pause();
            notifyDataSetChanged();
        }
    }

    public void onStop() {
        stop();
    }

    public void onDestroy() {
        if (mMusicPlayer != null) {
            // Set to null so the next play builds a new player.
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TreeNode getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 1 is drawn as a track.
        return mList.get(position).type == TYPE_TITLE ? TYPE_TITLE : TYPE_TRACK;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNode node = mList.get(position);
        if (node.type == TYPE_TITLE) {
            // convertView is reused without checking its layout: the ListView only passes back a
            // view of the type getItemViewType gave.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_local_music_title, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(node.text);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_local_music, parent, false);
        }
        MusicData data = node.childs;
        boolean checked = position == mChecked;
        ((TextView) convertView.findViewById(R.id.name)).setText(data != null ? data.getName() : "");
        ((TextView) convertView.findViewById(R.id.duration)).setText(data != null ? DateTimeUtils.stringForTime(data.getDuration()) : "");
        ImageView play = convertView.findViewById(R.id.play_state);
        play.setVisibility(checked ? View.VISIBLE : View.GONE);
        // The pause icon shows only while the checked row's preview plays; a paused or stopped
        // preview shows the play icon.
        play.setImageResource(checked && mMusicPlayer != null && mMusicPlayer.isPlaying()
                ? R.drawable.vecamera_edit_music_pause : R.drawable.vecamera_edit_music_play);
        View add = convertView.findViewById(R.id.item_add);
        add.setVisibility(checked ? View.VISIBLE : View.GONE);
        // A fresh listener is set on each bind and captures this row's data, so a recycled view
        // never acts on an old track.
        add.setOnClickListener(v -> {
            if (mListener != null && data != null) {
                stop();
                mListener.onSelection(data);
            }
        });
        return convertView;
    }
}
