/*
 * Holds visual and audio sources, builds a playback editor from them on demand, and draws its
 * output through a GL surface renderer. Sources are gathered by addDataSource and
 * updateAudioSource before preparation. start, pause or seekTo on an unprepared view call
 * prepareEditor, which makes a new editor, wires the stored listeners and sources, and builds it
 * asynchronously. Requests made before preparation are kept in startWhenPrepared,
 * pauseAfterPrepare and seekPosition, and onPrepared replays them. After preparation, applySource
 * changes sources in place, and releaseEditor tears the editor down, optionally dropping every
 * listener.
 */
package com.alvaza.internal.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomFilter;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.view.GL2ViewBase;

import java.util.ArrayList;

public class EnhancePlaybackView extends GL2ViewBase implements EnhanceEditorOrPlayerBase {
    /**
     * Codes for the info listener's what argument: prepareEditor sends PREPARING before building,
     * and initRenderer turns renderer info 1 into FPS and 2 into FIRST_FRAME.
     */
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;
    public static final int INFO_WHAT_PLAYBACK_FPS = 3;
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;
    /**
     * Set by the error listener and by prepareEditor on an empty source list, and cleared by
     * releaseEditor; while set, onCompletion does not report the final position.
     */
    protected boolean mGotError;
    /**
     * Single receiver of error, prepared, position and completion callbacks; a full release sets
     * it to null.
     */
    protected EnhancePlaybackViewLisener mPlaybackViewLisener;
    /**
     * Filled by the editor's size callback; getEditorViewSize falls back to these when the
     * renderer has no output size, and they stay 0 before the first callback.
     */
    protected int mVideoHeight;
    protected int mVideoWidth;
    /**
     * Audio sources are kept apart from dataSources and added to the editor after all visual
     * sources; the list is final and never null.
     */
    private final ArrayList<AudioObject> audioSources;
    /**
     * Works as an opt-in flag: focus is requested and abandoned only while this is true.
     */
    private boolean audioFocusRequested;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private EnhanceVideoEditor.AudioDataCallbackListener audioDataCallbackListener;
    private boolean autoRepeat;
    /**
     * -1 means no pending seek; before preparation getCurrentPosition reports this value, clamped
     * to 0.
     */
    private int seekPosition;
    private int seekSubPosition;
    private final AudioManager audioManager;
    private EnhanceVideoEditor editor;
    /**
     * Null until the first addDataSource and set back to null by reset; prepareEditor does nothing
     * while it is null.
     */
    private EnhanceVideoEditor.SortedMediaList dataSources;
    private float fixedAspectRatio;
    private EnhanceVideoEditor.FrameExtraDrawListener extraDrawListener;
    private boolean extraDrawEnabled;
    /**
     * Default 720 is set directly, while setMaximumWH clamps values to 172..7680.
     */
    private int maxSize;
    private int swDecoderSize;
    private boolean useAudioManagerConfig;
    private boolean calcSquare;
    private EnhanceVideoEditor.EditorMStatusUpdatedListener mediaObjectStatusListener;
    private EnhanceVideoEditor.OnInfoListener infoListener;
    /**
     * 0 or less means defaultFrameRate is used.
     */
    private int previewFrameRate;
    /**
     * Delay in milliseconds between position reports while playing.
     */
    private int progressDelayTime;
    /**
     * Set only for the duration of releaseEditor; prepareEditor does nothing while it is true.
     */
    private boolean releasing;
    private SurfaceRenderer.RendererStateListener rendererStateListener;
    private SurfaceRenderer.SnapshotListener snapshotListener;
    /**
     * True from buildAsync until onPrepared, an error, or a release, so repeated start/pause/seek
     * calls do not start a second build.
     */
    private boolean preparing;
    private EnhanceVideoEditor.OnPreparedListener preparedListener;
    private boolean pauseAfterPrepare;
    private EnhanceVideoEditor.OnVideoSizeChangedListener videoSizeListener;
    private EnhanceVideoEditor.OnCompletionListener completionListener;
    private EnhanceVideoEditor.OnErrorListener errorListener;
    private Runnable progressRunnable;
    private EnhanceVideoEditor.OnSeekCompleteListener seekCompleteListener;
    private SurfaceRenderer renderer;
    private boolean startWhenPrepared;
    private boolean editorPrepared;

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public EnhancePlaybackView(Context context, AttributeSet attrs, boolean renderModeWhenDirty) {
        super(context, attrs);
        audioSources = new ArrayList<AudioObject>();
        // -1 marks no pending seek.
        seekPosition = -1;
        seekSubPosition = 0;
        fixedAspectRatio = 0.0f;
        maxSize = 720;
        // 400 * 1024 = 409,600, handed to the editor at each build.
        swDecoderSize = 400 * 1024;
        calcSquare = true;
        previewFrameRate = 0;
        progressDelayTime = 16;
        // Forwards to the protected onPrepared so subclasses can override how pending requests are
        // replayed.
        preparedListener = new EnhanceVideoEditor.OnPreparedListener() {
            @Override
            public void onPrepared(EnhanceVideoEditor vee) {
                EnhancePlaybackView.this.onPrepared(vee);
            }
        };
        videoSizeListener = new EnhanceVideoEditor.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(EnhanceVideoEditor vee, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                if (renderer != null) {
                    // Float division, so 1920 x 1080 gives about 1.778; a height of 0 gives
                    // Infinity rather than an exception.
                    renderer.setAspectRatio((float) mVideoWidth / mVideoHeight);
                }
            }
        };
        completionListener = new EnhanceVideoEditor.OnCompletionListener() {
            @Override
            public void onCompletion(EnhanceVideoEditor vee) {
                EnhancePlaybackView.this.onCompletion(vee);
            }
        };
        errorListener = new EnhanceVideoEditor.OnErrorListener() {
            @Override
            public boolean onError(EnhanceVideoEditor vee, int whatError, int extra) {
                // Clearing preparing lets a later start, pause or seek try a new build; polling
                // stops because playback will not progress.
                preparing = false;
                mGotError = true;
                removeCallbacks(progressRunnable);
                if (mPlaybackViewLisener != null) {
                    // The listener's answer becomes the editor's error return; without a listener
                    // it is false.
                    return mPlaybackViewLisener.onPlayerError(EnhancePlaybackView.this, whatError, extra);
                }
                return false;
            }
        };
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Without a listener nothing is rescheduled, so the loop stops; with one it
                // reposts only while playing, so a pause ends the loop by itself.
                if (mPlaybackViewLisener != null) {
                    mPlaybackViewLisener.onGetCurrentPosition(EnhancePlaybackView.this, getCurrentPosition());
                    if (isPlaying()) {
                        postDelayed(this, progressDelayTime);
                    }
                }
            }
        };
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int state) {
                switch (state) {
                    // Transient loss and AUDIOFOCUS_NONE only pause; permanent loss also gives
                    // focus up. Regaining focus does not resume playback.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (isPlaying())
                            pause();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (isPlaying())
                            pause();
                        abandonAudioFocus();
                        break;
                    case AudioManager.AUDIOFOCUS_NONE:
                        if (isPlaying())
                            pause();
                        break;
                }
            }
        };
        // initRenderer throws when the library is not initialized, so the layout editor preview
        // skips it; the boolean goes on to setEGLConfigChooser with depth 16 and stencil 8.
        if (!isInEditMode()) {
            initRenderer(renderModeWhenDirty, 16, 8);
        }
        // Looks the service up by class when EditorUtils.hasMarshmallow() is true, otherwise by
        // service name.
        audioManager = (AudioManager) (EditorUtils.hasMarshmallow() ? context.getSystemService(AudioManager.class) :
                context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Used by getPreviewFrameRate when no positive rate is set: 30 when hasLollipop is true,
     * otherwise 20.
     */
    static int defaultFrameRate() {
        return EditorUtils.hasLollipop() ? 30 : 20;
    }

    /**
     * Only has an effect when the view's context is itself an Activity.
     */
    private void setVolumeStream(int stream) {
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (activity != null)
            activity.setVolumeControlStream(stream);
    }

    private void abandonAudioFocus() {
        if (audioFocusRequested) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Returns false without asking when the flag is off; startPlayback ignores the result either
     * way.
     */
    private boolean requestAudioFocus() {
        if (audioFocusRequested) {
            int result = audioManager.requestAudioFocus(
                    audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return false;
    }

    /**
     * Builds only when not already preparing, not releasing, and sources exist. An empty list is
     * reported as error -275 with extra 0 and nothing is built.
     */
    private synchronized void prepareEditor() {
        if (!preparing && !releasing && dataSources != null) {
            if (dataSources.size() <= 0) {
                preparing = false;
                mGotError = true;
                removeCallbacks(progressRunnable);
                if (mPlaybackViewLisener != null) {
                    mPlaybackViewLisener.onPlayerError(this, -275, 0);
                }
                return;
            }
            if (infoListener != null) {
                infoListener.onInfo(null, INFO_WHAT_PLAYBACK_PREPARING, 0, null);
            }
            // needPause is false so pending start, pause and seek requests survive the teardown of
            // any earlier editor.
            releaseEditor(false, false);
            editor = new EnhanceVideoEditor();
            editor.setOnPreparedListener(preparedListener);
            editor.setOnVideoSizeChangedListener(videoSizeListener);
            editor.setOnCompletionListener(completionListener);
            editor.setOnErrorListener(errorListener);
            editor.setOnInfoListener(infoListener);
            editor.setOnSeekCompleteListener(seekCompleteListener);
            editor.setMediaObjectStatusUpdatedListener(mediaObjectStatusListener);
            editor.setExtraDrawListener(extraDrawListener);
            editor.enableExtraDraw(extraDrawEnabled);
            editor.setAudioDataCallbackListener(audioDataCallbackListener);
            // Sorted before adding, so the editor receives visual sources in list order, followed
            // by audio.
            EnhanceVideoEditor.sortDataSources(dataSources);
            for (int i = 0; i < dataSources.size(); i++) {
                editor.addDataSource(dataSources.get(i));
            }
            for (AudioObject audioObject : audioSources) {
                editor.addDataSource(audioObject);
            }
            editor.setDisplay(renderer);
            editor.setMaximumWH(maxSize);
            // Frame rate, size limits and flags are read now, so later setter calls only affect
            // the next build.
            int frameRate = getPreviewFrameRate();
            editor.setSWDecoderSize(swDecoderSize);
            editor.buildAsync(autoRepeat, fixedAspectRatio, frameRate, useAudioManagerConfig, isCalcSquare());
            preparing = true;
            editorPrepared = false;
        }
    }

    private void releaseAll(boolean release) {
        releaseEditor(release, true);
    }

    /**
     * Works only on a prepared editor with a source list, otherwise returns false. Adding passes a
     * null oldObject and a new object; removePreparedSource passes the old object, a null new one,
     * and its delete flag in the useAnimation slot.
     */
    private synchronized boolean applySource(MediaObject2 oldObject, MediaObject2 newObjects,
                                             VisualM currentTransition, boolean isMain, boolean useAnimation) {

        if (editorPrepared && editor != null && dataSources != null) {
            boolean tempWrite = false;
            VisualM transitionObject = currentTransition;
            if (newObjects != null) {
                // Only a T, or a VisualM outside any parent group, is written into the local list;
                // other objects go to the editor alone.
                if (newObjects instanceof T
                        || (newObjects instanceof VisualM && ((VisualM) newObjects).getParentGroup() == null)) {
                    if (transitionObject != null) {
                        // A transition that belongs to a group is not attached; a free one has its
                        // sort weight reset before being added with the new object.
                        if (transitionObject.getParentGroup() != null) {
                            transitionObject = null;
                        } else {
                            transitionObject.resetSortWeight();
                        }
                    }
                    // A T with no transition attached uses its own transition-out source, and
                    // isMain is forced to true.
                    if (transitionObject == null
                            && newObjects instanceof T) {
                        transitionObject = ((T) newObjects)
                                .getTransitionOutSource();
                        isMain = true;
                    }
                    dataSources.add(newObjects, transitionObject, isMain);
                    tempWrite = true;
                    if (oldObject == null) {
                        // With no old object given, the list entry stored under the new object's
                        // id after the add is passed to the editor as the old one.
                        oldObject = dataSources.getById(newObjects.getId());
                    }
                }
            }
            // When nothing was written locally and both objects share an id, the editor gets a
            // null old object.
            if (!tempWrite && oldObject != null && newObjects != null
                    && oldObject.getId() == newObjects.getId()) {
                oldObject = null;
            }
            try {
                return this.editor.updateDataSource(oldObject, newObjects, transitionObject,
                        isMain, useAnimation);
            } finally {
                // Runs even if the editor update throws; the old entry is dropped from the list
                // only when it was looked up or given and carries a different id than the new one.
                if (tempWrite && (oldObject != null && oldObject.getId() != newObjects.getId())) {
                    dataSources.remove(oldObject);
                }
            }
        }
        return false;
    }

    /**
     * release true also drops every listener, the progress runnable and the editor cache;
     * needPause true clears pending start, pause and seek requests.
     */
    private void releaseEditor(boolean release, boolean needPause) {
        synchronized (this) {
            releasing = true;
            mGotError = false;
            if (needPause) {
                pauseAfterPrepare = false;
                startWhenPrepared = false;
                seekPosition = -1;
            }
            if (editor != null) {
                if (editor.isPlaying()) {
                    // Stop, reset and release run in this order, and the reference is cleared so
                    // isPrepared and the playback calls treat the view as unprepared.
                    editor.stop();
                }
                editor.reset();
                editor.release();
                editor = null;
                removeCallbacks(progressRunnable);
                editorPrepared = false;
                preparing = false;
            }
            if (release) {
                progressRunnable = null;
                mPlaybackViewLisener = null;
                audioDataCallbackListener = null;
                extraDrawListener = null;
                mediaObjectStatusListener = null;
                rendererStateListener = null;
                snapshotListener = null;
                infoListener = null;
                EnhanceVideoEditor.clearCache(5);
            }
            setKeepScreenOn(false);
            releasing = false;
            abandonAudioFocus();
        }
    }

    @Override
    public synchronized boolean addDataSource(MediaObject2 mediaObject) {
        // Accepted only before preparation; once prepared, sources change through
        // addOrUpdateSource, and null or late objects return false.
        if (!editorPrepared && mediaObject != null) {
            if (dataSources == null) {
                dataSources = new EnhanceVideoEditor.SortedMediaList();
            }
            return dataSources.add(mediaObject);
        }
        return false;
    }

    /**
     * 针对已经prepared播放器使用，添加或更新TransitionObject
     */
    public boolean addOrUpdateSource(T mainObject, VisualM transitionObject, boolean isMain, boolean useAnimation) {
        // A null old object makes applySource look up the entry that shares the new object's id.
        return applySource(null, mainObject, transitionObject, isMain, useAnimation);
    }

    /**
     * 针对已经prepared编辑器使用，添加或更新一个转场介质
     */
    public boolean addOrUpdateSource(T mainObject, boolean useAnimation) {
        // With no transition and isMain false, applySource substitutes the T's transition-out
        // source and makes it main.
        return addOrUpdateSource(mainObject, null, false, useAnimation);
    }

    /**
     * 针对已经prepared播放器使用，添加或更新VisualM
     */
    public boolean addOrUpdateSource(VisualM visualM, VisualM currentTransition, boolean isMain, boolean useAnimation) {
        return applySource(null, visualM, currentTransition, isMain, useAnimation);
    }

    /**
     * 针对已经prepared编辑器使用，添加或更新一个VisualM
     */
    public boolean addOrUpdateSource(VisualM visualM, boolean useAnimation) {
        return addOrUpdateSource(visualM, null, false, useAnimation);
    }

    /**
     * reset clears sources and releases the editor while keeping listeners; releaseAll(true) then
     * drops the listeners. Once the renderer is null, every renderer-dependent setter does
     * nothing.
     */
    public void cleanUp() {
        stop();
        reset();
        releaseAll(true);
        renderer = null;
    }

    @Override
    public void enableExtraDraw(boolean enableExtraDraw) {
        extraDrawEnabled = enableExtraDraw;
    }

    /**
     * 是否允许视图缩放
     */
    public void enableViewZoom(boolean useGesture) {
        if (renderer != null) {
            renderer.setZoomEnabled(useGesture);
            refresh();
        }
    }

    @Override

    protected void finalize() throws Throwable {
        // A RuntimeException from cleanUp is swallowed so super.finalize still runs.
        try {
            cleanUp();
        } catch (RuntimeException e) {
            // leave blank
        } finally {
            super.finalize();
        }
    }

    public boolean getAutoRepeat() {
        return autoRepeat;
    }

    public int getCurrentPosition() {
        // until prepared, the seek it is to replay (onPrepared) is its position
        return editorPrepared && editor != null ? editor.getCurrentPostion() : Math.max(0, seekPosition);
    }

    public int getDuration() {
        // 0 while no editor exists, even if sources are queued.
        return editor != null ? editor.getDuration() : 0;
    }

    @Override
    public EnhanceVideoEditor getEditor() {
        return editor;
    }


    /**
     * 获取视图大小
     */
    public EnhanceVideoEditor.Size getEditorViewSize() {
        // Null without a renderer; otherwise the renderer's output size, or the last reported
        // video size, which is 0 x 0 before any size callback.
        if (renderer != null) {
            EnhanceVideoEditor.Size p = renderer.getOutputSize();
            if (p == null) {
                p = new EnhanceVideoEditor.Size(mVideoWidth, mVideoHeight);
            }
            return p;
        }
        return null;
    }

    public int getGetProgressDelayTime() {
        return progressDelayTime;
    }

    public int getMaximumWH() {
        return maxSize;
    }

    /**
     * 获取当前移动位置
     */
    public Point getPosition() {
        if (renderer != null) {
            return renderer.getPosition();
        }
        return null;
    }

    public int getPreviewFrameRate() {
        int frameRate = this.previewFrameRate;
        // For example 0 gives 30 or 20 depending on defaultFrameRate, while 24 is used as is.
        if (frameRate <= 0) {
            frameRate = defaultFrameRate();
        }
        return frameRate;
    }

    public int getSWDecoderSize() {
        return swDecoderSize;
    }

    public boolean getSnapshot(int timeMs, Bitmap bitmap) {
        // False when no editor exists; otherwise the editor's result.
        return editor != null && editor.getSnapshot(timeMs, bitmap);
    }

    public EnhanceVideoEditor getVideoEditor() {
        return editor;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    protected void initRenderer(boolean needsEglContext, int depthSize, int stencilResult) {
        // Fails fast when the library is not initialized; the constructor avoids this only in edit
        // mode.
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        setEGLContextClientVersion(3);
        setEGLConfigChooser(needsEglContext, depthSize, stencilResult);
        renderer = new SurfaceRenderer(this);
        // Reads infoListener at callback time, so it takes effect without a rebuild; renderer
        // codes other than 1 and 2 are dropped, and the editor passed may be null.
        renderer.setOnInfoListener(new SurfaceRenderer.OnInfoListener() {
            @Override
            public void onInfo(SurfaceRenderer plr, int whatInfo, int extra, Object obj) {
                if (infoListener != null) {
                    // 1: 帧率, 2: 首帧
                    if (whatInfo == 1) {
                        infoListener.onInfo(editor, INFO_WHAT_PLAYBACK_FPS, extra, obj);
                    } else if (whatInfo == 2) {
                        infoListener.onInfo(editor, INFO_WHAT_PLAYBACK_FIRST_FRAME, extra, obj);
                    }
                }
            }
        });
        // During construction both fields are still null; the setters pass later values to the
        // renderer directly.
        renderer.setStateListener(rendererStateListener);
        renderer.setSnapshotListener(snapshotListener);
        setRenderer(renderer);
    }

    public boolean isCalcSquare() {
        return calcSquare;
    }

    @Override
    public boolean isPlaying() {
        if (editor != null) {
            return editor.isPlaying();
        }
        return false;
    }

    public boolean isPrepared() {
        // Both checks are needed: releaseEditor nulls the editor and clears the flag in the same
        // block, but the flag alone stays true after onPrepared until a release.
        return editorPrepared && editor != null;
    }

    public boolean isRequestAudioFocus() {
        return audioFocusRequested;
    }


    protected void onCompletion(EnhanceVideoEditor vee) {
        // Reports the duration as the final position unless an error came first, then stops
        // polling and returns screen, focus and volume stream to their idle settings.
        if (mPlaybackViewLisener != null) {
            if (!mGotError) {
                mPlaybackViewLisener.onGetCurrentPosition(this, getDuration());
            }
            mPlaybackViewLisener.onPlayerCompletion(this);
        }
        removeCallbacks(progressRunnable);
        setKeepScreenOn(false);
        abandonAudioFocus();
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void onPause() {
    }


    protected void onPrepared(EnhanceVideoEditor mEditor) {
        // Replays pending requests: a stored seek wins and cancels a pending pause; with nothing
        // pending it seeks to 0 to show the first frame. For example seekTo(5000, 0) then start()
        // before preparation gives a seek to 5000 followed by start.
        synchronized (this) {
            editorPrepared = true;
            preparing = false;
            if (seekPosition >= 0) {
                seekTo(seekPosition, seekSubPosition);
                seekPosition = -1;
                seekSubPosition = 0;
                pauseAfterPrepare = false;
            } else if (!pauseAfterPrepare && !startWhenPrepared) { // 立即展示
                seekTo(0, 0);
            }
            if (startWhenPrepared) {
                startWhenPrepared = false;
                // editorPrepared is already true here, so start reaches the editor instead of
                // queueing again.
                start();
            }
            if (pauseAfterPrepare) {
                // 需要重置
                seekTo(0, 0);
                pause();
            }
            if (mPlaybackViewLisener != null) {
                mPlaybackViewLisener.onPlayerPrepared(this);
            }
        }
    }

    @Override
    public void onResume() {
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        boolean pending = false;
        // 表示正在prepared
        if (!editorPrepared) {
            // Before preparation this starts a build and marks the pause to be applied in
            // onPrepared.
            prepareEditor();

            pending = true;
        } else if (editor != null) {
            editor.pause();
            removeCallbacks(progressRunnable);
            setKeepScreenOn(false);
        } else {// 说明编辑器不存在
            return;
        }
        // A pause on a prepared editor stores false, clearing any stale pending pause.
        pauseAfterPrepare = pending;
    }

    public boolean refresh() {
        // False unless prepared; surfaceCreated calls the editor directly instead.
        if (editorPrepared && editor != null) {
            return editor.refresh();
        }
        return false;
    }

    @Override
    public int registerCustomFilter(CustomFilter filter) {

        if (isPrepared())
            return editor.registerCustomFilter(filter);

        // -4 is returned while the editor is not prepared.
        return -4;
    }

    public boolean removePreparedSource(T mainObject, boolean delete) {
        return applySource(mainObject, null, null, false, delete);
    }

    /**
     * 针对已经prepared编辑器使用，移除一个场景源
     */
    public boolean removePreparedSource(VisualM visualM, boolean delete) {
        return applySource(visualM, null, null, false, delete);
    }

    /**
     * 删除所有数据源
     */
    @Override
    public void reset() {
        // Sort weights are reset before clearing; the list becomes null so the next addDataSource
        // makes a new one.
        if (dataSources != null) {
            dataSources.resetSortWeight();
            dataSources.clear();
            dataSources = null;
        }
        if (audioSources != null) {
            audioSources.clear();
        }
        removeCallbacks(progressRunnable);
        // Listeners are kept (release false), but pending start, pause and seek requests are
        // cleared.
        releaseAll(false);
    }

    /**
     * 恢复缩放信息到初始倍数
     */
    public void resetPositionAndScale() {
        if (renderer != null) {
            renderer.resetPositionAndScale();
            refresh();
        }
    }

    @Override
    public void seekTo(int pos, int mode) {
        // 表示正在prepared
        if (!editorPrepared) {
            // The build is triggered before the target is stored; getCurrentPosition reports the
            // stored value until onPrepared replays it.
            prepareEditor();

            seekPosition = pos;
            seekSubPosition = mode;
        } else if (editor != null) {
            editor.seekTo(pos, mode);
        }
    }

    public void setAudioDataCallbackListener(EnhanceVideoEditor.AudioDataCallbackListener audioDataCallbackListener) {
        this.audioDataCallbackListener = audioDataCallbackListener;
        if (editor != null) {
            editor.setAudioDataCallbackListener(audioDataCallbackListener);
        }
    }

    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
        // Stored for the next build and also pushed to a prepared editor.
        if (editorPrepared && editor != null) {
            editor.setAutoRepeat(autoRepeat);
        }
    }

    /**
     * Drawable backgrounds are ignored; setViewBackgroundColor sets the view color.
     */
    @Override
    public void setBackground(Drawable background) {

    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the renderer's viewport instead of the view background.
        if (renderer != null) {
            renderer.setViewportColor(color);
        }
    }

    public void setCalcSquare(boolean calcSquare) {
        this.calcSquare = calcSquare;
    }

    @Override
    public void setExtraDrawListener(EnhanceVideoEditor.FrameExtraDrawListener l) {
        // Like enableExtraDraw, takes effect only when prepareEditor builds the next editor.
        extraDrawListener = l;
    }

    /**
     * 设置固定的显示比例
     */
    public void setFixedAspectRatio(float fixedAspectRatio) {
        // Passed to buildAsync, so it applies at the next build; the default 0 is passed
        // unchanged.
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public EnhancePlaybackView setGetProgressDelayTime(int progressDelayTime) {
        this.progressDelayTime = progressDelayTime;
        return this;
    }

    public void setLayoutMode(int layoutMode) {
        if (renderer != null) {
            renderer.setLayoutMode(layoutMode);
        }
    }

    public void setMaximumWH(int maximumWH) {

        // For example 100 becomes 172 and 10000 becomes 7680; the editor receives the value only
        // at the next build.
        maximumWH = Math.max(172, Math.min(7680, maximumWH));
        this.maxSize = maximumWH;
        if (renderer != null) {
            renderer.setMaxSide(maximumWH);
        }
    }

    public void setMediaObjectStatusUpdatedListener(EnhanceVideoEditor.EditorMStatusUpdatedListener listener) {
        // Applied to the editor only at the next build.
        this.mediaObjectStatusListener = listener;
    }

    public void setOnInfoListener(EnhanceVideoEditor.OnInfoListener listener) {
        // Read directly by prepareEditor and the renderer callback, and handed to the editor at
        // the next build.
        this.infoListener = listener;
    }

    public void setOnPlaybackListener(EnhancePlaybackViewLisener listener) {
        // Not cleared by reset, but cleared by cleanUp.
        mPlaybackViewLisener = listener;
    }

    public void setOnSeekCompleteListener(EnhanceVideoEditor.OnSeekCompleteListener listener) {
        // Applied to the editor only at the next build.
        this.seekCompleteListener = listener;
    }

    /**
     * 设置放大位置
     *
     * @param point 放大位置
     */
    public void setPositionAndScale(Point point, float positionZoom) {
        if (point != null) {
            // A null point resets position and scale instead.
            setPositionAndScale(point.x, point.y, positionZoom);
        } else {
            resetPositionAndScale();
        }
    }

    /**
     * 设置当前显示层移动缩放位置
     */
    public boolean setPositionAndScale(int value, int value2, float zoom) {
        if (renderer != null) {
            renderer.setPositionAndScale(value, value2, zoom);
            refresh();
            return true;
        }
        return false;
    }

    public EnhancePlaybackView setPreviewFrameRate(int previewFrameRate) {
        // A value of 0 or less falls back to defaultFrameRate at build time.
        this.previewFrameRate = previewFrameRate;
        return this;
    }

    public void setRendererSnapshotListener(SurfaceRenderer.SnapshotListener listener) {
        snapshotListener = listener;
        if (renderer != null) {
            renderer.setSnapshotListener(listener);
        }
    }


    public void setRendererStateListener(SurfaceRenderer.RendererStateListener listener) {
        rendererStateListener = listener;
        if (renderer != null) {
            renderer.setStateListener(listener);
        }
    }

    public void setRequestAudioFocus(boolean requestAudioFocus) {
        // Must be true before start for focus to be requested.
        audioFocusRequested = requestAudioFocus;
    }

    public void setSWDecoderSize(int swDecoderSize) {
        this.swDecoderSize = swDecoderSize;
        // Stored for builds and also pushed to an existing editor.
        if (editor != null) {
            editor.setSWDecoderSize(swDecoderSize);
        }
    }

    public EnhancePlaybackView setUseAudioManagerConfig(boolean useAudioManagerConfig) {
        // Read only by buildAsync, so it affects the next build.
        this.useAudioManagerConfig = useAudioManagerConfig;
        return this;
    }

    public void setViewBackgroundColor(int backgroundColor) {
        // Sets both the view's own background and the renderer's background color.
        super.setBackgroundColor(backgroundColor);
        if (renderer != null) {
            renderer.setBackgrondColor(backgroundColor);
        }
    }

    /**
     * 开始
     */
    @Override
    public void start() {
        startPlayback(false);
    }

    public void stop() {
        // The editor is kept; polling, screen-on and the volume stream are reset even when nothing
        // was prepared.
        if (editorPrepared && editor != null) {
            editor.stop();
        }
        removeCallbacks(progressRunnable);
        setKeepScreenOn(false);
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    /**
     * The only caller passes false. While unprepared it records the start for onPrepared;
     * exceptions are printed and swallowed.
     */
    private void startPlayback(boolean resume) {
        try {
            if (!editorPrepared || editor == null) {
                startWhenPrepared = true;
                prepareEditor();
            } else {
                if (!resume) {
                    requestAudioFocus();
                    setKeepScreenOn(true);
                    // Removing before posting keeps exactly one polling loop when start is called
                    // twice.
                    removeCallbacks(progressRunnable);
                    postDelayed(progressRunnable, progressDelayTime);
                    setVolumeStream(AudioManager.STREAM_MUSIC);
                }
                // Skips start on an editor that is already playing.
                if (!isPlaying()) {
                    editor.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Redraws into the new surface, even before preparation.
        if (editor != null)
            editor.refresh();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (editor != null && editor.isPlaying()) {
            // The editor is paused, not stopped, and the renderer skips its last frame while the
            // surface is gone.
            editor.pause();
        }
        if (renderer != null) {
            renderer.setSkipLastFrame(true);
        }
        super.surfaceDestroyed(holder);
    }

    @Override
    public synchronized boolean updateAudioSource(AudioObject audioObject, int type) {
        // Type 1 drops all audio, type 2 drops one object, and type 0 adds one; any other type is
        // only forwarded. Local lists change even without an editor, so the next build reflects
        // them.
        if (type == 1) {
            if (dataSources != null) {
                // Audio entries are collected first, then removed, so the list is not changed
                // while it is being iterated.
                ArrayList<MediaObject2> list = new ArrayList<MediaObject2>();
                for (MediaObject2 m : dataSources) {
                    if (m instanceof AudioObject) {
                        list.add(m);
                    }
                }
                for (MediaObject2 m : list) {
                    dataSources.remove(m);
                }
            }
            if (audioSources != null) {
                audioSources.clear();
            }
        } else if (type == 2) {
            if (audioObject != null) {
                if (dataSources != null) {
                    dataSources.remove(audioObject);
                }
                audioSources.remove(audioObject);
            }
        } else if (type == 0) {
            if (audioObject != null && audioSources != null) {
                // Added only to the audio list, which prepareEditor adds to the editor after the
                // visual sources.
                audioSources.add(audioObject);
            }
        }
        if (editor != null) {
            // The editor's result is returned; without an editor it is false.
            return editor.updateAudioSource(audioObject, type);
        }
        return false;
    }

    /**
     * Receiver for playback events; the value returned from onPlayerError becomes the editor error
     * listener's return value.
     */
    public interface EnhancePlaybackViewLisener {
        boolean onPlayerError(EnhancePlaybackView playbackImpl, int whatError, int extra);

        /**
         * @param playbackImpl impl
         */
        void onPlayerPrepared(EnhancePlaybackView playbackImpl);

        /**
         * @param playbackImpl            impl
         * @param millisecond now position
         */
        void onGetCurrentPosition(EnhancePlaybackView playbackImpl, int millisecond);

        /**
         * @param playbackImpl impl
         */
        void onPlayerCompletion(EnhancePlaybackView playbackImpl);
    }
}
