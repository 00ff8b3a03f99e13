/*
 * Plays one video in a VideoView with a play/pause button, a seek bar and elapsed and total time
 * labels. A VIEW intent supplies a URI; any other launch reads a file path extra. When the video
 * is prepared, the listener sizes the frame and the seek bar and then calls startPlayback.
 * startPlayback and pausePlayback switch the button icon and start or stop progressUpdater, which
 * reposts itself every 100 ms. savedPosition carries the position from onPause to onResume, and -1
 * means there is nothing to restore.
 */
package com.rd.xpkuisdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.rd.ianalysis.Analytics;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.xpkuisdk.utils.AppStateChecker;
import com.rd.xpkuisdk.utils.TimeFormatter;

@SuppressLint({"HandlerLeak"})
public class VideoPreviewActivity extends BaseActivity {
    private ImageView playButton;
    private PreviewFrameLayout previewFrame;
    // Position in milliseconds saved in onPause. -1 means none; onResume restores only values
    // above 0.
    private int savedPosition;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private VideoView videoView;
    private String videoPath;
    // Set by the first onPrepared, so the seek to 0 happens once per activity.
    private boolean hasPrepared;

    @Override
    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = null;
        this.pageName = getString(R.string.strPreView);
        setContentView(R.layout.rd_activity_preview);
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only one source is read: the URI for a VIEW action from another app, or the path extra
        // otherwise. An analytics event records which case occurred.
        if ("android.intent.action.VIEW".equals(action)) {
            uri = intent.getData();
            Analytics.onEvent(this, "enterPreviewVideoByUri", "第三方播放");
        } else {
            this.videoPath = intent.getStringExtra("视频路径");
            Analytics.onEvent(this, "enterPreviewVideo", "xpk播放视频");
        }
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                VideoPreviewActivity.this.onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(this.pageName);
        this.previewFrame = (PreviewFrameLayout) findViewById(R.id.preview_layout);
        this.previewFrame.setClickable(true);
        this.previewFrame.setOnClickListener(this.clickListener);
        this.playButton = (ImageView) findViewById(R.id.pause);
        this.currentTimeView = (TextView) findViewById(R.id.currentTime);
        this.totalTimeView = (TextView) findViewById(R.id.totalTime);
        this.progressBar = (SeekBar) findViewById(R.id.progress_bar);
        this.progressBar.setOnSeekBarChangeListener(this.seekListener);
        // This maximum is temporary. onPrepared replaces it with the duration, so progress values
        // are milliseconds rather than percent.
        this.progressBar.setMax(100);
        // Starts at -1 so that the first onPrepared runs the full sizing setup.
        this.savedPosition = -1;
        this.videoView = (VideoView) findViewById(R.id.myVideoView);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mp) {
                if (VideoPreviewActivity.this.playButton.getVisibility() != View.VISIBLE) {
                    VideoPreviewActivity.this.playButton.setVisibility(View.VISIBLE);
                }
                // The first preparation starts the video from position 0; later ones keep the
                // position sought on resume.
                if (!VideoPreviewActivity.this.hasPrepared) {
                    VideoPreviewActivity.this.hasPrepared = true;
                    VideoPreviewActivity.this.seekPlayback(0);
                }
                // The time labels, seek bar and aspect ratio are set only while no saved position
                // is pending.
                if (VideoPreviewActivity.this.savedPosition == -1) {
                    VideoPreviewActivity.this.currentTimeView.setText(TimeFormatter.format(0L, false));
                    VideoPreviewActivity.this.totalTimeView.setText(TimeFormatter.format(mp.getDuration(), false));
                    VideoPreviewActivity.this.progressBar.setMax(mp.getDuration());
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();
                    if (VideoPreviewActivity.this.previewFrame != null) {
                        // Unknown dimensions fall back to 4:3. A 1920x1080 video gives 1920/1080 ≈
                        // 1.78.
                        if (videoWidth <= 0 || videoHeight <= 0) {
                            VideoPreviewActivity.this.previewFrame.setAspectRatio(1.3333333333333333);
                        } else {
                            VideoPreviewActivity.this.previewFrame.setAspectRatio((float) videoWidth / videoHeight);
                        }
                    }
                }
                // Every preparation ends here, so the video plays on its own once it is ready,
                // including after it is re-prepared.
                VideoPreviewActivity.this.startPlayback();
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(MediaPlayer mp, int what, int extra) {
                AppStateChecker.showToast(VideoPreviewActivity.this, R.string.strPlayFail);
                VideoPreviewActivity.this.onBackPressed();
                return false;
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                // On completion the video rewinds to 0 and the seek bar, time label and play icon
                // are reset.
                VideoPreviewActivity.this.seekPlayback(0);
                VideoPreviewActivity.this.progressBar.setProgress(0);
                VideoPreviewActivity.this.playButton.setImageResource(R.drawable.interactive_ic_play);
                VideoPreviewActivity.this.playButton.setVisibility(View.VISIBLE);
                VideoPreviewActivity.this.currentTimeView.setText(TimeFormatter.format(0L, false));
                // Stops the ticking so the bar stays at 0 until the next startPlayback.
                VideoPreviewActivity.this.videoView.removeCallbacks(VideoPreviewActivity.this.progressUpdater);
            }
        });
        // If neither a path nor a URI is present, nothing is loaded and onPrepared never runs.
        if (!TextUtils.isEmpty(this.videoPath)) {
            this.videoView.setVideoPath(this.videoPath);
        }
        if (uri != null) {
            this.videoView.setVideoURI(uri);
        }
    }

    // Posts itself again before updating the UI, so it ticks every 100 ms until removeCallbacks
    // cancels it. For example, a position of 65000 ms puts the bar at 65000 of the duration and
    // shows that time.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            int position = VideoPreviewActivity.this.videoView.getCurrentPosition();
            VideoPreviewActivity.this.videoView.postDelayed(this, 100);
            VideoPreviewActivity.this.progressBar.setProgress(position);
            VideoPreviewActivity.this.currentTimeView.setText(TimeFormatter.format(position, false));
        }
    };

    // Cancels the updater before seeking, so the bar no longer follows playback; only
    // startPlayback posts the updater again.
    private void seekPlayback(int position) {
        this.videoView.removeCallbacks(this.progressUpdater);
        this.videoView.seekTo(position);
    }

    @Override
    public void onBackPressed() {
        // Pauses first so the button and updater are reset before the activity finishes.
        if (this.videoView != null && this.videoView.isPlaying()) {
            pausePlayback();
        }
        super.onBackPressed();
    }

    @Override
    public void clickView(View v) {
        // Tapping the preview frame switches between pause and play according to the current
        // state.
        if (this.videoView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.videoView != null) {
            // Saves the position before pausing. For example, pausing at 12000 ms makes onResume
            // seek back to 12000, reset the value to -1 and start playing.
            this.savedPosition = this.videoView.getCurrentPosition();
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        if (this.videoView != null) {
            // Releases the player before the activity goes away.
            this.videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A saved position of 0 is not restored here.
        if (this.savedPosition > 0 && this.videoView != null) {
            seekPlayback(this.savedPosition);
            this.savedPosition = -1;
            startPlayback();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            VideoPreviewActivity.this.clickView(view);
        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Remembers whether a drag interrupted playback, so playback resumes only if it was
        // running before the drag.
        private boolean wasPlaying;

        @Override
        public final void onProgressChanged(SeekBar seekBar, int pos, boolean fromTouch) {
            // Only user drags seek. The updater's own setProgress calls report fromTouch as false,
            // so they do not loop back into seekTo.
            if (fromTouch) {
                VideoPreviewActivity.this.currentTimeView.setText(TimeFormatter.format(pos, false));
                VideoPreviewActivity.this.seekPlayback(pos);
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            if (VideoPreviewActivity.this.videoView.isPlaying()) {
                VideoPreviewActivity.this.pausePlayback();
                this.wasPlaying = true;
                return;
            }
            this.wasPlaying = false;
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            if (this.wasPlaying) {
                VideoPreviewActivity.this.startPlayback();
            }
        }
    };

    // Shows the pause icon and then fades the button out.
    private void startPlayback() {
        this.videoView.start();
        this.playButton.setImageResource(R.drawable.pause);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        this.playButton.setAnimation(animation);
        this.playButton.setVisibility(View.INVISIBLE);
        // Removes any pending updater before posting, so only one chain of 100 ms ticks runs at a
        // time.
        this.videoView.removeCallbacks(this.progressUpdater);
        this.videoView.post(this.progressUpdater);
    }

    private void pausePlayback() {
        // Pauses only when playing, but always resets the button and stops the updater.
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
        }
        this.playButton.setImageResource(R.drawable.interactive_ic_play);
        this.playButton.setVisibility(View.VISIBLE);
        this.videoView.removeCallbacks(this.progressUpdater);
    }
}
