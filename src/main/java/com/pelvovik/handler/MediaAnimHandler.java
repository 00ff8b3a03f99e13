package com.pelvovik.handler;

import android.graphics.RectF;

import com.alvaza.models.MediaObject;

/**
 * Geometry of media animations.
 */
public class MediaAnimHandler {

    /**
     * The angle (degrees, 0 - 180) at the first point of the triangle (x1, y1), (x2, y2), (x3, y3).
     */
    public static float getDegree(int x1, int y1, int x2, int y2, int x3, int y3) {
        double ax = x2 - x1, ay = y2 - y1;
        double bx = x3 - x1, by = y3 - y1;
        double la = Math.sqrt(ax * ax + ay * ay);
        double lb = Math.sqrt(bx * bx + by * by);
        if (la == 0 || lb == 0) {
            return 0;
        }
        double cos = (ax * bx + ay * by) / (la * lb);
        cos = Math.max(-1, Math.min(1, cos));
        return (float) Math.toDegrees(Math.acos(cos));
    }

    /**
     * Where the media shows in a w x h frame (0 - 1): its own show rect, or else the media fitted
     * whole into the middle of the frame.
     */
    public static RectF getShowRectF(MediaObject mediaObject, int w, int h) {
        RectF show = mediaObject.getShowRectF();
        if (show != null && !show.isEmpty()) {
            return new RectF(show);
        }
        float mw = mediaObject.getWidth();
        float mh = mediaObject.getHeight();
        if (mediaObject.checkIsLandRotate()) {
            float t = mw;
            mw = mh;
            mh = t;
        }
        if (mw <= 0 || mh <= 0 || w <= 0 || h <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        float frameAsp = (float) w / h;
        float mediaAsp = mw / mh;
        if (mediaAsp > frameAsp) {
            // Full width, bands above and below.
            float height = frameAsp / mediaAsp;
            return new RectF(0, (1 - height) / 2, 1, (1 + height) / 2);
        } else {
            float width = mediaAsp / frameAsp;
            return new RectF((1 - width) / 2, 0, (1 + width) / 2, 1);
        }
    }
}
