/*
 * Wraps an MNNKit face detector that is built asynchronously in video mode and shared through one
 * instance, turning bitmaps into face reports and key points. createFaceAnalyzer only stores the
 * application context and drops any existing detector. The next inference call starts creation,
 * and calls return null until the async callback stores the detector. Both inference and release
 * hold the same lock, so release cannot free the detector during a running inference.
 */
package com.dalrivio.camera.analyzer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;
import com.alibaba.android.mnnkit.monitor.MNNMonitor;

public class MNNKitFaceManager {
    private static final String TAG = "MNNKitFaceManager";
    private static volatile MNNKitFaceManager sInstance;
    /**
     * Static, so it outlives detector releases; while it is null, inference never starts creation.
     */
    private static Context mContext;
    private FaceDetector mFaceDetector;
    /**
     * Set before the async request and cleared in both callbacks, so repeated inference calls
     * during creation do not start a second one.
     */
    private boolean creating = false;
    private final Object lock = new Object();

    private MNNKitFaceManager() {
    }

    public static MNNKitFaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new MNNKitFaceManager();
        }
        return sInstance;
    }

    public MNNKitFaceManager createFaceAnalyzer(Context context) {
        mContext = context.getApplicationContext();
        // Releasing here means the next inference rebuilds the detector with the context just
        // stored.
        release();
        return this;
    }

    private void createFaceAnalyzerImp(Context context) {
        creating = true;
        FaceDetector.FaceDetectorCreateConfig config = new FaceDetector.FaceDetectorCreateConfig();
        config.mode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
        FaceDetector.createInstanceAsync(context, config, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector instance) {
                mFaceDetector = instance;
                creating = false;
            }

            @Override
            public void onFailed(int error, Error e) {
                Log.e(TAG, "onFailed: " + error + " " + e);
                creating = false;
            }
        });
        MNNMonitor.setMonitorEnable(false);
    }

    public void release() {
        synchronized (lock) {
            if (mFaceDetector != null) {
                mFaceDetector.release();
                mFaceDetector = null;
            }
        }
    }


    public FaceDetectionReport[] inference(Bitmap input) {
        // The detector is created lazily on first use
        if ((mFaceDetector == null && !creating) && mContext != null) {
            createFaceAnalyzerImp(mContext);
        }
        FaceDetectionReport[] reports;
        synchronized (lock) {
            if (mFaceDetector != null) {
                try {
                    reports = mFaceDetector.inference(input, 0L, 0, 0, MNNFlipType.FLIP_NONE);
                    return reports;
                } catch (Exception e) {
                    Log.e(TAG, "inference: "+e.getMessage());
                    // Exceptions from the detector are logged and become a null result, the same
                    // value returned while no detector exists.
                    return null;
                }
            }
        }
        return null;
    }

    public PointF[] getPointFList(FaceDetectionReport report, float width, float height) {
        // Always returns 106 slots; if the report or its key points are null, or there are fewer
        // than 212 floats, every slot stays null.
        PointF[] pointList = new PointF[106];
        if (report != null && report.keyPoints != null) {
            if (report.keyPoints.length >= 212) {
                for (int j = 0; j < 106; j++) {
                    int k = j * 2;

                    // Key points are x, y pairs, so point j reads indices 2j and 2j+1; with width
                    // 720 and height 1280, a pair 360, 640 becomes 0.5, 0.5.
                    pointList[j] = new PointF(report.keyPoints[k] / width, report.keyPoints[k + 1] / height);
                }
            }
        }
        return pointList;
    }
}
