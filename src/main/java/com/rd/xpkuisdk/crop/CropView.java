/*
 * Shows a crop rectangle kept in video pixels inside a bounds rectangle, drawn scaled to fit the
 * view. layoutCrop computes the scale and offsets that map video pixels to view pixels. toView
 * applies that mapping for drawing and touch hit tests, and touch deltas are divided by the same
 * scale to map back. onTouchEvent picks resize, move or none on touch-down, starts dragging only
 * after the finger travels more than 8 px, and clamps the crop after each step; a release without
 * that travel is a tap. Listener callbacks go through protected hooks that subclasses may
 * override.
 */
package com.rd.xpkuisdk.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A crop frame over the video. The crop and its bounds are in video pixels; the view fits the
 * bounds into itself. Dragging inside the frame moves it, dragging near a corner resizes it
 * (keeping the aspect when one is set); a tap toggles playback. An overlay bitmap (play/pause
 * mark) shows in the middle.
 */
public class CropView extends View {
    public interface CropViewListener {
        void onCropChanged();

        void onPlayToggle();

        void onCropStart();

        void onCropEnd();
    }

    /**
     * Lower limit, in video pixels, applied to the new width during a resize, and to the height
     * when no aspect is set.
     */
    private static final float MIN_SIZE = 32f;
    protected final RectF bounds = new RectF();
    protected final RectF crop = new RectF();
    /** width / height to keep while resizing; 0 for free. */
    protected float aspect;
    private boolean cropEnabled = true;
    private Bitmap overlay;
    private String label;
    private CropViewListener listener;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The crop mapped into view pixels; it is refilled before each draw and on each touch-down.
     */
    private final RectF viewCrop = new RectF();
    /**
     * Set by layoutCrop, so that view = video × scale + offset.
     */
    private float scale = 1f, offsetX, offsetY;
    private float lastX, lastY, downX, downY;
    private int dragMode; // 0 none, 1 move, 2 resize
    /**
     * Becomes true once the finger is more than 8 px from the down point; this is what separates
     * taps from drags.
     */
    private boolean moved;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(Color.argb(128, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCropListener(CropViewListener listener) {
        this.listener = listener;
    }

    /** The bounds the crop stays in, and the crop, in video pixels. */
    public void initBounds(RectF bounds, RectF crop) {
        this.bounds.set(bounds);
        this.crop.set(crop);
        // Only stores and clamps; scale and drawing update once refresh runs, as setCropRect does.
        clampCrop();
    }

    public void setCropRect(RectF crop, RectF bounds) {
        // initBounds takes bounds first, so the arguments are swapped here.
        initBounds(bounds, crop);
        refresh();
    }

    public void setCropRect(RectF crop) {
        this.crop.set(crop);
        clampCrop();
        refresh();
    }

    /** A copy of the crop, in video pixels. */
    public RectF getCropRect() {
        // Returns a copy, so changing the result does not move the crop.
        return new RectF(crop);
    }

    public RectF getBounds() {
        return new RectF(bounds);
    }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        overlay = bitmap;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** Works out how the bounds fit the view. */
    public void layoutCrop() {
        // With empty bounds, or a view not yet laid out, the mapping falls back to identity.
        if (bounds.width() <= 0 || bounds.height() <= 0 || getWidth() == 0 || getHeight() == 0) {
            scale = 1f;
            offsetX = offsetY = 0;
            return;
        }
        // Fits the whole bounds inside the view, keeping its aspect, and centers it. For example,
        // bounds 1920x1080 at the origin in a 1000x500 view give scale 500/1080 ≈ 0.463, offsetX ≈
        // (1000 − 888.9)/2 ≈ 55.6 and offsetY 0.
        scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        offsetX = (getWidth() - bounds.width() * scale) / 2f - bounds.left * scale;
        offsetY = (getHeight() - bounds.height() * scale) / 2f - bounds.top * scale;
    }

    public void refresh() {
        layoutCrop();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // layoutCrop reads the view's size, so it is redone whenever the size changes.
        layoutCrop();
    }

    protected void clampCrop() {
        if (bounds.isEmpty()) {
            return;
        }
        if (crop.isEmpty()) {
            crop.set(bounds);
        }
        // The crop is first limited to the size of the bounds, then shifted, not shrunk, back
        // inside. For example, bounds 0,0,100,100 and crop 80,10,130,60 give 50,10,100,60.
        float w = Math.min(crop.width(), bounds.width());
        float h = Math.min(crop.height(), bounds.height());
        float left = Math.max(bounds.left, Math.min(crop.left, bounds.right - w));
        float top = Math.max(bounds.top, Math.min(crop.top, bounds.bottom - h));
        crop.set(left, top, left + w, top + h);
    }

    protected void onCropChangedInternal() {
        if (listener != null) {
            listener.onCropChanged();
        }
    }

    protected void onTapInternal() {
        if (listener != null) {
            listener.onPlayToggle();
        }
    }

    protected void onCropStartInternal() {
        if (listener != null) {
            listener.onCropStart();
        }
    }

    protected void onCropEndInternal() {
        if (listener != null) {
            listener.onCropEnd();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                toView(crop, viewCrop);
                // The resize handle is the bottom-right corner only, within 48 dp in each
                // direction. It is checked before contains, so a touch just outside the frame near
                // that corner still resizes.
                float corner = 48 * getResources().getDisplayMetrics().density;
                if (Math.abs(x - viewCrop.right) < corner && Math.abs(y - viewCrop.bottom) < corner) {
                    dragMode = 2;
                } else if (viewCrop.contains(x, y)) {
                    dragMode = 1;
                } else {
                    dragMode = 0;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // onCropStart fires once, at the first move past the slop, and only when a drag
                // can happen.
                if (!moved && Math.hypot(x - downX, y - downY) > 8) {
                    moved = true;
                    if (cropEnabled && dragMode != 0) {
                        onCropStartInternal();
                    }
                }
                if (moved && cropEnabled && dragMode != 0) {
                    // Dividing by scale turns the finger's travel in view pixels into video
                    // pixels.
                    float dx = (x - lastX) / scale, dy = (y - lastY) / scale;
                    if (dragMode == 1) {
                        crop.offset(dx, dy);
                    } else {
                        float w = Math.max(MIN_SIZE, crop.width() + dx);
                        if (aspect > 0) {
                            // With an aspect, the width is capped by the room to the right of the
                            // crop and by the room below it times aspect, so the height w / aspect
                            // stays within bounds. For example, aspect 16/9 with top 200 in
                            // 1080-high bounds caps w near 1564.
                            w = Math.min(w, Math.min(bounds.right - crop.left, (bounds.bottom - crop.top) * aspect));
                        }
                        float h = aspect > 0 ? w / aspect : Math.max(MIN_SIZE, crop.height() + dy);
                        crop.right = crop.left + w;
                        crop.bottom = crop.top + h;
                    }
                    clampCrop();
                    invalidate();
                    onCropChangedInternal();
                }
                // Updated on every move, even when not dragging, so each step is measured from the
                // previous event.
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // Any release without travel past the slop is a tap, even with cropping disabled
                // or outside the frame.
                if (!moved) {
                    onTapInternal();
                } else if (cropEnabled && dragMode != 0) {
                    onCropEndInternal();
                }
                dragMode = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // onCropEnd pairs with onCropStart and is sent only when a drag was started.
                if (moved && cropEnabled && dragMode != 0) {
                    onCropEndInternal();
                }
                dragMode = 0;
                return true;
            default:
                return true;
        }
    }

    private void toView(RectF src, RectF dst) {
        dst.set(src.left * scale + offsetX, src.top * scale + offsetY, src.right * scale + offsetX,
                src.bottom * scale + offsetY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!bounds.isEmpty()) {
            toView(crop, viewCrop);
            // Four shade bands: full width above and below the crop, plus left and right strips
            // between its top and bottom, which leaves the crop itself unshaded.
            canvas.drawRect(0, 0, getWidth(), viewCrop.top, shadePaint);
            canvas.drawRect(0, viewCrop.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, viewCrop.top, viewCrop.left, viewCrop.bottom, shadePaint);
            canvas.drawRect(viewCrop.right, viewCrop.top, getWidth(), viewCrop.bottom, shadePaint);
            canvas.drawRect(viewCrop, framePaint);
            if (label != null) {
                // The label's baseline sits one text height plus 4 px below the crop's top, 8 px
                // in from its left.
                canvas.drawText(label, viewCrop.left + 8, viewCrop.top + textPaint.getTextSize() + 4, textPaint);
            }
        }
        // The overlay is drawn centered in the view whatever the bounds are, and is skipped once
        // recycled.
        if (overlay != null && !overlay.isRecycled()) {
            canvas.drawBitmap(overlay, (getWidth() - overlay.getWidth()) / 2f,
                    (getHeight() - overlay.getHeight()) / 2f, null);
        }
    }
}
