package com.rd.xpkuisdk.crop2;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The crop frame of the crop/rotate/mirror screen: the crop view with a square, a media-aspect
 * and a free mode. A tap previews (toggles playback).
 */
public class CropView extends com.rd.xpkuisdk.crop.CropView {
    public interface CropListener {
        void onCropPreview();

        void onCropChanged();
    }

    private CropListener cropListener;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropListener(CropListener listener) {
        cropListener = listener;
    }

    public void applySquare() {
        applyAspect(1, 1);
    }

    /** Keeps width : height, fitting the largest such frame centred in the current crop. */
    public void applyAspect(int width, int height) {
        if (width <= 0 || height <= 0) {
            applyFree();
            return;
        }
        aspect = width / (float) height;
        float cx = crop.centerX(), cy = crop.centerY();
        float w = Math.min(crop.width(), bounds.width());
        float h = w / aspect;
        if (h > Math.min(crop.height(), bounds.height())) {
            h = Math.min(crop.height(), bounds.height());
            w = h * aspect;
        }
        crop.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        clampCrop();
        refresh();
        onCropChangedInternal();
    }

    public void applyFree() {
        aspect = 0;
        refresh();
    }

    @Override
    protected void onCropChangedInternal() {
        if (cropListener != null) {
            cropListener.onCropChanged();
        }
    }

    @Override
    protected void onTapInternal() {
        if (cropListener != null) {
            cropListener.onCropPreview();
        }
    }

    @Override
    protected void onCropStartInternal() {
    }

    @Override
    protected void onCropEndInternal() {
    }
}
