/*
 * Finds beat times in an audio file and converts music into a stereo audio file, reporting both
 * through a CadenceTimeCallback. Beat detection runs on a thread pool: onBackground fills a list
 * of times in seconds from the native beats reader, from the audio object's cadence analysis, or
 * from the first with the second as fallback. onEnd then reports the list or the error message.
 * The runnable's timeList and errorMsg fields carry the result from onBackground to onEnd.
 * Conversion exports the music alone through a VirtualVideo and releases it when the export ends.
 * Inputs that fail the early checks return without any callback.
 */
package com.alvaza.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.internal.PitchUtils;
import com.alvaza.utils.internal.beats;

import java.util.ArrayList;
import java.util.List;

public class BeatsHelper {
    /**
     * Any mode other than MODE_ESSENTIA or MODE_AUDIO takes the default path, trying the native
     * reader first and the cadence analysis second.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ESSENTIA = 1;
    public static final int MODE_AUDIO = 2;

    private final CadenceTimeCallback mCallback;

    public BeatsHelper(CadenceTimeCallback callback) {
        this.mCallback = callback;
    }

    /*按默认mode获取鼓点*/
    public void getCadenceTime(final Context context, final String path, float th) {
        getCadenceTime(context, path, th, MODE_DEFAULT);
    }

    /*鼓点获取*/
    public void getCadenceTime(final Context context, final String path, final float th, final int mode) {
        if (mCallback == null) return;
        // A missing file returns silently, before any work is queued.
        if (!FileUtils.isExist(path)) return;
        if (context == null) return;

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<Float> timeList = new ArrayList<>();
            String errorMsg = null;

            @Override
            public void onBackground() {
                if (mode == MODE_ESSENTIA) {
                    readEssentiaBeats();
                } else if (mode == MODE_AUDIO) {
                    readAudioCadence();
                } else {
                    // If readAudioCadence also fails without setting a message, errorMsg keeps the first
                    // attempt's text.
                    if (!readEssentiaBeats()) {
                        readAudioCadence();
                    }
                }
            }

            private boolean readEssentiaBeats() {
                try {
                    beats mbeats = new beats();
                    int count = mbeats.GetBeatsCount(path);
                    if (count > 0) {
                        float[] beatsOut = new float[count];
                        // The array is sized from GetBeatsCount and filled in place.
                        mbeats.GetBeatsTime(beatsOut, count);
                        for (float out : beatsOut) {
                            timeList.add(out);
                        }
                        return true;
                    } else {
                        errorMsg = "time is null";
                        return false;
                    }
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                    return false;
                }
            }

            private void readAudioCadence() {
                AudioObject audioObject;
                try {
                    Music music = VirtualVideo.createMusic(path);
                    audioObject = PitchUtils.musicToAudioObject(music);
                } catch (InvalidArgumentException e) {
                    errorMsg = e.getMessage();
                    return;
                }
                // A null audio object adds no times and sets no message, so onEnd reports an error
                // carrying whatever errorMsg already held.
                if (audioObject != null) {
                    // The threshold is clamped into 0.001..0.999: 1.5 becomes 0.999 and -2 becomes
                    // 0.001.
                    int[] times = audioObject.getCadenceTime(Math.min(0.999f, Math.max(0.001f, th)));
                    if (times == null) {
                        errorMsg = "time is null";
                    } else {
                        for (int p : times) {
                            // Each cadence position is divided by speed and truncated to int, then
                            // the timeline start is added. For example, p 3000 at speed 2.0 gives
                            // 1500, and a timelineFrom of 500 makes 2000 ms, stored as 2.0 s.
                            int pos = (int) (p / audioObject.getSpeed());
                            float point = (pos + audioObject.getTimelineFrom());//由毫秒数换成秒
                            timeList.add(point / 1000f);
                        }
                        // Clears a message left by a failed native attempt in default mode, so
                        // onEnd treats this result as success.
                        errorMsg = null;
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Any message, or an empty list, counts as failure. An empty cadence array leaves
                // errorMsg null and still lands here, with a null message.
                if (!TextUtils.isEmpty(errorMsg) || timeList.size() <= 0) {
                    mCallback.onError(errorMsg);
                } else {
                    mCallback.onGetCadenceTime(path, timeList);
                }
            }
        });
    }

    /*进行音频格式转码*/
    public void convertAudio(Context context, Music music, String musicPath) {
        if (mCallback == null) return;
        if (music == null) return;
        if (context == null) return;
        if (TextUtils.isEmpty(musicPath)) return;

        final VirtualVideo virtualVideo = new VirtualVideo();
        try {
            virtualVideo.addMusic(music);
        } catch (InvalidArgumentException e) {
            // The instance is released on this early failure as well as at export end. Here
            // onError comes before onMusicPath(null), while a failed export reports them in the
            // opposite order.
            virtualVideo.release();
            mCallback.onError(e.getMessage());
            mCallback.onMusicPath(null);
            return;
        }

        VideoConfig config = new VideoConfig();
        // Two channels, 44100 Hz sampling, 128000 bits per second.
        config.setAudioEncodingParameters(2, 44100, 128 * 1000);//立体声
        virtualVideo.export(context, musicPath, config, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int current, int max) {
                // Always returns true: progress is not forwarded and there is no cancel path.
                return true;
            }

            @Override
            public void onExportEnd(int what, int extra, String path) {
                virtualVideo.release();
                if (what >= VirtualVideo.RESULT_SUCCESS) {
                    // Reports the musicPath given by the caller, not the path argument of this
                    // callback.
                    mCallback.onMusicPath(musicPath);
                } else {
                    mCallback.onMusicPath(null);
                    mCallback.onError("" + what + ">>>" + extra);
                }
            }
        });


    }

    public interface CadenceTimeCallback {
        void onGetCadenceTime(String from, List<Float> times);

        void onError(String errorMsg);

        void onMusicPath(String path);
    }


}
