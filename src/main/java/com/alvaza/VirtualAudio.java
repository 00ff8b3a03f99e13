package com.alvaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.utils.Log;
import com.alvaza.utils.internal.AppHandler;
import com.alvaza.utils.internal.PitchUtils;
import com.alvaza.utils.internal.AlvaZaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * VirtualAudio provides multi-audio input and output.
 *
 */
public final class VirtualAudio implements PlayerControl {

    /**
     * Interval in milliseconds between position reports, about 60 per second.
     */
    private static final long GET_POS_DELAY_TIME = 16;

    private static final String TAG = "VirtualAudio";

    private EnhanceVideoEditor mExportEditor;
    /**
     * Bound to the main looper, so position reports reach the listener on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each added Music appears once. Its AudioObject is in exactly one of the two lists below.
     */
    private List<Music> mAddedMusicList;
    private List<AudioObject> mAddedOriginalAudioList;
    private List<AudioObject> mAudioObjectList;

    private boolean mAutoRepeat;

    private EnhanceVideoEditor mPlaybackEditor;
    private PlayerControl.PlayerListener mListener;
    private PlayerControl.OnSeekCompleteListener mOnSeekListener;
    private PlayerControl.OnInfoListener mInfoListener;

    private AudioEffectConfig mAudioEffectConfig;

    /**
     * Initializes AlvaZa from the given context if it has not been initialized yet.
     */
    public VirtualAudio(Context context) {
        // A failed initialization is only logged. The object is still built, and export() checks
        // again later.
        if(!CoreHelper.isInitialized()){
            try {
                AppHandler.initializeAfterCrash(context);
            } catch (InitializeException e) {
                e.printStackTrace();
                Log.e(TAG, "VirtualAudio : AlvaZa  not be initialized....");
            }
        }
        mAddedMusicList = new ArrayList<>();
        mAddedOriginalAudioList = new ArrayList<AudioObject>();
        mAudioObjectList = new ArrayList<>();

        mAudioEffectConfig = new AudioEffectConfig();
    }
    /**
     * Unlike reset(), this also drops all three listeners.
     */
    public void cleanUp(){
        reset();
        mListener = null;
        mInfoListener = null;
        mOnSeekListener = null;
       
    }

    /**
     * Reset VirtualAudio. Clear all the data added with this object and this object can be continue to work.
     * <p>
     */
    @Override
    public synchronized void reset() {
        // Recycles every AudioObject and unbinds each Music so that no Music keeps a recycled
        // object. Listeners and the auto-repeat flag are kept, so the object can be filled and
        // built again.
        mAudioEffectConfig.reset();
        for (AudioObject tmpAudioObject : mAddedOriginalAudioList) {
            tmpAudioObject.recycle();
        }
        mAddedOriginalAudioList.clear();
        for (AudioObject tmpAudioObject : mAudioObjectList) {
            tmpAudioObject.recycle();
        }
        mAudioObjectList.clear();
        for (Music music : mAddedMusicList) {
            music.bindAudioObject(null);
        }
        mAddedMusicList.clear();

        if (mExportEditor != null) {
            mExportEditor.release();
            mExportEditor = null;
        }

        if (mPlaybackEditor != null) {
            // The progress callback is removed before the editor is released.
            mHandler.removeCallbacks(mPlayProgressRunnable);
            mPlaybackEditor.release();
            mPlaybackEditor = null;
        }
    }

    /**
     *
     * @param musicPath Music file path
     */
    public Music createMusic(final String musicPath) {
        // Only creates the Music. It plays or exports only after it is passed to addMusic.
        return new Music(musicPath);
    }

    /**
     * Same{@link #addMusic(String, float, float, int)}
     * @param musicPath  audio file path
     * @return audio object added
     * @throws InvalidArgumentException
     */
    public Music addMusic(final String musicPath) throws InvalidArgumentException {
        return addMusic(musicPath, 0.0f, 0.0f, 100);
    }

    /**
     *
     * Same{@link #addMusic(String, float, float, int)}
     * @param musicPath  audio file path
     * @param isOriginalSound Whether is the original sound
     * @return audio object added
     * @throws InvalidArgumentException
     */
    public Music addMusic(final String musicPath, boolean isOriginalSound) throws InvalidArgumentException {
        return addMusic(musicPath, 0.0f, 0.0f, 100, 1.0f, isOriginalSound);
    }

