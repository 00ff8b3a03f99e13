/*
 * Runs ML Kit selfie segmentation in stream mode with raw-size masks on bitmaps or NV21 preview
 * frames. Each mask is delivered either as its raw float buffer or as a white bitmap whose alpha
 * follows the mask values. create must run first; without it, or after release, every call reports
 * ERROR_INIT to the listener. syncProcess does nothing and invokes no callback.
 */
package com.dalrivio.camera.analyzer.engine.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.pelvovik.handler.analyzer.SegmentationEngine;
import com.dalrivio.camera.analyzer.listener.OnEngineSegmentationListener;

import java.nio.ByteBuffer;

public class MLKitSegmentationEngine extends SegmentationEngine {
    private Segmenter mSegmentation;

    @Override
    public void release() {
        if (mSegmentation != null) {
            mSegmentation.close();
            mSegmentation = null;
        }
    }

    @Override
    public void create() {
        SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder().setDetectorMode(SelfieSegmenterOptions.STREAM_MODE)
                .enableRawSizeMask().build();
        mSegmentation = Segmentation.getClient(options);
    }

    @Override
    public void syncProcess(Bitmap srcBitmap, OnEngineSegmentationListener listener) {

    }

    @Override
    public void asyncProcess(Bitmap srcBitmap, final OnEngineSegmentationListener listener, final int flags) {
        // The InputImage is built only when a segmenter exists, and the bitmap is passed with
        // rotation 0.
        process(mSegmentation == null ? null : InputImage.fromBitmap(srcBitmap, 0), listener, flags);
    }

    /**
     * A camera preview frame (NV21).
     */
    @Override
    public void asyncProcess(byte[] data, int width, int height, int rotation, OnEngineSegmentationListener listener, int flags) {
        process(mSegmentation == null ? null : InputImage.fromByteArray(data, width, height, rotation, InputImage.IMAGE_FORMAT_NV21),
                listener, flags);
    }

    private void process(InputImage image, final OnEngineSegmentationListener listener, final int flags) {
        if (mSegmentation != null) {
            Task<SegmentationMask> task = mSegmentation.process(image);
            task.addOnSuccessListener(mask -> {
                // Compared with ==, so only a flags value of exactly FLAG_USE_RAW_BUFFER_RESULT
                // yields the raw buffer; any other value, including one that combines more bits,
                // gets the bitmap.
                if (flags == FLAG_USE_RAW_BUFFER_RESULT)
                    listener.onSuccess(mask.getBuffer(), mask.getWidth(), mask.getHeight());
                else
                    listener.onSuccess(maskColorsFromByteBuffer(mask));
            });
            // Task failures reach onFail without error text, unlike the ERROR_INIT case.
            task.addOnFailureListener(e -> listener.onFail(""));
        } else {
            listener.onFail(SegmentationEngine.ERROR_INIT);
        }
    }

    private Bitmap maskColorsFromByteBuffer(SegmentationMask mask) {
        ByteBuffer byteBuffer = mask.getBuffer();
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        int[] colors = new int[maskWidth * maskHeight];
        // Reads one float per pixel in row order and advances the buffer position; a value of 0.5
        // gives alpha (int)127.5 = 127, and 1.0 gives 255.
        for (int i = 0; i < maskWidth * maskHeight; i++) {
            float backgroundConfidence = byteBuffer.getFloat();
            colors[i] = Color.argb((int) (255 * backgroundConfidence), 255, 255, 255);
        }
        return Bitmap.createBitmap(colors, maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
    }
}
