/*
 * Used by AnimKeyframe for rectangles, anchors and corner points, converting them to and from
 * PointF, RectF and JSON.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point, a size or a rectangle (x, y, width, height, 0-1 of the preview) in a template. A
 * point leaves out the size (setHideWH) and a size the position (setHideXY) when written.
 */
public class SizeInfo {
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    public float x, y, width, height;
    private boolean mHideXY, mHideWH;

    /**
     * This sets only the size; x and y are left untouched.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A null point leaves x and y as they were.
     */
    public void setPintF(PointF pointF) {
        if (pointF != null) {
            x = pointF.x;
            y = pointF.y;
        }
    }

    public PointF getPintF() {
        return new PointF(x, y);
    }

    public void setShowRectF(RectF rectF) {
        if (rectF != null) {
            x = rectF.left;
            y = rectF.top;
            width = rectF.width();
            height = rectF.height();
        }
    }

    public RectF getShowRectF() {
        // width and height become the right and bottom edges, so x 0.1 with width 0.5 gives right
        // 0.6.
        return new RectF(x, y, x + width, y + height);
    }

    public void setHideXY() {
        mHideXY = true;
    }

    public void setHideWH() {
        mHideWH = true;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The hide flags affect only writing; the fields keep their values.
            if (!mHideXY) {
                jsonObject.put(KEY_X, x);
                jsonObject.put(KEY_Y, y);
            }
            if (!mHideWH) {
                jsonObject.put(KEY_WIDTH, width);
                jsonObject.put(KEY_HEIGHT, height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // Every key falls back to 0 and the hide flags are not restored, so a point read back has
        // width and height 0.
        x = (float) jsonObject.optDouble(KEY_X, 0);
        y = (float) jsonObject.optDouble(KEY_Y, 0);
        width = (float) jsonObject.optDouble(KEY_WIDTH, 0);
        height = (float) jsonObject.optDouble(KEY_HEIGHT, 0);
        return true;
    }

    @Override
    public String toString() {
        return "SizeInfo{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + '}';
    }
}