    /**
     *
     * <p>
     *
     * Same{@link #addMusic(String, float, float, int, float, boolean) }
     * @param musicPath  audio file path
     * @param musicIn In the inner audio timeline
     * @param musicOut Out point in the inner timeline of the audio
     * @param weightRatio  weight sound weight ratio
     * @return audio object added
     * @throws InvalidArgumentException
     */
    public Music addMusic(final String musicPath, final float musicIn, final float musicOut, final int weightRatio) throws InvalidArgumentException {
        return addMusic(musicPath, musicIn, musicOut, weightRatio, MusicFilterType.MUSIC_FILTER_NORMAL);
    }

    public Music addMusic(final String musicPath, final float musicIn, final float musicOut, final int weightRatio, MusicFilterType filterType) throws InvalidArgumentException {
        return addMusic(musicPath, musicIn, musicOut, 0.0f,
                0.0f, weightRatio, 1, filterType, 0.0f,false);
    }

    public Music addMusic(final String musicPath, final float musicIn, final float musicOut, final int weightRatio, MusicFilterType filterType, float pitch) throws InvalidArgumentException {
        return addMusic(musicPath, musicIn, musicOut, 0.0f,
                0.0f, weightRatio, 1, filterType, pitch,false);
    }

    /**
     * Appended within the timeline of the video
     * <p>
     * See {@link #addMusic(String, float, float, float, float, int, float, boolean)}
     *
     * @param musicPath  audio file path
     * @param timelineIn Start point in the video timeline
     * @param timelineOut End point within the timeline with the video
     * @param weightRatio  weight sound weight ratio
     * @param originalSound is original sound
     * @return audio object added
     * @throws InvalidArgumentException
     */
    public Music addMusic(final String musicPath, final float timelineIn, final float timelineOut, final int weightRatio, final float speed, boolean originalSound) throws InvalidArgumentException {
        // In this overload the two floats after the path are the timeline range, not the in and
        // out points inside the file as in the four-argument overload above, and both file points
        // are passed as 0.
        return addMusic(musicPath, timelineIn, timelineOut, weightRatio, speed, MusicFilterType.MUSIC_FILTER_NORMAL, originalSound);
    }

    public Music addMusic(final String musicPath, final float timelineIn, final float timelineOut, final int weightRatio, final float speed, MusicFilterType filterType, boolean originalSound) throws InvalidArgumentException {
        return addMusic(musicPath, 0.0f, 0.0f, timelineIn, timelineOut, weightRatio, speed, filterType, 0.0f,originalSound);
    }

    /**
     *
     * The final cutting time for audio files：（ musicOut - musicIn）/ speed
     * .<p>
     *
     * @param musicPath  audio file path
     * @param musicIn In the inner audio timeline
     * @param musicOut Out point in the inner timeline of the audio
     * @param timelineIn Start point in the video timeline
     * @param timelineOut End point within the timeline with the video
     * @param weightRatio  weight sound weight ratio
     * @param speed  audio playback
     * @param originalSound is original sound
     * @return audio object added
     * @throws InvalidArgumentException
     */
    public Music addMusic(final String musicPath, float musicIn, float musicOut, float timelineIn, float timelineOut, int weightRatio, float speed, boolean originalSound) throws InvalidArgumentException {
        return addMusic(musicPath, musicIn, musicOut, timelineIn, timelineOut, weightRatio, speed, MusicFilterType.MUSIC_FILTER_NORMAL, 0.0f,originalSound);
    }

    /**
     *Acoustic parameters  {@link MusicFilterType}
     * @param musicPath audio file path
     * @param musicIn In the inner audio timeline
     * @param musicOut Out point in the inner timeline of the audio
     * @param timelineIn Start point in the video timeline
     * @param timelineOut End point within the timeline with the video
     * @param weightRatio  weight sound weight ratio
     * @param speed audio playback speed factor
     * @param filterType audio filter type
     * @param pitch Pitch factor
     * @param originalSound is original sound
     * @return audio object added
     * @throws InvalidArgumentException
     */
    private Music addMusic(final String musicPath, float musicIn, float musicOut, float timelineIn, float timelineOut, int weightRatio, float speed, MusicFilterType filterType, float pitch , boolean originalSound) throws InvalidArgumentException {
        // Every setting is applied before the add, because performAddMusic converts the Music at
        // that point.
        Music music = VirtualVideo.createMusic(musicPath);

        music.setTimeRange(musicIn, musicOut);
        music.setTimelineRange(timelineIn, timelineOut);
        music.setMixFactor(weightRatio);
        music.setSpeed(speed);
        music.setMusicFilter(filterType,pitch);
        addMusic(music, originalSound);
        return music;
    }

