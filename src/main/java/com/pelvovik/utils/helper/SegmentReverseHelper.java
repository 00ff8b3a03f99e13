/*
 * Toggles a reversed cut-out on a picture. If the media's VideoOb is already in segment mode 2, it
 * is set back to 0. Otherwise the picture is decoded on a worker thread and run through an ML Kit
 * segmentation engine, and the person pixels become transparent. The result is saved as a
 * temporary png, and on the main thread its path and mode 2 are stored on the VideoOb, the editor
 * is refreshed, and the loading view and callback are ended. A failed decode, segmentation or save
 * reports false and leaves the VideoOb as it was.
 */
package com.pelvovik.utils.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.pelvovik.handler.analyzer.SegmentationEngine;
import com.dalrivio.camera.analyzer.engine.segmentation.MLKitSegmentationEngine;
import com.dalrivio.camera.analyzer.listener.OnEngineSegmentationListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.UriUtils;
import com.pelvovik.utils.Utils;

import java.nio.ByteBuffer;

/**
 * 抠像反选: 去掉人像、保留背景, 生成一张图 (VideoOb 分割模式 2); 已是反选时取消
 */
public class SegmentReverseHelper {

    /**
     * Receives whether the reverse, or its cancelling, took effect; after the background work it
     * is called on the main thread.
     */
    public interface OnReverseListener {
        void onResult(boolean success);
    }

    /**
     * The person mask is made once from the picture; only pictures can be reversed.
     */
    public static void reverse(MediaObject mediaObject, VideoHandlerListener listener, ILoading loading,
                               OnReverseListener callBack) {
        if (mediaObject == null || !(mediaObject.getTag() instanceof VideoOb)) {
            callBack.onResult(false);
            return;
        }
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        // Mode 2 means the reverse is on, so a second call turns it off without running
        // segmentation and without clearing the saved path.
        if (videoOb.getSegment() == 2) {
            videoOb.setSegment(0);
            refresh(listener);
            callBack.onResult(true);
            return;
        }
        if (!Utils.isImage(mediaObject)) {
            callBack.onResult(false);
            return;
        }
        String path = mediaObject.getMediaPath();
        // Content uris are converted to a file path because BitmapFactory.decodeFile reads only
        // paths.
        final String file = UriUtils.isUri(path) ? UriUtils.getAbsolutePath(null, path) : path;
        if (loading != null) {
            loading.showLoading();
        }
        // Results are posted to the main looper so that the VideoOb, the editor and the loading
        // view are only touched from the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        ThreadPoolUtils.execute(() -> {
            Bitmap src = BitmapFactory.decodeFile(file);
            if (src == null) {
                handler.post(() -> onEnd(loading, callBack, false));
                return;
            }
            SegmentationEngine engine = new MLKitSegmentationEngine();
            engine.create();
            engine.syncProcess(src, new OnEngineSegmentationListener() {
                @Override
                public void onSuccess(Bitmap maskBitmap) {
                    save(removePerson(src, maskBitmap));
                }

                @Override
                public void onSuccess(ByteBuffer maskBuffer, int width, int height) {
                    // One float of person confidence per pixel, as its alpha.
                    int[] colors = new int[width * height];
                    // Reading starts at the beginning of the buffer, and each getFloat advances
                    // it, so width*height floats fill the array in row order; a confidence of 0.5
                    // gives alpha (int)(255*0.5) = 127.
                    maskBuffer.rewind();
                    for (int i = 0; i < colors.length; i++) {
                        colors[i] = Color.argb((int) (255 * maskBuffer.getFloat()), 255, 255, 255);
                    }
                    save(removePerson(src, Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888)));
                }

                @Override
                public void onFail(String error) {
                    engine.release();
                    handler.post(() -> onEnd(loading, callBack, false));
                }

                private void save(Bitmap result) {
                    // Both outcomes release the engine: here on success and in onFail on failure.
                    engine.release();
                    String out = PathUtils.getTempFileNameForSdcard("segment_reverse", "png");
                    boolean saved = BitmapUtils.saveBitmapToFile(result, out, true);
                    handler.post(() -> {
                        if (saved) {
                            videoOb.setSegmentReversePath(out);
                            videoOb.setSegment(2);
                            refresh(listener);
                        }
                        onEnd(loading, callBack, saved);
                    });
                }
            });
        });
    }

    /**
     * Pixels where the mask marks the person (its alpha, scaled to the picture) become transparent.
     */
    private static Bitmap removePerson(Bitmap src, Bitmap mask) {
        // Scaling the mask to the picture's size makes pixel x,y of both bitmaps line up.
        Bitmap scaled = Bitmap.createScaledBitmap(mask, src.getWidth(), src.getHeight(), true);
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        result.setHasAlpha(true);
        int width = result.getWidth();
        int[] row = new int[width];
        int[] maskRow = new int[width];
        for (int y = 0; y < result.getHeight(); y++) {
            result.getPixels(row, 0, width, 0, y, width, 1);
            scaled.getPixels(maskRow, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int person = Color.alpha(maskRow[x]);
                // Alpha keeps only the share that is not person. A person value of 255 gives 0 and
                // 0 keeps the source alpha; 128 on an opaque pixel gives 255*127/255 = 127.
                int alpha = Color.alpha(row[x]) * (255 - person) / 255;
                // Only the alpha byte is replaced; the colour channels stay as they were in the
                // picture.
                row[x] = (row[x] & 0x00FFFFFF) | (alpha << 24);
            }
            result.setPixels(row, 0, width, 0, y, width, 1);
        }
        return result;
    }

    private static void refresh(VideoHandlerListener listener) {
        if (listener != null && listener.getEditor() != null) {
            listener.getEditor().refresh();
        }
    }

    /**
     * Shared ending for every background outcome: the loading view is hidden before the result is
     * reported.
     */
    private static void onEnd(ILoading loading, OnReverseListener callBack, boolean success) {
        if (loading != null) {
            loading.hideLoading();
        }
        callBack.onResult(success);
    }
}
