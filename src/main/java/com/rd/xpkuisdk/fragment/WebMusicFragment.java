/*
 * Lists the audio files the media store returns, sorted by title, and lets the user pick one. A
 * tap plays the file through the shared AudioPlayerManager, broadcasts it with action
 * "webmusicinfo", then broadcasts a "完成按钮" action; a long press only broadcasts it with action
 * "item_add". Every broadcast carries its payload under the extra "内容" and is limited to this
 * app's package. The shared player is released when the view is destroyed.
 */
package com.rd.xpkuisdk.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.rd.xpkuisdk.manager.AudioPlayerManager;
import com.rd.xpkuisdk.model.AudioMusicInfo;

import java.util.ArrayList;

/**
 * The music page of WebMusicActivity: the device's music. A tap plays it and offers it
 * ("webmusicinfo", "完成按钮"); a long press adds it at once ("item_add").
 */
public class WebMusicFragment extends Fragment {
    /**
     * Filled by loadMusic; the adapter's names are built from it in the same order, so a row
     * position indexes straight into it.
     */
    private final ArrayList<AudioMusicInfo> musics = new ArrayList<AudioMusicInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        // Loads synchronously, before the adapter is built, so the names list below reflects the
        // query's result.
        loadMusic();
        ArrayList<String> names = new ArrayList<String>();
        for (AudioMusicInfo info : musics) {
            names.add(info.getName());
        }
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AudioMusicInfo info = musics.get(position);
                AudioPlayerManager.getInstance().play(info.getPath());
                send("webmusicinfo", info);
                Intent done = new Intent("完成按钮");
                done.setPackage(getContext().getPackageName());
                done.putExtra("内容", "完成");
                getContext().sendBroadcast(done);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                send("item_add", musics.get(position));
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
        return list;
    }

    private void send(String action, AudioMusicInfo info) {
        Intent intent = new Intent(action);
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("内容", info);
        getContext().sendBroadcast(intent);
    }

    private void loadMusic() {
        // Cleared first so a second onCreateView does not append the same rows again.
        musics.clear();
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DURATION}, null, null, MediaStore.Audio.Media.TITLE);
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 path, 1 title, 2 duration.
                musics.add(new AudioMusicInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        } catch (SecurityException e) {
            // no permission to read the music: the list stays empty
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops whatever a tap started, since the shared player would otherwise keep playing after
        // this list is gone.
        AudioPlayerManager.getInstance().release();
        super.onDestroyView();
    }
}
