/*
 * Previews one image as a timed clip and lets the user pick how long it shows, from five presets
 * of 3 to 7 seconds. onCreate reads a VideoOb from the intent, loads its image into the playback
 * view, selects the preset nearest the image's current length and moves the picker to it. Every
 * duration change goes through applyDuration, which rebuilds playback with the new length. Save
 * returns the updated VideoOb, apply-to-all returns only the chosen duration, and every exit path
 * goes through onBackPressed.
 */
package com.rd.xpkuisdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.DisplayUtil;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.DragItemScrollView;
import com.rd.xpkuisdk.utils.AnimUtils;
import com.rd.xpkuisdk.utils.AppConfig;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.TimeFormatter;

public class ImageDurationActivity extends BaseActivity {

    private DragItemScrollView durationScrollView;

    private ImageObject imageObject;
    private ImageView playButton;
    private String title;
    private VideoOb videoOb;
    private boolean isLandscape = false;

    EnhancePlaybackView playbackView = null;
    int selectedIndex = 0;
    /**
     * Preset durations in milliseconds. The index reported by the scroll view is used directly as
     * an index into this array.
     */
    private int[] durations = {3000, 4000, 5000, 6000, 7000};
    private int selectedDuration;
    SeekBar seekBar = null;
    TextView durationText = null;
    /**
     * Each pick from the scroll view stores the preset and rebuilds playback with that length.
     */
    private DragItemScrollView.OnItemSelectedListener itemSelectedListener = new DragItemScrollView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            ImageDurationActivity.this.selectedDuration = ImageDurationActivity.this.durations[index];
            ImageDurationActivity.this.applyDuration(ImageDurationActivity.this.selectedDuration);
        }
    };

    @Override
    public void clickView(View view) {
        int id = view.getId();
        if (id == ResourceIds.ViewIds.cancelButton) {
            // 0 and -1 are the values of Activity.RESULT_CANCELED and RESULT_OK.
            setResult(0);
            onBackPressed();
        } else if (id == ResourceIds.ViewIds.saveButton) {
            Intent intent = new Intent();
            // Copies the clip range set by the last applyDuration into the clip, trim and range
            // fields so all three agree.
            this.videoOb.media = this.imageObject;
            this.videoOb.clipStart = this.imageObject.getClipStart();
            this.videoOb.clipEnd = this.imageObject.getClipEnd();
            this.videoOb.trimStart = this.videoOb.clipStart;
            this.videoOb.trimEnd = this.videoOb.clipEnd;
            this.videoOb.rangeStart = this.videoOb.clipStart;
            this.videoOb.rangeEnd = this.videoOb.clipEnd;
            this.videoOb.media.resetSortWeight();
            intent.putExtra("extra_media_objects", this.videoOb);
            setResult(-1, intent);
            onBackPressed();
        } else if (id == ResourceIds.ViewIds.applyToAllButton) {
            // Dialog id 1 is the only id onCreateDialog builds; any other id returns null.
            onCreateDialog(1).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded because onCreate finishes early without assigning playbackView when the intent
        // carries no image.
        if (this.playbackView != null) {
            this.playbackView.stop();
            this.playbackView.reset();
            this.playbackView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title = getString(ResourceIds.StringIds.imageDurationTitle);
        setContentView(ResourceIds.LayoutRes.activityImageDuration);
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        if (getResources().getConfiguration().orientation == 2) {
            this.isLandscape = true;
        } else {
            this.isLandscape = false;
        }
        this.videoOb = (VideoOb) getIntent().getParcelableExtra("video_info_key");
        // If media is not an image, or is null, the block below is skipped and the activity
        // finishes.
        this.imageObject = (ImageObject) this.videoOb.media;
        if (this.imageObject != null) {
            WindowManager wm = (WindowManager) getSystemService("window");
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // The landscape ratio uses the screen size minus 130 dp of width and 70 dp of height.
            float ratio = (float) (width - DisplayUtil.dpToPixel(130.0f)) / (height - DisplayUtil.dpToPixel(70.0f));
            PreviewFrameLayout previewLayout = (PreviewFrameLayout) findViewById(ResourceIds.ViewIds.previewContainer);
            if (this.isLandscape) {
                previewLayout.setAspectRatio(ratio);
            } else {
                previewLayout.setAspectRatio(AppConfig.previewAspectRatio);
                // INVISIBLE, so the panel still takes up its layout space.
                findViewById(ResourceIds.ViewIds.landscapePanel).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(ResourceIds.ViewIds.titleText)).setText(this.title);
            }
            this.durationText = (TextView) findViewById(ResourceIds.ViewIds.durationText);
            this.playButton = (ImageView) findViewById(ResourceIds.ViewIds.playButton);
            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the play button toggles between paused and playing.
                    if (ImageDurationActivity.this.playbackView.isEditorPlaying()) {
                        ImageDurationActivity.this.pausePlayback();
                    } else {
                        ImageDurationActivity.this.resumePlayback();
                    }
                }
            });
            this.durationScrollView = (DragItemScrollView) findViewById(ResourceIds.ViewIds.durationScrollView);
            this.seekBar = (SeekBar) findViewById(ResourceIds.ViewIds.seekBar);
            // Initial maximum from the image's own duration. It is replaced once playback reports
            // its real duration.
            this.seekBar.setMax(this.imageObject.getDuration());
            this.playbackView = (EnhancePlaybackView) findViewById(ResourceIds.ViewIds.playbackView);
            this.playbackView.setPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
                @Override
                public void onPlaybackStarted(EnhancePlaybackView mp) {
                    Log.e("onPlayerPrepared.", "...." + mp.getDuration() + "....");
                    // Progress callbacks are positions within this duration, so the seek bar's
                    // range must match it.
                    ImageDurationActivity.this.seekBar.setMax(mp.getDuration());
                    ImageDurationActivity.this.durationText.setText(TimeFormatter.formatTime(mp.getDuration(), true));
                    // Refits the inner preview frame to the dimensions the playback view reports.
                    ImageDurationActivity.this.setPreviewRatio(mp.getVideoWidth(), mp.getVideoHeight());
                }

                @Override
                public void onPlaybackProgress(EnhancePlaybackView mp, int position) {
                    ImageDurationActivity.this.seekBar.setProgress(position);
                }

                @Override
                public void onPlaybackEnded(EnhancePlaybackView mp) {
                    ImageDurationActivity.this.setImageResourceById(ResourceIds.ViewIds.playButton, ResourceIds.DrawableIds.playIcon);
                    ImageDurationActivity.this.setViewVisible(ResourceIds.ViewIds.playButton, true);
                }

                @Override
                public boolean onPlaybackError(int what, int extra) {
                    Log.e("onPlayerError", "what.." + what + ".....extra" + extra);
                    // Shows a message dialog on playback failure instead of leaving the preview
                    // blank.
                    DialogHelper.showMessage(ImageDurationActivity.this, "", "暂时无法预览，请重试！", 0);
                    return true;
                }
            });
            this.playbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ImageDurationActivity.this.playbackView.isEditorPlaying()) {
                        ImageDurationActivity.this.pausePlayback();
                    } else {
                        ImageDurationActivity.this.resumePlayback();
                    }
                }
            });
            // applyDuration below stops, resets and re-adds this media anyway, so this first add
            // is superseded.
            this.playbackView.addMedia(this.imageObject);
            applyDuration(this.imageObject.getDuration());
            this.selectedIndex = 0;
            // The duration the image arrived with, read before any preset is applied to it.
            int totalL = this.imageObject.getDuration();
            // Select the preset that matches the current duration within 200 ms; otherwise the first one
            int i = 0;
            while (true) {
                if (i < this.durations.length) {
                    if (this.durations[i] + 200 < totalL || totalL < this.durations[i] - 200) {
                        i++;
                    } else {
                        this.selectedIndex = i;
                        break;
                    }
                } else {
                    break;
                }
            }
            // The chosen preset replaces the image's own length even when no preset matched.
            this.selectedDuration = this.durations[this.selectedIndex];
            applyDuration(this.durations[this.selectedIndex]);
            this.durationScrollView.setOnItemSelectedListener(this.itemSelectedListener);
            // The picker is moved to the selection 200 ms later, reading selectedIndex when the
            // runnable runs.
            this.durationScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageDurationActivity.this.durationScrollView.setSelectedIndex(ImageDurationActivity.this.selectedIndex);
                }
            }, 200L);
            return;
        }
        finish();
    }

    @Override
    protected void onPause() {
        // Playback stops whenever the activity leaves the foreground. The play icon is shown again
        // so the user can restart it.
        pausePlayback();
        super.onPause();
    }

    final void pausePlayback() {
        // Pauses only if playing, but the play icon and visible button are set either way.
        if (this.playbackView.isEditorPlaying()) {
            this.playbackView.pause();
        }
        setImageResourceById(ResourceIds.ViewIds.playButton, ResourceIds.DrawableIds.playIcon);
        this.playButton.setVisibility(View.VISIBLE);
    }

    final void resumePlayback() {
        // Resumes without checking state. The button shows the pause icon and is animated by
        // AnimUtils.
        this.playbackView.resume();
        setImageResourceById(ResourceIds.ViewIds.playButton, ResourceIds.DrawableIds.pauseIcon);
        AnimUtils.animate(this, this.playButton);
    }

    @Override
    public void onBackPressed() {
        // Cancel, save and apply-to-all all end here. Playback stops at once, and the activity
        // finishes 300 ms later with no transition animation.
        this.playbackView.stop();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageDurationActivity.this.finish();
                ImageDurationActivity.this.overridePendingTransition(0, 0);
            }
        }, 300L);
    }

    private void applyDuration(int duration) {
        // Order matters: playback is stopped and reset before the image's length and clip range 0
        // to duration change. Re-adding the media then makes playback use the new length before it
        // resumes.
        this.playbackView.stop();
        this.playbackView.reset();
        this.imageObject.setSourceLength(duration);
        this.imageObject.setClipRange(0, duration);
        this.playbackView.addMedia(this.imageObject);
        resumePlayback();
    }

    protected final void setPreviewRatio(int width, int height) {
        ((PreviewFrameLayout) findViewById(ResourceIds.ViewIds.videoPreviewFrame)).setAspectRatio((double) width / height);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // "No" does nothing. "Yes" returns RESULT_OK with only selectedDuration under the
                // apply-to-all extra, without the edited VideoOb.
                return DialogHelper.createConfirmDialog(this, "", "确定应用到所有图片吗？", "否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, "是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_media_objects_ext_applytoall", ImageDurationActivity.this.selectedDuration);
                        ImageDurationActivity.this.setResult(-1, intent);
                        ImageDurationActivity.this.onBackPressed();
                    }
                });
            default:
                return null;
        }
    }
}
