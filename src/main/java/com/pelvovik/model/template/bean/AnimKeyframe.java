/*
 * Converts between an engine AnimationObject and a JSON keyframe: setData reads the object when a
 * template is saved, toJson and readJson store the values, and getData builds a new object when
 * the template is loaded. Position is kept either as a rectangle or as four corner points, each
 * held in a SizeInfo. Points are written without a size through setHideWH. A field left null,
 * because the object had no such value or the JSON had no such key, is skipped at each later step.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.models.AnimationObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One keyframe (AnimationObject) of a clip's, caption's or doodle's path animation in a
 * template: time (s), area or corner points (0-1), rotation, alpha, scale, anchor and
 * interpolation. media tells whether it belongs to a media item.
 */
public class AnimKeyframe {
    private static final String KEY_AT_TIME = "atTime";
    private static final String KEY_RECT = "rect";
    private static final String KEY_ROTATE = "rotate";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_INTERPOLATION = "interpolation";
    private static final String KEY_ANCHOR = "anchor";
    private static final String KEY_LT = "lt";
    private static final String KEY_RT = "rt";
    private static final String KEY_LB = "lb";
    private static final String KEY_RB = "rb";
    private static final String KEY_MEDIA = "media";

    public float atTime;
    private SizeInfo rect;
    private int rotate;
    /**
     * These defaults of 1 match readJson's fallbacks, so a keyframe without alpha or scale stays
     * opaque and unscaled.
     */
    private float alpha = 1f;
    private float scale = 1f;
    private int interpolation;
    private SizeInfo anchor;
    private SizeInfo lt, rt, lb, rb;
    private boolean media;

    public void setMedia(boolean media) {
        this.media = media;
    }

    public boolean setData(AnimationObject object) {
        if (object == null) {
            return false;
        }
        atTime = object.getAtTime();
        rotate = object.getRotate();
        alpha = object.getAlpha();
        scale = object.getScale();
        // The interpolation is stored as its ordinal, or as 0 when the object has none. getData
        // turns it back through valueOf(int).
        interpolation = object.getAnimationInterpolation() != null ? object.getAnimationInterpolation().ordinal() : 0;
        if (object.getRectPosition() != null) {
            rect = new SizeInfo();
            rect.setShowRectF(object.getRectPosition());
        }
        if (object.getAnchorPoint() != null) {
            anchor = new SizeInfo();
            anchor.setPintF(object.getAnchorPoint());
            anchor.setHideWH();
        }
        // Corners are kept only when the object is not placed by its rectangle. All four come from
        // the same object, so they are set together.
        if (!object.isShowByRectF() && object.getLt() != null) {
            lt = point(object.getLt());
            rt = point(object.getRt());
            lb = point(object.getLb());
            rb = point(object.getRb());
        }
        return true;
    }

    private static SizeInfo point(PointF pointF) {
        SizeInfo info = new SizeInfo();
        info.setPintF(pointF);
        info.setHideWH();
        return info;
    }

    public AnimationObject getData(String basePath) {
        AnimationObject object = new AnimationObject(atTime);
        object.setRotate(rotate);
        object.setAlpha(alpha);
        object.setScale(scale);
        object.setAnimationInterpolation(AnimationObject.AnimationInterpolation.valueOf(interpolation));
        if (rect != null) {
            // The rect is stored as x, y, width and height, so 0.1, 0.2, 0.5, 0.4 gives a RectF of
            // 0.1, 0.2, 0.6, 0.6.
            object.setRectPosition(new RectF(rect.getShowRectF()));
        }
        if (anchor != null) {
            object.setAnchorPoint(anchor.getPintF());
        }
        // Corners are applied only when all four were read, and a partial set is ignored.
        if (lt != null && rt != null && lb != null && rb != null) {
            object.setShowPointFs(lt.getPintF(), rt.getPintF(), lb.getPintF(), rb.getPintF());
        }
        return object;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_AT_TIME, atTime);
            if (rect != null) {
                jsonObject.put(KEY_RECT, rect.toJson());
            }
            jsonObject.put(KEY_ROTATE, rotate);
            jsonObject.put(KEY_ALPHA, alpha);
            jsonObject.put(KEY_SCALE, scale);
            jsonObject.put(KEY_INTERPOLATION, interpolation);
            if (anchor != null) {
                jsonObject.put(KEY_ANCHOR, anchor.toJson());
            }
            // lt stands for the whole set here, since setData fills the four corners together.
            if (lt != null) {
                jsonObject.put(KEY_LT, lt.toJson());
                jsonObject.put(KEY_RT, rt.toJson());
                jsonObject.put(KEY_LB, lb.toJson());
                jsonObject.put(KEY_RB, rb.toJson());
            }
            // media is only written and read here; setMedia sets it before saving.
            jsonObject.put(KEY_MEDIA, media);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        atTime = (float) jsonObject.optDouble(KEY_AT_TIME, 0);
        rect = read(jsonObject.optJSONObject(KEY_RECT));
        rotate = jsonObject.optInt(KEY_ROTATE);
        alpha = (float) jsonObject.optDouble(KEY_ALPHA, 1);
        scale = (float) jsonObject.optDouble(KEY_SCALE, 1);
        interpolation = jsonObject.optInt(KEY_INTERPOLATION);
        anchor = read(jsonObject.optJSONObject(KEY_ANCHOR));
        lt = read(jsonObject.optJSONObject(KEY_LT));
        rt = read(jsonObject.optJSONObject(KEY_RT));
        lb = read(jsonObject.optJSONObject(KEY_LB));
        rb = read(jsonObject.optJSONObject(KEY_RB));
        media = jsonObject.optBoolean(KEY_MEDIA);
        return true;
    }

    /**
     * A SizeInfo read this way has no hide flags, and any missing coordinate becomes 0.
     */
    private static SizeInfo read(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SizeInfo info = new SizeInfo();
        info.readJson(jsonObject);
        return info;
    }
}