    public VirtualAudio addMusic(Music music) throws InvalidArgumentException {
        return addMusic(music,false);
    }

    /**
     * Add an audio information, add it between timeline events. All temporal information for the path to the audio object you must guarantee correctness.
     * After adding, you can set more different content to refine to Music setting.
     * @param music audio MUSIC
     * @throws InvalidArgumentException
     */
    public VirtualAudio addMusic(Music music,boolean originalSound)throws InvalidArgumentException {
       performAddMusic(music, originalSound, mAddedOriginalAudioList, mAudioObjectList, mAddedMusicList, TAG);
       return this;
    }
     /**
      * Shared by callers that own their own lists. A null Music throws. A Music already in the
      * list (by equals) is logged and skipped. A Music whose conversion gives no AudioObject is
      * logged and left unbound, with no exception. Otherwise its AudioObject goes into exactly one
      * of the two audio lists, chosen by originalSound.
      */
     static void performAddMusic(Music music,boolean originalSound,List<AudioObject> mAddedOriginalAudioList, List<AudioObject> mAudioObjectList, List<Music> mAddedMusicList,String logTAG)
             throws InvalidArgumentException {
        if (music == null) {
            throw new InvalidArgumentException("Invalid Music object.");
        }
        if (mAddedMusicList.contains(music)) {
            Log.w(logTAG, "Duplicate add music,path:" + music.getMusicPath());
            return;
        }
        // The AudioObject is built from the Music's settings at this moment, which is why the
        // private addMusic applies every setting before calling this.
        AudioObject audioObject = PitchUtils.musicToAudioObject(music);
        if (audioObject != null) {
            music.bindAudioObject(audioObject);
            if (originalSound) {
                mAddedOriginalAudioList.add(audioObject);
            } else {
                mAudioObjectList.add(audioObject);
            }
            mAddedMusicList.add(music);
        } else {
            Log.e(logTAG, "addMusic invalid timeline: " + music.getTimelineStart() + "," + music.getTimelineEnd());
        }
    }

    /**
     * Adjust the sound change type and the pitch factor
     * @param musicPath  audio file path
     * @param filterType music sound change type
     * @return current audio object
     */
    public VirtualAudio setMusicFilter(String musicPath,MusicFilterType filterType){
            return setMusicFilter(musicPath,filterType,0.0f);
    }

    /**
     *  Used to adjust the frequency factor,To avoid the strange effects of sound changes, you need to enter the parameters.
     *  The plural act on the last call to this method of effect
     *  {@link #setMusicFilter(MusicFilterType, float)}must consistent with the plural acting on value
     * @param musicPath  audio file path
     * @param filterType music sound change type
     * @param pitchFactor sound scale factor
     * @return current audio object
     */
    public VirtualAudio setMusicFilter(String musicPath,MusicFilterType filterType,float pitchFactor){
        return setMusicFilter(musicPath,filterType,pitchFactor,null,null);
    }

