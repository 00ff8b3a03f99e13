/*
 * Keeps one music player per added Music object and drives its playback from the preview
 * timestamp. Each frame, update receives the timestamp chosen by
 * RecorderPreviewUtil.setPreviewFrames. It starts, pauses or seeks each prepared player depending
 * on whether the position, measured from that player's start pts, falls inside the player's
 * timeline window. Pause, resume, reset and speed calls arrive through the preview util's
 * resource-wide methods and share mPausing and mLastPts with update. All mutating methods
 * synchronize on this instance.
 */
package com.alvaza.recorder;

import com.alvaza.Music;
import com.alvaza.recorder.modal.ResourceOpsOnRecord;
import com.alvaza.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class RecorderMusicUtil implements ResourceOpsOnRecord
{
    private static final String TAG = "RecorderCore(Music)";

    private RecorderPreviewUtil mRecorderPreviewUtil;

    /**
     * Players are matched to Music objects by reference identity, not equals, so each Music
     * instance has at most one player.
     */
    private final List<RecorderMusicPlayer> mMusicPlayers = new ArrayList<>();

    /**
     * Timestamp of the last update that was not skipped for pausing; it is zeroed on reset and on
     * resume with savePausePTS.
     */
    private long mLastPts;

    /**
     * While true, update returns at once, so players keep whatever play or pause state setPausing
     * left them in.
     */
    private boolean mPausing;

    public void setRecorderPreviewUtil(RecorderPreviewUtil recorderPreviewUtil) {
        mRecorderPreviewUtil = recorderPreviewUtil;
    }

    /**
     * A Music instance that is already present returns true without creating a second player.
     */
    public synchronized boolean addMusic(Music musicInfo) {
        //检查noexit
        for (RecorderMusicPlayer info : mMusicPlayers)
            if (info.getMusicInfo() == musicInfo)
                return true;

        RecorderMusicPlayer mp = new RecorderMusicPlayer();
        // If setMusicInfo throws, the new player is released and never added, so the list holds
        // only players whose music info was set.
        try {
            mp.setMusicInfo(musicInfo);
            mMusicPlayers.add(mp);
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            return false;
        }

        return true;
    }

    /**
     * Stops and frees the first player bound to this exact instance. The break makes removing by
     * index while looping harmless.
     */
    public synchronized boolean removeMusic(Music music) {
        boolean find = false;
        for (int i = 0; i < mMusicPlayers.size(); i++) {
            RecorderMusicPlayer mp = mMusicPlayers.get(i);
            if (mp.getMusicInfo() == music) {
                //release
                mp.reset();
                mp.release();
                mMusicPlayers.remove(i);

                find = true;
                break;
            }
        }

        return find;
    }

    public synchronized boolean clearMusic() {
        // Returns false on an empty list so callers can tell whether anything was cleared.
        if (!(mMusicPlayers.size() > 0))
            return false;

        for (RecorderMusicPlayer info : mMusicPlayers) {
            info.reset();
            info.release();
        }
        mMusicPlayers.clear();
        return true;
    }

    synchronized void applyMixAudio(Recorder recorder)
    {
        for (RecorderMusicPlayer info : mMusicPlayers) {
            // When mixing is disabled, each player is bound to null instead of the recorder.
            info.bindRecorder(RecorderManager.get().isEnableMixAudio() ? recorder : null);
        }
    }

    public synchronized void update(long pts)
    {
        if (mPausing)
            return;

        mLastPts = pts;
        for (RecorderMusicPlayer mp : mMusicPlayers) {

            if (!mp.isPrepared())
                continue;

            // On the first prepared update after a reset, the player is only armed. When not
            // recording, its start pts is set to this frame so playback is measured from now.
            // Nothing starts until the next update.
            if (!mp.isApply) {
                mp.isApply = true;
                mp.setCheckPts(true);
                if (!RecorderManager.get().isRecording()) {
                    mp.startPts = pts;
                }
                continue;
            }

            // The position relative to the start wraps modulo the duration, so music loops inside
            // its window. For example, startPts 2000, pts 7500, timelineStart 1000 and duration
            // 3000 give posPts 5500 and pts_seek (5500-1000)%3000 = 1500.
            int posPts = (int)(mLastPts - mp.startPts);
            if (posPts >= mp.getTimelineStart() && posPts <= mp.getTimelineEnd()) {
                int pts_seek = (posPts - mp.getTimelineStart()) % mp.getDuration();

                // A seek happens at most once per arming, and only when the player has drifted
                // more than 1000 from the expected position. Clearing checkPts stops every later
                // frame from re-seeking.
                if (mp.isCheckPts() && Math.abs(mp.getCurrentPosition() - pts_seek) > 1000) {
                    Log.d(TAG, "Player seek, current:" + mp.getCurrentPosition() + ", update pts:" + pts_seek);
                    mp.seekTo(pts_seek);
                    mp.setCheckPts(false);
                }
                if (!mp.isPlaying())
                    mp.start();
            } else {
                // Outside the timeline window the player is paused, not stopped, so it can resume
                // when the window is reached again.
                if (mp.isPlaying())
                    mp.pause();
            }
        }
    }

    @Override
    public synchronized void resetAll()
    {
        mLastPts = 0;
        mPausing = false;
        for (RecorderMusicPlayer info : mMusicPlayers) {
            info.isApply = false;
        }
    }

    @Override
    public synchronized void setPausing(boolean pausing, boolean savePausePTS)
    {
        mPausing = pausing;

        // Pausing only pauses players that are playing; update then ignores frames until pausing
        // is cleared.
        if (pausing) {
            for (RecorderMusicPlayer info : mMusicPlayers)
                if (info.isPlaying())
                    info.pause();
        } else if (savePausePTS) {
            // Resuming with savePausePTS disarms every player and zeroes its start. The immediate
            // update re-arms them at the manager's record time, and actual playback resumes on the
            // following frame.
            for (RecorderMusicPlayer info : mMusicPlayers) {
                info.isApply=false;
                info.startPts = 0;
                mLastPts = 0;
            }
            update(RecorderManager.get().getRecordTime());
        }else{
            // Resuming without savePausePTS restarts every idle player directly, without checking
            // its timeline window.
            for (RecorderMusicPlayer info : mMusicPlayers) {
                if (!info.isPlaying())
                    info.start();
            }
        }
    }

    @Override
    public synchronized void setSpeed(double speed) {
        for (RecorderMusicPlayer info : mMusicPlayers) {
            // Players get the reciprocal of the recording speed. For example, recording at 2.0
            // plays music at 0.5.
            info.setSpeed(1 / speed);
        }
    }
}
