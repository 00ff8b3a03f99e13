/*
 * Plays a list of media objects plus audio objects on this GL view by building an
 * EnhanceVideoEditor from them once the surface exists, and exposes player-style controls over it.
 * Calls made before the editor is prepared (play, seek, pause) are stored as pending flags, and
 * onEditorPrepared replays them in a fixed order. While playing, a self-reposting runnable reports
 * the position to the PlaybackListener every 40 ms. Audio focus is requested on play and abandoned
 * on release or end. surfaceCreated starts preparation and surfaceDestroyed tears the editor down
 * while keeping the added objects for the next surface.
 */
package com.rd.xpk.editor;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.rd.xpk.editor.utils.NativeLoader;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.view.GL2ViewBase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Extends GL2ViewBase class. Plays back media and audio objects through an EnhanceVideoEditor
 * instance rendered on this view.
 */
public class EnhancePlaybackView extends GL2ViewBase {

    private AudioManager audioManager;
    protected PlaybackListener listener;
    protected int videoWidth;
    protected int videoHeight;
    /**
     * Set by the editor's error listener and cleared by release; when true, onEditorEnded skips
     * the final progress report because the error has already been delivered.
     */
    protected boolean errored;
    private SurfaceRenderer surfaceRenderer;
    private EnhanceVideoEditor editor;
    /**
     * Set only in onEditorPrepared and cleared when the editor is released; most controls treat
     * false as "record the request and prepare instead".
     */
    private boolean prepared;
    /**
     * True from prepareAsyncWithAspect until the prepared or error callback, so prepareEditor does
     * not start a second preparation meanwhile.
     */
    private boolean loading;
    private boolean surfaceReady;
    private boolean pendingStart, pendingPause;
    /**
     * Position in milliseconds to apply once prepared; -1 means none.
     */
    private int pendingSeek = -1;
    private boolean looping;
    private float speed = 0f;
    private int audioSessionId;
    private boolean releasing;
    /**
     * Marks a pause caused by transient focus loss, so only that pause is undone when focus
     * returns.
     */
    private boolean pausedForFocus;
    private EnhanceVideoEditor.InfoListener editorCallback;
    /**
     * Reposts itself before reporting, so it runs every 40 ms until removeCallbacks; it stops
     * rescheduling once the listener is null.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (null != listener) {
                postDelayed(this, 40);
                int currentPosition = getCurrentPosition();
                listener.onPlaybackProgress(EnhancePlaybackView.this,
                        currentPosition);
            }
        }
    };

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Transient loss and permanent loss both pause only if playing. Focus gain resumes
            // through play(false) only playback that a transient loss paused.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (isEditorPlaying()) {
                    pause();
                    // pause() clears pausedForFocus, so the flag must be set after the call.
                    pausedForFocus = true;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (pausedForFocus) {
                    pausedForFocus = false;
                    resume();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (isEditorPlaying())
                    pause();
                // Permanent loss gives focus up and leaves pausedForFocus unset, so no automatic
                // resume follows.
                releaseAudioFocus();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Ducking is handled like a transient loss: playback pauses instead of lowering
                // volume.
                if (isEditorPlaying()) {
                    pause();
                    pausedForFocus = true;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_NONE) {
                if (isEditorPlaying())
                    pause();
            }
        }
    };
    /**
     * Only filled while unprepared (see addMedia); sorted in place and copied into each new
     * editor.
     */
    private EnhanceVideoEditor.MediaObjectList mediaList = new EnhanceVideoEditor.MediaObjectList();
    private ArrayList<AudioObject> audioList = new ArrayList<AudioObject>();