    /**
     *  Used to adjust the frequency factor,To avoid the strange effects of sound changes, you need to enter the parameters.
     *  The plural act on the last call to this method of effect
     *  {@link #setMusicFilter(MusicFilterType, float)}must consistent with the plural acting on value
     * @param musicPath  audio file path
     * @param filterType music sound change type
     * @param pitchFactor sound scale factor
     * @param options
     * @param reverbOptions
     * @return current audio object
     */
    public VirtualAudio setMusicFilter(String musicPath, MusicFilterType filterType, float pitchFactor, MusicFilterType.MusicReverbOption[] options, MusicFilterType.MusicReverbOption[] reverbOptions){
        return  setMusicFilter(musicPath,filterType,pitchFactor,options,reverbOptions,0.0f,null);
    }
    /**
     * Changes only tracks whose path equals musicPath exactly, and changes every such track. An
     * empty path does nothing. A null filter means normal.
     */
    public VirtualAudio setMusicFilter(String musicPath, MusicFilterType filterType, float pitchFactor, MusicFilterType.MusicReverbOption[] options, MusicFilterType.MusicReverbOption[] reverbOptions,float apulsatorDB,String soundEffectsFilePath){
        if (TextUtils.isEmpty(musicPath)){
            return this;
        }
        if(filterType == null){
            filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        boolean isCustom = false;
        // A custom filter with a NaN pitch is treated like any other type, so the pitch, options
        // and reverb arguments are not used for the AudioObjects.
        if(filterType == MusicFilterType.MUSIC_FILTER_CUSTOM && !Float.isNaN(pitchFactor)){
            isCustom = true;
        }
        for (int i = 0; i < mAudioObjectList.size(); i++) {
            AudioObject tmp = mAudioObjectList.get(i);
            if (musicPath.equals(tmp.getMediaFilePath())) {
                AudioObject.AudioFilterParameter audioFilterParameter = isCustom ? PitchUtils.getAudioPitch(pitchFactor,options,reverbOptions,apulsatorDB) : PitchUtils.getAudioPitch(apulsatorDB,soundEffectsFilePath);
                tmp.setAudioFilterType(filterType.ordinal(),audioFilterParameter);
            }
        }
        for (int i = 0; i < mAddedOriginalAudioList.size(); i++) {
            AudioObject tmp = mAddedOriginalAudioList.get(i);
            if (musicPath.equals(tmp.getMediaFilePath())) {
                AudioObject.AudioFilterParameter audioFilterParameter = isCustom ? PitchUtils.getAudioPitch(pitchFactor,options,reverbOptions,apulsatorDB) : PitchUtils.getAudioPitch(apulsatorDB,soundEffectsFilePath);
                tmp.setAudioFilterType(filterType.ordinal(),audioFilterParameter);
            }
        }
        for (int i = 0; i < mAddedMusicList.size(); i++) {
            Music tmp = mAddedMusicList.get(i);
            if (musicPath.equals(tmp.getMusicPath())) {
                // The Music only gets the filter type and the unclamped pitch, not the options,
                // reverb or pulsator values given to its AudioObject.
                tmp.setMusicFilter(filterType,pitchFactor);
            }
        }
        return this;
    }

    /**
     *  Used to adjust changing sound ,To avoid the strange effects of sound changes, you need to enter the parameters.
     *  The plural act on the last call to this method of effect
     *  {@link #setMusicFilter(MusicFilterType, float)}must consistent with the plural acting on value
     * @param filterType music sound change type
     * @return current audio object
     */
    public VirtualAudio setMusicFilter(MusicFilterType filterType){
            return setMusicFilter(filterType,0.0f);
    }
    /**
     *  Used to adjust the frequency factor,To avoid the strange effects of sound changes, you need to enter the parameters.
     *  The plural act on the last call to this method of effect
     *  {@link #setMusicFilter(MusicFilterType, float)}must consistent with the plural acting on value
     * @param filterType music sound change type
     * @param pitchFactor sound scale factor 0~1
     * @return current audio object
     */
    public VirtualAudio setMusicFilter(MusicFilterType filterType,float pitchFactor){
        return  setMusicFilter(filterType,pitchFactor,null,null);
    }
    /**
     *  Used to adjust the frequency factor,To avoid the strange effects of sound changes, you need to enter the parameters.
     *  The plural act on the last call to this method of effect
     *  {@link #setMusicFilter(MusicFilterType, float)}must consistent with the plural acting on value
     * @param filterType music sound change type
     * @param pitchFactor sound scale factor 0~1
     * @param options pitch array
     * @param reverbOptions reverberation effect array
     * @return current audio object
     */
    public VirtualAudio setMusicFilter(MusicFilterType filterType,float pitchFactor
            ,MusicFilterType.MusicReverbOption[] options,MusicFilterType.MusicReverbOption[] reverbOptions){
        return setMusicFilter(filterType,pitchFactor,options,reverbOptions,null,null);
    }
    /**
     *  Used to adjust the frequency factor,To avoid the strange effects of sound changes, you need to enter the parameters.
     *  The plural act on the last call to this method of effect
     *  {@link #setMusicFilter(MusicFilterType, float)}must consistent with the plural acting on value
     * @param filterType music sound change type
     * @param pitchFactor sound scale factor, clamped to 0~1
     * @param options pitch array
     * @param reverbOptions reverberation effect array
     * @param aupulsatorParam Acoustic parameters
     * @param echoParam echo parameters
     * @return current audio object
     */
    public VirtualAudio setMusicFilter(MusicFilterType filterType,float pitchFactor
            ,MusicFilterType.MusicReverbOption[] options,MusicFilterType.MusicReverbOption[] reverbOptions,int[] aupulsatorParam,float[] echoParam){
        // Applies to every added track and is kept in mAudioEffectConfig until reset(). For custom
        // filters the pitch is clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0. For any other
        // type the pitch settings from an earlier custom call stay in the config unchanged.
        if(filterType == null){
            filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        boolean isCustom = (filterType == MusicFilterType.MUSIC_FILTER_CUSTOM);
        // The type is stored for every call, but the pitch only for custom filters.
        mAudioEffectConfig.setMusicFilterType(filterType);
        if(isCustom){
            pitchFactor = Math.min(1,Math.max(0,pitchFactor));
            mAudioEffectConfig.setPitch(pitchFactor,options,reverbOptions,aupulsatorParam,echoParam);
        }
        for (int i = 0; i < mAddedOriginalAudioList.size(); i++) {
            AudioObject tmp = mAddedOriginalAudioList.get(i);
            tmp.setAudioFilterType(filterType.ordinal(),PitchUtils.getAudioPitch(mAudioEffectConfig));
        }

        for (int i = 0; i < mAudioObjectList.size(); i++) {
            AudioObject tmp = mAudioObjectList.get(i);
            tmp.setAudioFilterType(filterType.ordinal(), PitchUtils.getAudioPitch(mAudioEffectConfig));
        }

        for (int i = 0; i < mAddedMusicList.size(); i++) {
            Music tmp = mAddedMusicList.get(i);
            // The Music gets the values read back from the config, so it matches what the
            // AudioObjects received, including the clamped pitch.
            tmp.setMusicFilter(filterType, mAudioEffectConfig.getAudioPitch(),mAudioEffectConfig.getEchoParam(),mAudioEffectConfig.getReverbParam());
            tmp.setApulsatorDB(mAudioEffectConfig.getApulsatorDB());
        }
        return this;
    }
    /**
     * Sets the proportion of the response on video
     * {@link Music} and{@link #addMusic(Music)}
     * @param weightRatio  weight ratio
     */
    public void setOriginalMixFactor(int weightRatio) {
        // Covers original-sound AudioObjects and Musics whose original flag is set.
        // setMusicMixFactor covers the rest.
        for (int i = 0; i < mAddedOriginalAudioList.size(); i++) {
            AudioObject tmp = mAddedOriginalAudioList.get(i);
            tmp.setMixFactor(weightRatio);
        }
        for (int i = 0; i < mAddedMusicList.size(); i++) {
            Music tmp = mAddedMusicList.get(i);
            if (tmp.original) {
                tmp.setMixFactor(weightRatio);
            }
        }
    }

    /**
     * setOriginalMixFactor{@link #setMusicMixFactor(int)}
     * @param musicPath  audio file path
     * @param weightRatio  weight ratio
     */
    public void setOriginalMixFactor(String musicPath, int weightRatio) {
        if (TextUtils.isEmpty(musicPath)){
            return;
        }
        for (int i = 0; i < mAddedOriginalAudioList.size(); i++) {
            AudioObject tmp = mAddedOriginalAudioList.get(i);
            if (musicPath.equals(tmp.getMediaFilePath())) {
                tmp.setMixFactor(weightRatio);
            }
        }
        for (int i = 0; i < mAddedMusicList.size(); i++) {
            Music tmp = mAddedMusicList.get(i);
            if (tmp.original && musicPath.equals(tmp.getMusicPath())) {
                tmp.setMixFactor(weightRatio);
            }
        }
    }

    /**
     * Sets the ratio of the weight accounted for the audio file added
     * {@link #addMusic(Music)} and {@link #addMusic(String, boolean)}
     * @param weightRatio  weight ratio
     */
    public void setMusicMixFactor(int weightRatio) {
        for (int i = 0; i < mAudioObjectList.size(); i++) {
            AudioObject tmp = mAudioObjectList.get(i);
            tmp.setMixFactor(weightRatio);
        }
        for (int i = 0; i < mAddedMusicList.size(); i++) {
            Music tmp = mAddedMusicList.get(i);
            if (!tmp.original) {
                tmp.setMixFactor(weightRatio);
            }
        }
    }

    @Override
    public float getDuration() {
        if (mPlaybackEditor != null) {
            // Milliseconds to seconds. Returns -1 before build().
            return mPlaybackEditor.getDuration()/1000f;
        }
        return -1;
    }

    @Override
    public float getCurrentPosition() {
        if (mPlaybackEditor != null) {
            return mPlaybackEditor.getCurrentPostion() / 1000f;
        }
        return -1;
    }

    @Override
    public boolean isPlaying() {
        if (mPlaybackEditor != null) {
            return mPlaybackEditor.isPlaying();
        }
        return false;
    }

    /**
     * Once built, the flag also goes straight to the playback editor; a later build() applies it
     * too.
     */
    public void setAutoRepeat(boolean isRepeat) {
        mAutoRepeat = isRepeat;
        if (mPlaybackEditor != null) {
            mPlaybackEditor.setAutoRepeat(isRepeat);
        }
    }

    @Override
    public void setOnPlaybackListener(PlayerControl.PlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(PlayerControl.OnSeekCompleteListener listener) {
        mOnSeekListener = listener;
    }

    @Override
    public void setOnInfoListener(PlayerControl.OnInfoListener listener) {
        mInfoListener = listener;
    }

    /**
     * Replaces any previous playback editor. Audio added after this call is not played until
     * build() runs again. The listeners read the fields when events arrive, so setters called
     * after build still take effect. Original-sound sources are added before the others.
     */
    @Override
    public void build() {
        if (mPlaybackEditor != null) {
            mPlaybackEditor.release();
        }
        mPlaybackEditor = new EnhanceVideoEditor();
        mPlaybackEditor.setOnPreparedListener(new EnhanceVideoEditor.OnPreparedListener() {
            @Override
            public void onPrepared(EnhanceVideoEditor editor) {
                if (mListener != null) {
                    mListener.onPlayerPrepared();
                }
            }
        });

        mPlaybackEditor.setOnErrorListener(new EnhanceVideoEditor.OnErrorListener() {
            @Override
            public boolean onError(EnhanceVideoEditor editor, int what, int extra) {
                if (mListener != null) {
                    return mListener.onPlayerError(what, extra);
                }
                return false;
            }
        });

        mPlaybackEditor.setOnCompletionListener(new EnhanceVideoEditor.OnCompletionListener() {
            @Override
            public void onCompletion(EnhanceVideoEditor editor) {
                if (mListener != null) {
                    mListener.onPlayerCompletion();
                }
            }
        });

        mPlaybackEditor.setOnInfoListener(new EnhanceVideoEditor.OnInfoListener() {
            @Override
            public boolean onInfo(EnhanceVideoEditor editor, int what, int extra, Object obj) {
                if (mInfoListener != null) {
                    mInfoListener.onInfo(what, extra, obj);
                }
                // Always returns false, whatever the listener does.
                return false;
            }
        });

        mPlaybackEditor.setOnSeekCompleteListener(new EnhanceVideoEditor.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EnhanceVideoEditor editor, int msec) {
                if (mOnSeekListener != null) {
                    // The editor reports milliseconds, and the listener gets seconds.
                    mOnSeekListener.onSeekComplete(msec / 1000f);
                }
            }
        });

        for (AudioObject tmpAudioObject : mAddedOriginalAudioList) {
            mPlaybackEditor.addDataSource(tmpAudioObject);
        }
        for (AudioObject tmpAudioObject : mAudioObjectList) {
            mPlaybackEditor.addDataSource(tmpAudioObject);
        }
        mPlaybackEditor.setAutoRepeat(mAutoRepeat);
        mPlaybackEditor.prepare();
    }

    @Override
    public void start() {
        if (mPlaybackEditor != null) {
            mPlaybackEditor.start();
            // Starts progress polling on the main thread.
            mHandler.post(mPlayProgressRunnable);
        } else {
            Log.e(TAG, "Please build first.");
        }
    }

    @Override
    public void start(float time) {
        seekTo(time);
        start();
    }

    @Override
    public void pause() {
        if (mPlaybackEditor != null) {
            mPlaybackEditor.pause();
            mHandler.removeCallbacks(mPlayProgressRunnable);
        } else {
            Log.e(TAG, "Please build first.");
        }
    }

    @Override
    public void stop() {
        if (mPlaybackEditor != null) {
            mPlaybackEditor.stop();
            mHandler.removeCallbacks(mPlayProgressRunnable);
        } else {
            Log.e(TAG, "Please build first.");
        }
    }

    @Override
    public void seekTo(float time) {
        if (mPlaybackEditor != null) {
            // Seconds to milliseconds, truncated. For example, 2.5 s becomes 2500 ms.
            mPlaybackEditor.seekTo((int) (time * 1000), 4);
        } else {
            Log.e(TAG, "Please build first.");
        }
    }

    /**
     * Reports the position every 16 ms while playing. It stops reposting when playback ends or no
     * listener is set, and pause(), stop() and reset() remove it.
     */
    private Runnable mPlayProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onGetCurrentPosition(getCurrentPosition());
                if (isPlaying()) {
                    mHandler.postDelayed(this, GET_POS_DELAY_TIME);
                }
            }
        }
    };

    /**
     * Start export audio file
     *
     * @param context           android context
     * @param exportAudioPath    audio file export output path
     * @param audioConfiguration Audio export parameters
     * @param listener          export listener
     */
    public VirtualAudio export(Context context, String exportAudioPath, AudioConfig audioConfiguration, final ExportListener listener) {
        // Without initialization this reports -10 through the listener and returns, with no
        // exception. An empty path throws instead.
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (listener != null) {
                listener.onExportEnd(VirtualVideo.WHAT_EDITOR_NO_INITIALIZED, 0, "AlvaZa not be initialized");
            }
            return VirtualAudio.this;
        }

        if(TextUtils.isEmpty(exportAudioPath)){
            throw new IllegalArgumentException("Export file path is null.");
        }
        File outputFile = new File(exportAudioPath);
        final File parentFile = outputFile.getParentFile();
        // Creates missing parent folders. The result of mkdirs is not checked.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        // Only one export at a time. A second call reports -2 and leaves the running export alone.
        if(mExportEditor != null){
            Log.e(TAG, "Exporting.");
            if (listener != null) {
                listener.onExportEnd(VirtualVideo.WHAT_INVALID_OPERATION, 0, "Exporting");
            }
            return VirtualAudio.this;
        }

        mExportEditor = new EnhanceVideoEditor();
        AlvaZaAuth.checkExport();//导出许可校验
        for (AudioObject tmpAudioObject : mAddedOriginalAudioList) {
            mExportEditor.addDataSource(tmpAudioObject.clone());
        }
        for (AudioObject tmpAudioObject : mAudioObjectList) {
            mExportEditor.addDataSource(tmpAudioObject.clone());
        }
        // Export runs on clones, so it has its own AudioObjects, separate from the ones that
        // playback and reset() use. audioConfiguration is dereferenced here and must not be null.
        final int ret = mExportEditor.export(exportAudioPath, null, null,
                audioConfiguration.getAudioConfiguration(), false, new EnhanceVideoEditor.OnExportListener() {

                    // Once set, later progress callbacks return at once, so cancelExport is asked
                    // for only once per export.
                    private boolean cancelSave;

                    @Override
                    public void onExportStart(EnhanceVideoEditor editor) {
                        if (listener != null){
                            listener.onExportStart();
                        }
                    }

                    @Override
                    public void onExporting(EnhanceVideoEditor editor, int currentTimeStamp, int total) {
                        if (cancelSave)
                            return;
                        // Returning false from onExporting cancels the export.
                        if (listener != null && !listener.onExporting(currentTimeStamp, total)){
                            cancelSave = true;
                            mExportEditor.cancelExport();
                        }
                       if(!AlvaZaAuth.exportEnable()){//后期导出过程中，权限失效
                        cancelSave = true;
                        mExportEditor.cancelExport();
                       }
                    }

                    @Override
                    public void onExportPost(EnhanceVideoEditor editor, int result) {
                        // The editor is released before the listener is told, so mExportEditor is
                        // null again and a new export can be started from inside onExportEnd.
                        releaseExportEditor();
                        if (AlvaZaAuth.exportEnable()) {
                            if (listener != null) {
                                // Codes that checkErrorWhat accepts are passed on as they are. Any
                                // other result is reported as -101 with the raw code in the second
                                // argument.
                                if (AlvaZaUtils.checkErrorWhat(result)) {
                                    listener.onExportEnd(result, 0, null);
                                } else {
                                    listener.onExportEnd(VirtualVideo.WHAT_CODE_CORE_INTERNAL, result, null);
                                }
                            }
                        }else {
                            Log.e(TAG, "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                            if (listener != null) {
                                listener.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                            }
                        }
                    }
                });

        // A failure returned at once uses the same code mapping as onExportPost.
        if (ret < VirtualVideo.RESULT_SUCCESS) {
            releaseExportEditor();
            if (listener != null) {
                if (AlvaZaUtils.checkErrorWhat(ret)) {
                    listener.onExportEnd(ret, 0, null);
                } else {
                    listener.onExportEnd(VirtualVideo.WHAT_CODE_CORE_INTERNAL, ret, null);
                }
            }
        }
        return VirtualAudio.this;
    }

    /**
     * Safe to call twice. The second call finds the field null and does nothing.
     */
    private void releaseExportEditor(){
        if(mExportEditor != null){
            mExportEditor.reset();
            mExportEditor.release();
            mExportEditor = null;
        }
    }

    /**
     * Cancel the currently exported audio file
     */
    public VirtualAudio cancelExport() {
        // Does nothing when no export is running. The end of a cancelled export arrives through
        // onExportPost.
        if (mExportEditor != null) {
            mExportEditor.cancelExport();
        }
        return this;
    }

    /**
     * Get parameters AudioConfiguration
     *
     * @param path The full path to the audio file
     * @param audioConfiguration  {@link AudioConfig}
     * @return The duration of the source file
     */
    public static float getMediaInfo(String path, AudioConfig audioConfiguration) {
        // The finally block fills audioConfiguration even when getMediaInfo throws. In that case
        // it gets whatever the fresh VideoConfig holds.
        VideoConfig videoConfiguration = new VideoConfig();
        try {
            return AlvaZaUtils.getMediaInfo(path, videoConfiguration, true);
        } finally {
            if(audioConfiguration != null){
                audioConfiguration.setAudioEncodingParameters(
                        videoConfiguration.getAudioNumChannels(),
                        videoConfiguration.getAudioSampleRate(),
                        videoConfiguration.getAudioBitrate());
            }
        }
    }

    /**
     * Gets the audio waveform data
     *
     * @param musicPath Audio file full path
     * @param startms   start time
     * @param endms     end time
     * @param number    Data Length
     * @return audio waveform data
     */
    public static AudioWavePointInfo getWavePointInfo(String musicPath, float startms, float endms, int number) {
        // Both times are multiplied by 1000 and truncated, so 1.5 becomes 1500.
        return EnhanceVideoEditor.getAudioWavePoint(musicPath, (int) (startms * 1000), (int) (endms * 1000), number);
    }

    public interface CadenceTimeCallback {
        void onGetCadenceTime(List<Float> list);
    }

    /**
     * Uses a default threshold of 0.5.
     */
    public void getCadenceTime(VirtualAudio.CadenceTimeCallback callback) {
        getCadenceTime(0.5f, callback);
    }

    public void getCadenceTime(final float threshold, final VirtualAudio.CadenceTimeCallback callback) {
        getCadenceTimeImpl(mAddedMusicList, threshold, callback);
    }
    /**
     * Walks the given list on a background thread as passed, without copying it, so the list
     * should not change until onEnd runs. Musics with no bound AudioObject, or with no cadence
     * data, add nothing.
     */
    static void getCadenceTimeImpl(final List<Music> musicList,final float threshold,final VirtualAudio.CadenceTimeCallback callback){
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final List<Float> mCadenceTimeList = new ArrayList<>();

            @Override
            public void onBackground() {
                for (Music music : musicList) {
                    AudioObject audioObject = music.getAudio();
                    if (audioObject != null) {
                        int[] tmpCadenceTimeList = audioObject.getCadenceTime(threshold);
                        if (tmpCadenceTimeList != null) {
                            int tmpStart = audioObject.getTimelineFrom();
                            float speed = audioObject.getSpeed();
                            // Each cadence time is in milliseconds within the file. For example,
                            // timelineFrom 2000, cadence 3000 and speed 2 give 2000 + 1500 = 3500
                            // ms, reported as 3.5 s.
                            for (int cadenceTime : tmpCadenceTimeList) {
                                // Scale by playback speed and shift onto the timeline, in seconds
                                mCadenceTimeList.add((tmpStart + (int) (cadenceTime / speed)) / 1000.0f);
                            }
                        }
                    }

                }
                // Times from all tracks are merged into one list, so sorting puts them in
                // ascending timeline order. Equal times from different tracks are all kept.
                Collections.sort(mCadenceTimeList);
            }

            @Override
            public void onEnd() {
                callback.onGetCadenceTime(mCadenceTimeList);
            }
        });
    }
}
