package com.rd.xpkuisdk.manager;

import android.content.Context;

import com.rd.xpk.editor.modal.AudioObject;

/**
 * The music picked for the edit, played under it.
 */
public class MusicManager {
    private static final MusicManager INSTANCE = new MusicManager();
    private AudioObject music;

    public static MusicManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /** The picked music; null for none. */
    public AudioObject getMusic() {
        return music;
    }

    public void setMusic(AudioObject music) {
        this.music = music;
    }

    public void release() {
        music = null;
    }
}
