/*
 * Single process-wide player for music previews. playMusic toggles or switches tracks on one
 * lazily created MusicPlayer. It remembers the current source in mMusicPath and the caller's id in
 * mMusicKey. Player callbacks fan out to listeners registered by key: prepare and pause report the
 * play state, and progress reports a fraction of the duration. stopMusic frees the player; release
 * also drops all listeners.
 */
package com.pelvovik.demo.music;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alvaza.MusicPlayer;

import java.util.HashMap;
import java.util.Map;

public class MusicManager {
    /**
     * Keyed by caller, so registering the same key twice keeps only the last listener.
     */
    private final HashMap<String, OnMusicPlayListener> mListenerList = new HashMap<>();
    private MusicPlayer mMusicPlayer;
    private String mMusicPath;
    private String mMusicKey;

    private MusicManager() {
    }

    private static volatile MusicManager sInstance;

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static MusicManager getInstance() {
        if (sInstance == null) {
            synchronized (MusicManager.class) {
                if (sInstance == null) {
                    sInstance = new MusicManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The key parameter is compared with the stored path and id with the stored id. Returns false
     * when either is unset, as after stopMusic clears the path.
     */
    public boolean isSelected(String id, String key) {
        if (TextUtils.isEmpty(mMusicPath) || TextUtils.isEmpty(mMusicKey)) {
            return false;
        }
        return mMusicPath.equals(key) && mMusicKey.equals(id) && mMusicPlayer != null;
    }

    public boolean isPlaying() {
        if (mMusicPlayer != null) {
            return mMusicPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Four cases. If the same track is playing, it pauses. If there is no player, it creates one,
     * wires the callbacks and prepares key. If the same track is paused, it resumes at once. If
     * another track is set, it stops, resets and prepares the new source. After preparing, the
     * prepared callback starts playback and reports the state.
     */
    public void playMusic(Context context, String id, String key) {
        if (isSelected(id, key) && isPlaying()) {
            pauseMusic();
        } else {
            if (mMusicPlayer == null) {
                mMusicPlayer = new MusicPlayer(context);
                mMusicPlayer.setOnPreparedListener((musicPlayer) -> {
                    musicPlayer.start();
                    playState(true);
                });
                mMusicPlayer.setOnCompletionListener((musicPlayer) -> {
                    pauseMusic();
                });
                mMusicPlayer.setProgressListener((musicPlayer, progress) -> {
                    progress(progress);
                });
                mMusicPlayer.setDataSource(key);
                mMusicPlayer.build();
            } else if (isSelected(id, key)) {
                mMusicPlayer.start();
                playState(true);
            } else {
                mMusicPlayer.stop();
                mMusicPlayer.reset();
                mMusicPlayer.setDataSource(key);
                mMusicPlayer.build();
            }
            // Recorded on every path except pause, so isSelected matches this track from now on.
            mMusicPath = key;
            mMusicKey = id;
        }
    }

    public void pauseMusic() {
        if (mMusicPlayer != null) {
            mMusicPlayer.pause();
            playState(false);
        }
    }

    public void stopMusic() {
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
        // Only the path is cleared; that alone makes isSelected false.
        mMusicPath = null;
    }

    public void release() {
        stopMusic();
        mListenerList.clear();
    }

    public void registerListener(String key, OnMusicPlayListener listener) {
        mListenerList.put(key, listener);
    }

    public void unRegisterListener(String key) {
        mListenerList.remove(key);
    }

    private void progress(float progress) {
        if (mMusicPlayer == null) {
            return;
        }
        // Progress is divided by the duration, e.g. 30000 over 120000 gives 0.25.
        final float schedule = progress / mMusicPlayer.getDuration();

        // Map.forEach needs API 24; older devices iterate the entry set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mListenerList.forEach((k, onMusicPlayListener) -> onMusicPlayListener.onProgress(mMusicKey, mMusicPath, schedule));
        } else {
            for (Map.Entry<String, OnMusicPlayListener> entry : mListenerList.entrySet()) {
                entry.getValue().onProgress(mMusicKey, mMusicPath, schedule);
            }
        }
    }

    private void playState(boolean play) {
        // Nothing is reported once the player has been released.
        if (mMusicPlayer == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mListenerList.forEach((k, onMusicPlayListener) -> onMusicPlayListener.onPlayState(play));
        } else {
            for (Map.Entry<String, OnMusicPlayListener> entry : mListenerList.entrySet()) {
                entry.getValue().onPlayState(play);
            }
        }
    }
}
