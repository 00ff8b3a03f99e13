/*
 * Builds a music video from one Audio passed in the intent and from media picked in the album,
 * then previews and exports it. onCreate opens the picker at once. Each pick appends to mMediaList
 * and rebuilds the preview, and export replays the same addData into ExportHandler's VirtualVideo,
 * so preview and output follow one timeline recipe. Each path becomes its own scene, pictures
 * share the song time that videos leave over, and the song is added as music over its full length.
 * Playback state drives the play button icon and the progress text.
 */
package com.pelvovik.demo.musicvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.demo.musicvideo.mode.Audio;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;

/**
 * 音乐视频：选中的歌曲配上相册的图片、视频，预览并导出
 * 图片平分歌曲的时长；导出后以 intent_key_video_path 返回视频
 */
public class EditMusicVideoActivity extends BaseActivity {
    private static final String PARAM_AUDIO = "param_audio";
    private static final int REQUEST_MEDIA = 700;
    /**
     * 歌曲未知时长时每张图片的时长 s
     */
    private static final float PICTURE_DURATION = 3f;

    private Audio mAudio;
    /**
     * Paths accumulate across picks and are not cleared here, so each rebuild includes all earlier
     * media.
     */
    private final ArrayList<String> mMediaList = new ArrayList<>();
    private final VirtualVideo mVirtualVideo = new VirtualVideo();
    private VirtualVideoView mVirtualVideoView;
    private ImageView mBtnPlay;
    private TextView mTvProgress;

    /**
     * 用这首歌做音乐视频
     */
    public static void onMusic(Context context, Audio audio) {
        Intent intent = new Intent(context, EditMusicVideoActivity.class);
        intent.putExtra(PARAM_AUDIO, audio);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "EditMusicVideoActivity";
        mAudio = (Audio) getIntent().getSerializableExtra(PARAM_AUDIO);
        // Without an Audio there is nothing to build, so the screen closes before its layout is
        // inflated.
        if (mAudio == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_music_video);
        ((TextView) $(R.id.tvTitle)).setText(mAudio.getTitle());
        $(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        $(R.id.btnAddMedia).setOnClickListener(v -> selectMedia());
        $(R.id.btnExport).setOnClickListener(v -> onExport());
        mBtnPlay = $(R.id.btnPlay);
        mBtnPlay.setOnClickListener(v -> {
            if (mVirtualVideoView.isPlaying()) {
                pause();
            } else {
                start();
            }
        });
        mTvProgress = $(R.id.tvProgress);
        mVirtualVideoView = $(R.id.vvp_video);
        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // Playback starts automatically once each build is prepared.
                start();
            }

            @Override
            public void onPlayerCompletion() {
                // At the end the preview rewinds and pauses, so the play button restarts from the
                // beginning.
                mVirtualVideoView.seekTo(0);
                pause();
            }

            @Override
            public void onGetCurrentPosition(float current) {
                // Positions arrive in seconds and are converted to milliseconds for getTime, then
                // shown as current/total.
                mTvProgress.setText(getTime(Utils.s2ms(current)) + "/" + getTime(Utils.s2ms(mVirtualVideoView.getDuration())));
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                onToast(getString(R.string.preview_error));
                return true;
            }
        });
        selectMedia();
    }

    private void selectMedia() {
        SelectMediaActivity.replaceMedia(this, SelectMediaActivity.TYPE_ALL, true, REQUEST_MEDIA, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT);
            if (list != null && list.size() > 0) {
                mMediaList.addAll(list);
                build();
            }
        }
    }

    private void build() {
        // View and video are both reset, so the timeline is rebuilt from the full path list rather
        // than appended to.
        mVirtualVideoView.reset();
        mVirtualVideo.reset();
        addData(mVirtualVideo);
        try {
            mVirtualVideo.build(mVirtualVideoView);
        } catch (InvalidStateException e) {
            Log.e(TAG, "build: " + e);
        }
    }

    /**
     * 每个媒体一个场景，图片平分歌曲时长；歌曲做配乐
     */
    private void addData(VirtualVideo virtualVideo) {
        int pictures = 0;
        float videoDuration = 0;
        ArrayList<MediaObject> medias = new ArrayList<>();
        for (String path : mMediaList) {
            // A path that MediaObject rejects is logged and left out, so it counts neither as
            // video time nor as a picture.
            try {
                MediaObject mediaObject = new MediaObject(path);
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    videoDuration += mediaObject.getDuration();
                } else {
                    pictures++;
                }
                medias.add(mediaObject);
            } catch (InvalidArgumentException e) {
                Log.e(TAG, "addData: " + e);
            }
        }
        // The code treats the Audio duration as milliseconds; the int cast truncates it before
        // conversion to seconds.
        float musicDuration = Utils.ms2s((int) mAudio.getDuration());
        float pictureDuration = PICTURE_DURATION;
        // Pictures share the song time left after the videos: a 60 s song with 12 s of video and 4
        // pictures gives 12 s each. With no pictures, or with videos already as long as the song,
        // each picture keeps 3 s.
        if (pictures > 0 && musicDuration > videoDuration) {
            pictureDuration = (musicDuration - videoDuration) / pictures;
        }
        for (MediaObject mediaObject : medias) {
            if (mediaObject.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
                // Pictures get both an intrinsic duration and a matching time range, so each
                // picture scene lasts pictureDuration; videos keep their own length.
                mediaObject.setIntrinsicDuration(pictureDuration);
                mediaObject.setTimeRange(0, pictureDuration);
            }
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            virtualVideo.addScene(scene);
        }
        try {
            // The music runs from 0 to the song length whatever the total scene length is.
            virtualVideo.addMusic(mAudio.getPath(), 0, musicDuration, 100);
        } catch (InvalidArgumentException e) {
            Log.e(TAG, "addMusic: " + e);
        }
    }

    private void onExport() {
        // Export with no media reopens the picker instead.
        if (mMediaList.isEmpty()) {
            selectMedia();
            return;
        }
        pause();
        VideoConfig config = new VideoConfig();
        // The ratio comes from the preview's video size and falls back to 0.5625 while that size
        // is unknown (zero).
        float asp = mVirtualVideoView.getVideoWidth() > 0 && mVirtualVideoView.getVideoHeight() > 0
                ? mVirtualVideoView.getVideoWidth() * 1f / mVirtualVideoView.getVideoHeight() : 0.5625f;
        config.setAspectRatio(720, asp);
        new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onSuccess(String path) {
                ExportHandler.gotoNext(EditMusicVideoActivity.this, path);
            }

            @Override
            public void onCancel() {
                onToast(getString(R.string.export_canceled));
            }

            @Override
            public void addData(VirtualVideo virtualVideo) {
                EditMusicVideoActivity.this.addData(virtualVideo);
            }
        }).onExport(true, config, false, 0);
    }

    private void start() {
        mVirtualVideoView.start();
        mBtnPlay.setImageResource(R.drawable.btn_edit_pause);
    }

    private void pause() {
        mVirtualVideoView.pause();
        mBtnPlay.setImageResource(R.drawable.btn_edit_play);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers the case where onCreate finished early, before the view was found.
        if (mVirtualVideoView != null && mVirtualVideoView.isPlaying()) {
            pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
        }
        // mVirtualVideo is created with the activity, so it is released even when onCreate
        // finished early.
        mVirtualVideo.release();
    }
}
