/*
 * A VideoView that sets the playback volume by reading VideoView's private player field through
 * reflection and giving both channels the same value.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.lang.reflect.Field;

public class ExtVideoView extends VideoView {
    private final static String MEDIA_PLAYER = "mMediaPlayer";
    public ExtVideoView(Context context) {
        super(context);
    }

    public ExtVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * 设置音量
     *
     * @param volume
     *            0-1
     */
    public void setVolume(float volume) {
        setVolume(volume, this);
    }

    private void setVolume(float volume, Object videoView) {
        try {
            // The field is looked up on VideoView itself, because getDeclaredField does not search
            // superclasses when called on a subclass.
            Class<?> classVideoView = Class.forName("android.widget.VideoView");
            Field fieldmMediaPlayer = classVideoView.getDeclaredField(MEDIA_PLAYER);
            fieldmMediaPlayer.setAccessible(true);
            MediaPlayer player;
            player = (MediaPlayer) fieldmMediaPlayer.get(videoView);

            // A null player is skipped, so the call then does nothing; reflection failures are
            // printed and otherwise ignored.
            if (player != null)
                player.setVolume(volume, volume);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
