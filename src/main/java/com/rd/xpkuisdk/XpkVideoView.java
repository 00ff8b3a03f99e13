/*
 * Wraps an EnhancePlaybackView in a FrameLayout and exposes it as a
 * MediaController.MediaPlayerControl, so a standard media controller can drive it. loadVideo
 * resets the inner view, builds a media object from a path, adds it and resumes playback. When
 * playback starts, an inner listener resizes this view to the source's aspect ratio, then forwards
 * ready, progress, error and completion events to an optional outside PlaybackListener. The resize
 * reads the mediaObject that loadVideo stores.
 */
package com.rd.xpkuisdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;

public class XpkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {


    private EnhancePlaybackView playbackView;
    private PlaybackListener listener;
    private ImageObject mediaObject;
    private int videoWidth;
    private int videoHeight;

    public XpkVideoView(Context context) {
        this(context, null);
    }

    public XpkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        playbackView = new EnhancePlaybackView(getContext(), attrs);
        // Field initializers run after super() and before this body, so playbackListener is
        // already set here.
        playbackView.setPlaybackListener(playbackListener);
        addView(playbackView);
    }

    public final void loadVideo(final String path) {
        playbackView.reset();
        // The cast to ImageObject gives the resize step the source width and height.
        mediaObject = (ImageObject) EnhanceVideoEditor.createMediaObject(path);
        playbackView.addMedia(mediaObject);
        start();
    }

    @Override
    public void start() {
        playbackView.resume();
    }

    @Override
    public void pause() {
        playbackView.pause();
    }

    @Override
    public int getDuration() {
        return playbackView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return playbackView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        playbackView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return playbackView.isEditorPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public interface PlaybackListener {
        void onReady();

        void onProgress(int msec);

        /**
         * Its result becomes onPlaybackError's return value; with no listener set, errors are
         * reported as not intercepted.
         */
        boolean shouldIntercept();

        void onComplete();
    }

    private EnhancePlaybackView.PlaybackListener playbackListener = new EnhancePlaybackView.PlaybackListener() {


        @Override
        public void onPlaybackStarted(EnhancePlaybackView editorPlaybackView) {
            videoWidth = getWidth();
            videoHeight = getHeight();

            int sourceWidth = mediaObject.getWidth();
            int sourceHeight = mediaObject.getHeight();

            // Adding 0.0 forces floating-point division. For a 1080x1920 view and a 1920x1080
            // source, widthRatio is 0.5625 and heightRatio is about 1.78.
            float widthRatio = (float) (videoWidth / (sourceWidth + 0.0));
            float heightRatio = (float) (videoHeight / (sourceHeight + 0.0));

            // Scale the view by the smaller ratio so the source fits inside it
            if (widthRatio < heightRatio) {
                // This cast needs the parent to supply RelativeLayout.LayoutParams, or a
                // ClassCastException is thrown.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.height = (int) (widthRatio * sourceHeight);
                layoutParams.width = (int) (widthRatio * sourceWidth);
                setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.height = (int) (heightRatio * sourceHeight);
                layoutParams.width = (int) (heightRatio * sourceWidth);
                setLayoutParams(layoutParams);
            }

            if (listener != null) listener.onReady();
        }

        @Override
        public boolean onPlaybackError(int what, int extra) {
            return listener != null && listener.shouldIntercept();
        }

        @Override
        public void onPlaybackEnded(EnhancePlaybackView editorPlaybackView) {
            if (listener != null) listener.onComplete();
        }

        @Override
        public void onPlaybackProgress(EnhancePlaybackView editorPlaybackView, int msec) {
            if (listener != null) listener.onProgress(msec);
        }
    };

    /**
     * Passing null is allowed; every forwarding callback checks for null before calling.
     */
    public final void setListener(final PlaybackListener playbackListener) {
        listener = playbackListener;
    }
}
