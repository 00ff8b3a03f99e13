package com.pelvovik.listener.paint;

import com.pelvovik.model.AnimPaint;

/**
 * A panel whose animation takes a paint from the paint panel.
 */
public interface ChangePaintListener {

    void onPaint(AnimPaint paint);

    void setCallback(PaintCallback callback);
}
