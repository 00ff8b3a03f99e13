/*
 * Runs Android's FaceDetector on a bitmap or an NV21 camera frame and turns the largest face found
 * into face and skin points in 0 - 1 of the picture. create must be called first. It starts the
 * single worker thread that both asyncProcess variants queue onto; without it they report
 * ERROR_INIT at once. Work done on that thread comes back through a main-looper handler via
 * deliver, so async listeners are called on the main thread. syncProcess instead runs detect and
 * deliver on the caller's thread, and release stops the worker and drops deliveries still queued.
 */
package com.pelvovik.handler.analyzer.face;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;

import com.pelvovik.handler.analyzer.FaceEngine;
import com.pelvovik.listener.OnEngineFaceListener;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 人脸取点: finds the largest face of a picture (Android's face detector gives the eyes) and
 * places the face points from them, in 0 - 1 of the picture:
 * 0 left eye, 1 right eye, 2 nose, 3 mouth, 4 chin, 5/6 cheeks at eye height (left/right),
 * 7/8 cheeks at mouth height, 9/10 jaw beside the chin. skinPoints are the five senses:
 * eyes, nose, mouth corners.
 */
public class MLKitFaceEngine extends FaceEngine {

    /**
     * Pictures are made at most this wide for the detector.
     */
    private static final int MAX_WIDTH = 320;

    /**
     * Null until create and again after release; the async methods check it to know whether the
     * engine is ready.
     */
    private ExecutorService mExecutor;
    /**
     * Bound to the main looper, so every asynchronous result reaches its listener on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void create() {
        // Repeated calls keep the existing worker instead of starting another one.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void asyncProcess(Bitmap faceBitmap, OnEngineFaceListener faceListener) {
        if (mExecutor == null) {
            faceListener.onFail(ERROR_INIT);
            return;
        }
        // The copy is made on the caller's thread before the task is queued, so the caller may
        // change or recycle faceBitmap once this returns; the worker recycles only its own copy.
        final Bitmap bitmap = faceBitmap.copy(Bitmap.Config.RGB_565, false);
        mExecutor.execute(() -> {
            Result result = detect(bitmap);
            bitmap.recycle();
            mHandler.post(() -> deliver(result, faceListener));
        });
    }

    /**
     * A camera preview frame (NV21).
     */
    @Override
    public void asyncProcess(byte[] data, int width, int height, int rotation, OnEngineFaceListener listener) {
        if (mExecutor == null) {
            listener.onFail(ERROR_INIT);
            return;
        }
        // Cloned because the caller's buffer, often a reused preview buffer, may be overwritten
        // before the queued task runs.
        final byte[] frame = data.clone();
        mExecutor.execute(() -> {
            Bitmap bitmap = nv21ToBitmap(frame, width, height, rotation);
            // A failed conversion gives a null result, which deliver reports as no_face like a
            // picture without a face.
            Result result = bitmap == null ? null : detect(bitmap);
            if (bitmap != null) {
                bitmap.recycle();
            }
            mHandler.post(() -> deliver(result, listener));
        });
    }

    @Override
    public void syncProcess(Bitmap faceBitmap, OnEngineFaceListener faceListener) {
        Bitmap bitmap = faceBitmap.copy(Bitmap.Config.RGB_565, false);
        Result result = detect(bitmap);
        bitmap.recycle();
        deliver(result, faceListener);
    }

    @Override
    public void release() {
        if (mExecutor != null) {
            // shutdownNow interrupts the worker and discards tasks not yet started; the null field
            // makes later async calls fail with ERROR_INIT until create runs again.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        // A null token removes every pending message of this handler, so results already posted
        // but not yet delivered are dropped.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A null result becomes onFail("no_face"); otherwise the eleven face points, the five skin
     * points and the detector's confidence go to onSuccess.
     */
    private static void deliver(Result result, OnEngineFaceListener listener) {
        if (result == null) {
            listener.onFail("no_face");
        } else {
            listener.onSuccess(result.facePoints, result.skinPoints, result.score);
        }
    }

    private static Bitmap nv21ToBitmap(byte[] data, int width, int height, int rotation) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The frame goes through a JPEG at quality 80 because BitmapFactory cannot decode raw
        // NV21; a failed compression gives null.
        if (!image.compressToJpeg(new Rect(0, 0, width, height), 80, out)) {
            return null;
        }
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A rotation of 0 or any multiple of 360 needs no matrix, so the decoded bitmap is
        // returned as it is.
        if (bitmap == null || rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the same object, so the source is recycled only when a new
        // bitmap was made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static Result detect(Bitmap src) {
        // The detector wants RGB_565 and an even width.
        float scale = Math.min(1f, (float) MAX_WIDTH / src.getWidth());
        // E.g. a 640 x 480 source gets scale 0.5, w 320 and h 240; a 301-wide source keeps scale 1
        // and is rounded down to w 300.
        int w = Math.max(2, (int) (src.getWidth() * scale) / 2 * 2);
        int h = Math.max(2, (int) (src.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(src, w, h, true);
        if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
            Bitmap b = bitmap.copy(Bitmap.Config.RGB_565, false);
            // Only bitmaps made here are recycled, never src, which belongs to the caller.
            if (bitmap != src) {
                bitmap.recycle();
            }
            bitmap = b;
        }
        // At most three faces are looked for; count says how many slots were filled.
        FaceDetector.Face[] faces = new FaceDetector.Face[3];
        int count = new FaceDetector(w, h, faces.length).findFaces(bitmap, faces);
        if (bitmap != src) {
            bitmap.recycle();
        }
        FaceDetector.Face best = null;
        for (int i = 0; i < count; i++) {
            // The face with the largest eye distance, that is the largest face, is kept.
            if (faces[i] != null && (best == null || faces[i].eyesDistance() > best.eyesDistance())) {
                best = faces[i];
            }
        }
        if (best == null || best.eyesDistance() <= 0) {
            return null;
        }
        PointF mid = new PointF();
        best.getMidPoint(mid);
        float d = best.eyesDistance();
        Result result = new Result();
        result.score = best.confidence();
        // Face proportions from the eye distance d: nose 0.8 d, mouth 1.3 d, chin 2 d below the
        // eyes; the face is 2 d wide.
        float[][] p = {
                {-d / 2, 0}, {d / 2, 0}, {0, 0.8f * d}, {0, 1.3f * d}, {0, 2f * d},
                {-d, 0}, {d, 0}, {-0.9f * d, 1.3f * d}, {0.9f * d, 1.3f * d}, {-0.5f * d, 1.9f * d}, {0.5f * d, 1.9f * d}};
        result.facePoints = new PointF[p.length];
        for (int i = 0; i < p.length; i++) {
            // Offsets are pixels of the scaled bitmap, so dividing by w and h gives 0 - 1: with
            // mid (160, 120), d 40 and 320 x 240, the left eye is (140 / 320, 120 / 240) =
            // (0.4375, 0.5).
            result.facePoints[i] = new PointF((mid.x + p[i][0]) / w, (mid.y + p[i][1]) / h);
        }
        // Eyes and nose match the face points; the mouth corners sit 0.45 d left and right of the
        // mouth centre.
        float[][] s = {{-d / 2, 0}, {d / 2, 0}, {0, 0.8f * d}, {-0.45f * d, 1.3f * d}, {0.45f * d, 1.3f * d}};
        result.skinPoints = new PointF[s.length];
        for (int i = 0; i < s.length; i++) {
            result.skinPoints[i] = new PointF((mid.x + s[i][0]) / w, (mid.y + s[i][1]) / h);
        }
        return result;
    }

    /**
     * One detection handed to deliver; detect fills both point arrays and the score before
     * returning it, so a non-null Result always carries all three.
     */
    private static class Result {
        PointF[] facePoints;
        PointF[] skinPoints;
        float score;
    }
}
