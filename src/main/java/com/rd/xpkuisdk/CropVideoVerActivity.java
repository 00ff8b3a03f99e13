/*
 * Lets the user slide a vertical crop window over a playing video, records where the window sits
 * over time, and turns that record into timed crop segments on the video object. The crop view,
 * the side slider (HandLine) and the chart stay in step: moving either the crop or the slider
 * updates the other as fractions of the crop bounds height. The playback listener samples the crop
 * rect into the chart in Hand mode, and otherwise replays the nearest recorded sample. Setup is
 * deferred through posted runnables so view sizes exist before bounds and slider margins are
 * computed.
 */
package com.rd.xpkuisdk;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.DisplayUtil;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.crop.CropView;
import com.rd.xpkuisdk.model.ChartSample;
import com.rd.xpkuisdk.ui.ChartView;
import com.rd.xpkuisdk.ui.HandLine;
import com.rd.xpkuisdk.utils.DialogHelper;

public class CropVideoVerActivity extends BaseActivity {

    EnhancePlaybackView playbackView;

    /**
     * Becomes true only in onPlaybackStarted; it gates every rebuildPath call, which needs the
     * player's current position.
     */
    boolean playbackReady = false;

    CropView cropView;

    private PreviewFrameLayout previewLayout;

    HandLine handLine;

    VideoObject videoObject;

    ChartView chartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = getString(R.string.rd_crop_video);
        setContentView(R.layout.rd_activity_cropvideo_ver);
        // Without a video under this key the activity finishes at once, leaving playbackView
        // unassigned, which is why onDestroy checks it for null.
        Parcelable extra = getIntent().getParcelableExtra("video_info_key");
        if (extra == null) {
            finish();
            return;
        }
        videoObject = (VideoObject) extra;

        chartView = (ChartView) findViewById(R.id.chart);

        chartView.setDragListener(new ChartView.DragListener() {
            public void onDragStart() {
                playbackView.pause();
            }

            public void onDragMove(int timeline) {
                playbackView.seekTo(timeline);
                /*polyline preview*/
                ChartSample sample = chartView.findNearestPoint(timeline);
                if (sample != null) {
                    cropView.setCropRect(sample.getCropRect());
                    handLine.setRange((sample.getCropRect().top + 0) / ((double) cropView.getBounds().height()), (sample.getCropRect().bottom + 0) / ((double) cropView.getBounds().height()));
                }
            }

            public void onDragEnd(int timeline) {
                playbackView.seekTo(timeline);
            }
        });

        handLine = (HandLine) findViewById(R.id.rc_top_progress);
        cropView = (CropView) findViewById(R.id.rc_cropview);
        findViewById(R.id.title).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(pageName);

        cropView.setCropListener(cropListener);
        handLine.setDragListener(handLineListener);

        playbackView = (EnhancePlaybackView) findViewById(R.id.edt_playback);

        playbackView.setPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
            // mLastProgress is the time of the last sample; nextProgress is the time the next
            // sample is due.
            int mLastProgress, nextProgress;

            @Override
            public void onPlaybackStarted(EnhancePlaybackView v) {
                // The chart's time axis is sized to the video duration once the player reports its
                // start.
                chartView.setDivisions(v.getDuration());
                playbackReady = true;
                mLastProgress = 0;
            }

            @Override
            public boolean onPlaybackError(int what, int extra) {
                Log.e("onPlayerError", "what.." + what + ".....extra" + extra);
                // Logs the codes, shows a dialog and returns true to the player listener.
                DialogHelper.show(CropVideoVerActivity.this, "", "\u6682\u65f6\u65e0\u6cd5\u9884\u89c8\uff0c\u8bf7\u91cd\u8bd5\uff01", 0);
                return true;
            }

