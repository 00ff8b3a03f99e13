/*
 * Tracks an object over a video's timeline and shows progress in a loading dialog. startTrack
 * takes one reference snapshot to fix the first-frame offset, then a pooled thread snapshots
 * frames at a fixed step and queues each to a single-thread executor, where ProcessImage hands it
 * to TrackingProcessing and collects the results. Progress and dialog changes are posted to the UI
 * thread, and finishTrack passes the collected list to the Callback. A cancel from the dialog sets
 * a flag and shuts the executor down, which stops the snapshot loop and suppresses the callback.
 */
package com.pelvovik.fragment.track;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.pelvovik.R;
import com.pelvovik.fragment.track.bean.ITrackFrameParam;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TrackProcessHelper {
    private static final String TAG = "TrackProcessHelper";
    private Context mContext;
    private Callback mCallback;
    /**
     * Written from the dialog listener on the UI thread and read by the snapshot loop, the
     * executor thread and posted UI tasks, hence volatile.
     */
    private volatile boolean bCancelTracking = false;

    private final AtomicInteger threadNumber = new AtomicInteger();
    private final ThreadFactory threadFactory = runnable -> new Thread(runnable, "Track thread pool-" + threadNumber.getAndIncrement());
    /**
     * A single thread keeps frames in submission order, so the tracker state moves forward one
     * frame at a time. After a cancel this executor is shut down until the next run replaces it, so
     * later execute calls throw RejectedExecutionException, and the catch in the snapshot loop
     * swallows it.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor(threadFactory);

    /**
     * Results in time order, appended on the executor thread; the callback receives this same list
     * object, which the next startTrack clears.
     */
    private List<ITrackFrameParam> mList = new ArrayList<>();
    /**
     * Position in seconds of the last accepted frame; startTrack sets it to negative infinity so
     * the first frame always passes the position > nLast check.
     */
    private float nLast = 0;
    /**
     * Rect from the last frame that produced a result, passed to TrackingProcessing so a frame it
     * misses can reuse it.
     */
    private RectF nLastTrackRectF;
    private ITracker mTracker;
    private TrackingProcessing mTrackingProcessing;
    private LoadingDialog mLoadingDialog;

    public interface Callback {
        void onEnd(List<ITrackFrameParam> mList);
    }

    public TrackProcessHelper(Context context, ITracker tracker, Callback callback,
                              TrackingProcessing trackingProcessing) {
        mContext = context;
        mTracker = tracker;
        mCallback = callback;
        mTrackingProcessing = trackingProcessing;
    }

    /**
     * Work runs on a ThreadPoolUtils thread in two phases: one snapshot at time feeds
     * processFrameStatic, whose rect sets the offset dx, dy; then frames from the timeline start
     * to its end are captured and queued in order. Capture of the next frame overlaps with
     * tracking of the previous one on the executor.
     */
    public void startTrack(VirtualVideo virtualVideo, float time, int bitmapWidth, int bitmapHeight,
                           RectF showRectF, float time_delta) {
        bCancelTracking = false;
        if (executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor(threadFactory);
        }
        showLoading(0);
        mList.clear();
        nLast = Float.NEGATIVE_INFINITY;
        nLastTrackRectF = null;
        ThreadPoolUtils.executeEx(() -> {
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Rect firstRect = null;
            if (virtualVideo.getSnapshot(mContext, time, bitmap, true)) {
                firstRect = processFrameStatic(bitmap);
            }
            // processBitmapStatic always builds a Rect, so firstRect stays null only when the
            // snapshot fails; the run then ends with the dialog dismissed and no callback.
            if (firstRect == null) {
                bitmap.recycle();
                dismissLoading();
                return;
            }
            // 计算出首帧的偏移量
            float dx = firstRect.centerX() * 1.0f / bitmap.getWidth() - showRectF.centerX();
            float dy = firstRect.centerY() * 1.0f / bitmap.getHeight() - showRectF.centerY();
            bitmap.recycle();

            updateProgress(0);
            long trackStartMs = System.currentTimeMillis();
            float startS = Utils.ms2s(mTracker.getTimeLineFrom());
            float endS = Utils.ms2s(mTracker.getTimeLineTo());
            float delta = endS - startS;
            // The step is at least 0.1 s; time_delta 0.08 gives 0.16.
            float step = Math.max(0.1f, time_delta * 2f);
            // 从时间线起点逐帧截图并交给跟踪线程处理
            float position = startS;
            while (position <= endS && !bCancelTracking) {
                long frameStartMs = System.currentTimeMillis();
                Bitmap frame = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                if (virtualVideo.getSnapshot(mContext, position, frame, true)) {
                    try {
                        // Progress is the percent of the range covered, and a zero-length range
                        // reports 100; isLast marks the frame at endS, which triggers finishTrack.
                        executorService.execute(new ProcessImage(frame, position, showRectF, dx, dy, position >= endS,
                                delta > 0 ? (position - startS) * 100 / delta : 100));
                    } catch (RuntimeException e) {
                        e.printStackTrace();//defend crash
                        frame.recycle();
                    }
                } else {
                    frame.recycle();
                    // When the final snapshot fails, finishTrack is queued behind the frames still
                    // pending, so the callback sees all of them.
                    if (position >= endS) {
                        try {
                            executorService.execute(this::finishTrack);
                        } catch (RuntimeException e) {
                            e.printStackTrace();//defend crash
                        }
                    }
                }
                long frameEndMs = System.currentTimeMillis();
                float remaining = endS - position;
                LogUtil.i(TAG, "startTrack: " + position + "  " + (frameEndMs - frameStartMs) + "ms");
                // The last step is cut to the remaining time so the loop lands on endS and then
                // stops. Example: range 0 to 0.25 with step 0.1 visits about 0, 0.1, 0.2 and 0.25.
                if (remaining <= 0) {
                    break;
                }
                position += Math.min(step, remaining);
            }
            long trackEndMs = System.currentTimeMillis();
            LogUtil.i(TAG, "startTrack: " + delta + "S,  du:" + (trackEndMs - trackStartMs) + " ms");
            virtualVideo.reset();
        });
    }

    class ProcessImage implements Runnable {
        private Bitmap bitmap;
        private float position;
        private RectF showRectF;
        private float dx, dy;
        private boolean isLast;
        private float progressItem;

        public ProcessImage(Bitmap bitmap, float position, RectF showRectF, float dx, float dy,
                            boolean isLast, float progressItem) {
            this.bitmap = bitmap;
            this.position = position;
            this.showRectF = showRectF;
            this.dx = dx;
            this.dy = dy;
            this.isLast = isLast;
            this.progressItem = progressItem;
        }

        @Override
        public void run() {

            // A null item means tracking failed with no earlier rect; the frame still advances
            // nLast and progress but adds nothing to mList.
            ITrackFrameParam item = mTrackingProcessing.processBitmap(mTracker, bitmap, position,
                    showRectF, dx, dy, nLastTrackRectF);
            LogUtil.i(TAG, "run: --------------->" + position + " nLast:" + nLast + isLast);
            // A frame whose position is not after the last accepted one is dropped; its bitmap is
            // still recycled and no progress is reported.
            if (position > nLast) {
                nLast = position;
                if (item != null) {
                    nLastTrackRectF = item.trackRectF;
                    mList.add(item);
                }
                bitmap.recycle();
                updateProgress(progressItem);
                if (isLast) {
                    finishTrack();
                }
            } else {
                Log.e(TAG, "run: error......." + position + " " + item);
                bitmap.recycle();
            }
        }

    }

    private Rect processFrameStatic(Bitmap bitmapName) {
        return mTrackingProcessing.processBitmapStatic(bitmapName);
    }

    /**
     * Returns early after a cancel, so a cancelled run never reaches the callback.
     */
    private void finishTrack() {
        if (bCancelTracking) {
            return;
        }
        dismissLoading();
        mCallback.onEnd(mList);
    }

    private void dismissLoading() {
        getActivity().runOnUiThread(() -> {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        });
    }

    /**
     * mContext must be an Activity; any other Context throws ClassCastException here.
     */
    private Activity getActivity() {
        return (Activity) mContext;
    }

    /**
     * Rounds to two decimals, half up, so 33.3333 shows as 33.33. The cancel check runs on the UI
     * thread because a late update would otherwise reach showLoading after the dialog was cleared
     * and build a new one.
     */
    private void updateProgress(float progress) {
        getActivity().runOnUiThread(() -> {
            if (bCancelTracking)
                return;
            showLoading(new BigDecimal(progress)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        });
    }

    /**
     * Creates the dialog once and reuses it until dismissed. Its listener cancels the run: it sets
     * the flag, stops the executor with shutdownNow and drops the dialog, so the next call here
     * builds a fresh one.
     */
    public void showLoading(float progress) {
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog.Builder(mContext)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(() -> {
                        bCancelTracking = true;
                        executorService.shutdownNow();
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }).create();
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.setProgress(mContext.getString(R.string.vemultitrack_tracking_processing,
                progress));
    }
}
