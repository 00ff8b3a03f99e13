package com.rd.xpkuisdk.manager;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one music file at a time while the user picks music.
 */
public class AudioPlayerManager {
    private static final AudioPlayerManager INSTANCE = new AudioPlayerManager();
    private MediaPlayer player;

    public static AudioPlayerManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        release();
    }

    /** Plays path from its start, stopping what played before; false when it can't be played. */
    public boolean play(String path) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            return true;
        } catch (IOException | RuntimeException e) {
            release();
            return false;
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