            @Override
            public void onPlaybackEnded(EnhancePlaybackView v) {
                // In Hand mode a final point at the full duration closes the recording. y is the
                // crop top within its travel range, e.g. height 1000, crop height 400, top 300
                // gives 300/600 = 0.5; 0 is top-most, 1 bottom-most.
                if (chartView.getMode() == ChartView.TouchMode.Hand) {
                    RectF r = cropView.getCropRect();
                    double y = (r.top + 0.0) / (cropView.getBounds().height() - r.height());
                    chartView.addPoint(v.getDuration(), r, y);
                }
                chartView.startRecording();
                // After 100 ms the chart switches to Auto, so the next run replays the recorded
                // path, and the pause icon is shown.
                playbackView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartView.setMode(ChartView.TouchMode.Auto);
                        cropView.setOverlayBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rd_icon_video_pause));
                    }
                }, 100);

                // Reset so the next run samples from the start.
                mLastProgress = 0;
            }

            @Override
            public void onPlaybackProgress(EnhancePlaybackView v, int msec) {

                // sample the crop position at most every 250 ms
                nextProgress = mLastProgress + 250;

                // mLastProgress moves to msec, and a jump back before it samples at once.
                if (msec > nextProgress || msec < mLastProgress) {


                    if (chartView.getMode() == ChartView.TouchMode.Hand) {
                        RectF r = cropView.getCropRect();
                        double y = (r.top + 0.0) / (cropView.getBounds().height() - r.height());
                        chartView.addPoint(msec, r, y);
                    } else {
                        chartView.moveCursor(msec);
                        // virtual Crop
                        cropView.setCropEnabled(false);
                        ChartSample sample = chartView.findNearestPoint(msec);
                        if (sample != null) {
                            cropView.setCropRect(sample.getCropRect());
                            handLine.setRange((sample.getCropRect().top + 0) / ((double) cropView.getBounds().height()), (sample.getCropRect().bottom + 0) / ((double) cropView.getBounds().height()));
                        }
                    }
                    mLastProgress = msec;
                }
            }
        });


        // Crop rects and segments already on the video object are cleared before it goes to the
        // player, so the recording starts fresh.
        videoObject.setCropRects(null, null);
        videoObject.removeSegment();
        videoObject.setRectsWithSize(null, null, 0, 0);
        playbackView.addMedia(videoObject);
        cropView.setCropEnabled(true);


        previewLayout = (PreviewFrameLayout) findViewById(R.id.previewframelayout);
        // Preview keeps the video's shape, e.g. 1920x1080 gives 1.78.
        double scaleFix = videoObject.getWidth() / ((double) videoObject.getHeight());
        previewLayout.setAspectRatio(scaleFix);

        // Deferred so that initCropArea runs after the first layout pass.
        playbackView.postDelayed(new Runnable() {
            @Override
            public void run() {
                initCropArea(videoObject.getWidth(), videoObject.getHeight());
            }
        }, 100);
    }

    @Override
    protected void onPause() {
        pausePlayback();
        super.onPause();
    }

    private void pausePlayback() {
        if (playbackView.isEditorPlaying()) {
            playbackView.pause();
        }
    }

    private CropView.CropViewListener cropListener = new CropView.CropViewListener() {
        @Override
        public void onCropChanged() {

            // Keeps the slider in step with the crop as top and bottom fractions of bounds height.
            double startx = cropView.getCropRect().top + 0.0;
            double y = startx / cropView.getBounds().height();
            double y1 = cropView.getCropRect().bottom + 0.0;
            double y2 = y1 / cropView.getBounds().height();
            handLine.setRange(y, y2);

            if (playbackReady) {
                chartView.rebuildPath(playbackView.getCurrentPosition());
            }
        }

        @Override
        public void onPlayToggle() {
            // When pausing, the pause icon stays shown. When resuming, the play icon flashes for
            // 500 ms and is then cleared.
            if (playbackView.isEditorPlaying()) {
                pausePlayback();
                cropView.setOverlayBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rd_icon_video_pause));
            } else {
                playbackView.resume();
                cropView.setOverlayBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rd_icon_video_play));
                cropView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cropView.setOverlayBitmap(null);
                    }
                }, 500);
            }
        }

        @Override
        public void onCropStart() {
            // Re-enables touch cropping while playing, undoing the setCropEnabled(false) of Auto
            // replay so the user can take over.
            if (playbackView.isEditorPlaying()) {
                cropView.setCropEnabled(true);
            }
        }

        @Override
        public void onCropEnd() {

            chartView.stopRecording();
        }
    };


    @Override
    protected void onDestroy() {
        // Null when onCreate finished early for lack of a video.
        if (playbackView != null) {
            playbackView.stop();
            playbackView.reset();
            playbackView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Playback stops first; the activity closes 300 ms later with no transition animation.
        playbackView.stop();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CropVideoVerActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        }, 300);
    }

    @Override
    public void clickView(View v) {

        int id = v.getId();
        if (id == R.id.title_left) {

            setResult(RESULT_CANCELED);
            onBackPressed();
        } else if (id == R.id.title_right) {

            videoObject.setCropRects(null, null);
            SparseArray<ChartSample> pts = chartView.getPoints();
            // Each segment is as tall as the video is wide, giving a width-by-width band of the
            // frame.
            int cropHeight = videoObject.getWidth();

            RectF viewRect = cropView.getBounds();

            RectF wndRect = cropView.getCropRect();
            // Maps the window top from view units to video pixels, e.g. video height 1920, bounds
            // height 960 and top 240 give 480, so a 1080-wide video yields Rect(0, 480, 1080,
            // 1560).
            int top = (int) (videoObject.getHeight() * wndRect.top / viewRect.height());
            Rect rect = new Rect(0, top, videoObject.getWidth(),
                    top + cropHeight);
            // The current crop becomes the segment at time 0; each recorded sample then adds one
            // at its own position.
            videoObject.addSegment(rect, 0);
            int size = pts.size();
            for (int i = 0; i < size; i++) {
                ChartSample sample = pts.valueAt(i);
                wndRect = sample.getCropRect();
                top = (int) (videoObject.getHeight() * wndRect.top / viewRect.height());
                rect = new Rect(0, top, videoObject.getWidth(),
                        top + cropHeight);
                videoObject.addSegment(rect, sample.getPosition());
            }

            // With no samples, the first rect is added again at the full duration.
            if (size == 0) {

                videoObject.addSegment(rect, videoObject.getDuration());
            }
            Intent intent = new Intent();
            intent.putExtra("video_info_key", videoObject);
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    }


    /**
     * Crop bounds in video pixel units, filled by initCropArea.
     */
    private RectF cropBounds;

    /**
     * Runs in two steps 150 ms apart: first it sets bounds and places the slider, then it syncs
     * the slider range, hides the mask and clears the chart.
     */
    protected final void initCropArea(int w, int h) {
        cropBounds = new RectF(0, 0, w, h);

        int delay = 150;
        handLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropView.initBounds(cropBounds, cropBounds);
                cropView.layoutCrop();
                cropView.refresh();
                // Calls the listener by hand so the slider picks up the initial crop before any
                // touch.
                cropListener.onCropChanged();

                DisplayMetrics m = DisplayUtil.getDisplayMetrics();
                int handWidth = handLine.getWidth();
                int cropHeight = cropView.getHeight();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(handWidth, cropHeight);
                int t = cropView.getTop();

                // The left margin puts the slider 45 px from the right screen edge, with its top
                // aligned to the preview layout.
                lp.setMargins(m.widthPixels - 45, previewLayout.getTop(), m.widthPixels, t + cropHeight);
                handLine.setLayoutParams(lp);

                handLine.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        double startY = cropView.getCropRect().top + 0.0;
                        double y = startY / cropView.getBounds().height();
                        double endY = cropView.getCropRect().bottom + 0.0;
                        double y2 = endY / cropView.getBounds().height();
                        handLine.setRange(y, y2);
                        setViewVisible(R.id.first_mask, false);
                        cropView.setOverlayBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rd_icon_video_pause));
                        // Points from before setup are dropped so recording begins empty.
                        chartView.clearPoints();
                    }
                }, 150);
            }
        }, delay);
    }

    private HandLine.RangeListener handLineListener = new HandLine.RangeListener() {

        @Override
        public void onDragStart() {
            // The chart path is rebuilt from the current position when a slider drag starts.
            if (playbackReady) {
                chartView.rebuildPath(playbackView.getCurrentPosition());
            }
        }

        @Override
        public void onRangeChanged(double startY, double endY) {
            // Inverse of the slider mapping, e.g. 0.2 and 0.75 on height 1000 give a crop from 200
            // to 750 spanning the full bounds width.
            float newY = (float) (startY * cropView.getBounds().height());
            float newEnd = (float) (endY * cropView.getBounds().height());

            cropView.setCropRect(new RectF(cropView.getBounds().left, newY, cropView.getBounds().right, newEnd));
        }
    };
}