    @SuppressWarnings("deprecation")
    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Class-typed getSystemService overload exists from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager = context.getSystemService(AudioManager.class);
        } else {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Starts playback. If the editor is not prepared yet, prepares it and starts playback once
     * preparation completes.
     */
    private void play(boolean isSeeking) {
        try {
            if (prepared && null != editor) {
                // isSeeking is true only from onEditorPrepared's pending-seek path, which starts
                // the editor briefly without taking focus, keeping the screen on or starting the
                // ticker.
                if (!isSeeking) {
                    audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                    setKeepScreenOn(true);
                    // Removing first keeps a single ticker queued, so repeated play calls do not
                    // multiply progress reports.
                    removeCallbacks(progressTicker);
                    post(progressTicker);

                    setVolumeStream(AudioManager.STREAM_MUSIC);
                }
                if (!isEditorPlaying())
                    editor.start();
            } else {
                // If prepareEditor refuses (no surface, no media, already loading), the flag stays
                // set and is consumed by whichever preparation completes next.
                pendingStart = true;
                prepareEditor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stop playback, and release the editor.
     *
     * @param fromUser True to also drop the playback listener and the editor callback
     */
    private void release(boolean fromUser) {
        synchronized (EnhancePlaybackView.this) {
            // Makes prepareEditor refuse while teardown is in progress.
            releasing = true;
            errored = false;
            if (null != editor) {
                if (editor.isPlaying()) {
                    editor.stop();
                }
                editor.clear2();
                editor.release();
                editor = null;
                removeCallbacks(progressTicker);
                prepared = false;
                loading = false;
            }

            // Only a user-driven release drops the listener and callback; internal releases keep
            // them for the next editor.
            if (fromUser) {
                listener = null;
                editorCallback = null;
            }

            setKeepScreenOn(false);
            releasing = false;
            releaseAudioFocus();
        }
    }

    /**
     * Set volume stream.
     *
     * @param streamType AudioManager.STREAM_MUSIC, or AudioManager.USE_DEFAULT_STREAM_TYPE
     */
    private void setVolumeStream(int streamType) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setVolumeControlStream(streamType);
        }
    }

    /**
     * Creates a new editor from the added media and audio objects and prepares it asynchronously,
     * when the surface is ready and no loading or release is in progress.
     *
     * @return True if preparation of a new editor was started.
     */
    private boolean prepareEditor() {

        if (surfaceReady && mediaList.size() > 0 && !loading && !releasing) {

            if (null != editorCallback) {
                // The callback hears this before the previous editor is released and replaced.
                editorCallback.onInfo(2, null);
            }

            // Discards any previous editor so only one exists; listener and callback survive
            // because fromUser is false.
            release(false);

            editor = new EnhanceVideoEditor(getContext());
            editor.setPrepareListener(
                    new EnhanceVideoEditor.PrepareListener() {
                        @Override
                        public void onPrepared() {
                            onEditorPrepared();
                        }
                    }
            );

            editor.setVideoSizeListener(
                    new EnhanceVideoEditor.VideoSizeListener() {
                        @Override
                        public void onVideoSize(int width, int height) {
                            videoWidth = width;
                            videoHeight = height;

                            if (null != surfaceRenderer) {
                                // For example 1920x1080 gives 1920 / 1080.0 = 1.78, which the
                                // renderer uses to fit the viewport.
                                surfaceRenderer.setAspectRatio(videoWidth / (float) videoHeight);
                            }
                        }
                    }
            );

            editor.setCompletionListener(
                    new EnhanceVideoEditor.CompletionListener() {
                        @Override
                        public void onCompletion() {
                            onEditorEnded();
                        }
                    }
            );

            editor.setErrorListener(
                    new EnhanceVideoEditor.ErrorListener() {
                        @Override
                        public boolean onError(int what, int extra) {
                            loading = false;
                            errored = true;
                            removeCallbacks(progressTicker);
                            if (null != listener) {
                                // The listener's return value becomes the editor's error result;
                                // without a listener false is returned.
                                return listener.onPlaybackError(what, extra);
                            }
                            return false;
                        }
                    }
            );

            editor.setInfoListener(editorCallback);

            EnhanceVideoEditor.MediaObjectList mediaList = EnhancePlaybackView.this.mediaList;
            // Sorts the shared list in place, so later reads see the sorted order too.
            EnhanceVideoEditor.sortMediaObjects(mediaList);
            for (int i = 0; i < mediaList.size(); i++) {
                editor.addMediaObject((MediaObject) mediaList.get(i));
            }
            Iterator it = audioList.iterator();
            while (it.hasNext()) {
                editor.addAudioSource((AudioObject) it.next(), false);
            }
            editor.setRenderer(surfaceRenderer);
            editor.setMaxSize(audioSessionId);
            // Speed and looping are read here, so setSpeed and enableLoop before preparation take
            // effect now; the last argument is 30 on API 21 and later, 20 before.
            editor.prepareAsyncWithAspect(looping, speed, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 30 : 20);

            loading = true;
            prepared = false;

            return true;
        }
        return false;
    }

    /**
     * Release audio focus.
     */
    @SuppressWarnings("deprecation")
    private void releaseAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Stored for the next preparation, and applied at once to an already prepared editor.
     */
    public final void enableLoop() {
        looping = true;
        if (prepared && null != editor) {
            editor.setAutoRepeat();
        }
    }

    /**
     * Only read by prepareEditor, so a new speed affects the next preparation, not the running
     * editor.
     */
    public final void setSpeed(float value) {
        this.speed = value;
    }

    public final void setPlaybackListener(PlaybackListener playbackListener) {
        listener = playbackListener;
    }

    public final void setEditorCallback(EnhanceVideoEditor.InfoListener editorCallback) {
        this.editorCallback = editorCallback;
    }

    /**
     * Delegates to editor.setRotation with the id; false when no editor exists.
     */
    public final boolean removeTrack(int trackId) {
        if (null != editor) {
            return editor.setRotation(trackId);
        }
        return false;
    }

    public final boolean setAudioTrack(AudioObject audioObject, boolean isPermanently) {
        // With isPermanently the stored list holds only the new object (or is empty for null); it
        // is replayed into each new editor, while an existing editor receives the object directly.
        if (isPermanently) {
            audioList.clear();
        }
        if (audioObject != null) {
            audioList.add(audioObject);
        }
        if (null != editor) {
            return editor.addAudioSource(audioObject, isPermanently);
        }
        return false;

    }

    public final boolean addMedia(MediaObject mediaObject) {
        // Returns false once prepared or for null; otherwise addUnique's result.
        if (prepared == false && mediaObject != null) {
            return mediaList.addUnique(mediaObject);
        }
        return false;
    }


    public final int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Seek to position
     *
     * @param pos Position in millisecs
     */
    public final void seekTo(final int pos) {
        // Unprepared: start preparation and record the target, which onEditorPrepared applies and
        // then resets to -1.
        if (prepared == false) {
            prepareEditor();
            pendingSeek = pos;
        } else if (prepared && null != editor) {
            editor.seekTo(pos);
        }
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    public final void requestRender() {
        if (null != surfaceRenderer) {
            surfaceRenderer.requestClear();
        }
    }

    /**
     * Left empty; playback is not paused or resumed here with the host.
     */
    @Override
    public final void onHostPause() {
    }

    @Override
    public final void onHostResume() {
    }

    public final void resume() {
        play(false);
    }

    public final boolean isEditorPlaying() {
        if (null != editor) {
            return editor.isPlaying();
        }
        return false;
    }

    /**
     * Pause playback. If the editor is not prepared yet, pauses once preparation completes.
     */
    public final void pause() {
        pausedForFocus = false;
        if (prepared == false) {
            // Preparation is started and the pause is applied by onEditorPrepared after any
            // pending start.
            prepareEditor();
            pendingPause = true;
        } else if (prepared && null != editor) {
            editor.pause();
            removeCallbacks(progressTicker);
            setKeepScreenOn(false);
            pendingPause = false;
        }
    }

    /**
     * Stop playback.
     */
    public final void stop() {
        if (prepared && null != editor) {
            editor.stop();
        }
        pausedForFocus = false;
        removeCallbacks(progressTicker);
        setKeepScreenOn(false);
        // Hands the hardware volume keys back to the default stream.
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    /**
     * Reset playback. Clears all media and audio objects and releases the editor.
     */
    public final void reset() {
        mediaList.runAll();
        mediaList.clear();
        audioList.clear();

        // release(false) keeps the listener, so the view can be filled again and reused.
        removeCallbacks(progressTicker);
        release(false);
    }

    public final int getCurrentPosition() {
        if (prepared && null != editor) {
            return editor.getCurrentPosition();
        }
        return 0;
    }

    public final int getDuration() {
        if (null != editor) {
            return editor.getDuration();
        }
        return 0;
    }

    public final EnhanceVideoEditor getEditor() {
        return editor;
    }

    protected final void onEditorEnded() {
        if (null != listener) {
            if (errored == true) {
                //reported error.
            } else {
                // Reports the duration as the final position so progress reaches the end.
                listener.onPlaybackProgress(this, getDuration());
            }
            listener.onPlaybackEnded(this);
        }
        removeCallbacks(progressTicker);
        setKeepScreenOn(false);
        releaseAudioFocus();
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }


    /**
     * Replays stored requests in order: seek, then start, then pause. With a pending seek of 5000,
     * play(true) starts the editor, pause() (now prepared) pauses it and clears pendingPause,
     * seekTo(5000) goes straight to the editor, and pendingSeek returns to -1.
     */
    protected final void onEditorPrepared() {
        synchronized (EnhancePlaybackView.this) {
            prepared = true;
            loading = false;
            if (pendingSeek >= 0) {
                play(true);
                pause();
                seekTo(pendingSeek);
                pendingSeek = -1;
            }
            if (pendingStart) {
                pendingStart = false;
                play(false);
            }

            if (pendingPause) {
                pause();
            }

            if (null != listener) {
                // Reported after every preparation, even when playback was left paused.
                listener.onPlaybackStarted(this);
            }
        }
    }

    /**
     * Call for clearing memory. Call when you don't need the view.
     */
    public final void destroy() {
        // stop, then reset (clears lists and editor), then release(true) drops listener and
        // callback; the renderer is released last.
        stop();
        reset();
        release(true);

        if (null != surfaceRenderer) {
            surfaceRenderer.release();
            surfaceRenderer = null;
        }

        System.gc();
    }

    @Override
    protected final void onGlContextCreated() {
        // Without a loaded native library the renderer cannot exist, so this fails fast with a
        // RuntimeException.
        if (NativeLoader.isInitialized()) {
            surfaceRenderer = new SurfaceRenderer(this);
            attachRenderer(surfaceRenderer);
        } else {
            throw new RuntimeException("Xpk SDK not initialized!");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Set before prepareEditor because it refuses to run without a surface; media added
        // earlier is prepared now.
        surfaceReady = true;
        synchronized (EnhancePlaybackView.this) {
            prepareEditor();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Blocks preparation until the next surfaceCreated; media and audio lists and pending
        // flags remain for the rebuild.
        surfaceReady = false;
        release(false);
    }

    /**
     * Implement PlaybackListener to get notified of important playback events.
     */
    public interface PlaybackListener {
        void onPlaybackStarted(EnhancePlaybackView view);

        /**
         * msec is the current position, or the duration on completion.
         */
        void onPlaybackProgress(EnhancePlaybackView view, int msec);

        /**
         * The return value is passed back as the editor's error result.
         */
        boolean onPlaybackError(int what, int extra);

        void onPlaybackEnded(EnhancePlaybackView view);
    }


}
