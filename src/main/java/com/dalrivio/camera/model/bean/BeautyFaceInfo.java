/*
 * One object serves two roles. As a detected face, it gets its id, frame ratio, rect and key
 * points through the constructor. As a set of face adjustments, it holds them in the float fields,
 * which the setters change. getFaceConfig and getFiveSensesConfig combine the two roles, taking
 * points from a face passed in and strengths from this object, and build the configs the recorder
 * applies. isFace and isAdjust tell whether either group of adjustments is active, and the two
 * reset methods turn each group off.
 */
package com.dalrivio.camera.model.bean;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.models.VisualFilterConfig;

/**
 * One detected face (id, width-to-height ratio of the analysed frame, normalised rect and the 106
 * key points) together with the face adjustments chosen in the beauty panel: big eyes and face
 * lift (valueEyes, valueFace, 0..1) and the five senses (-1..1, 0 is neutral).
 */
public class BeautyFaceInfo {
    private int faceId;
    private float ratio;
    private RectF rect;
    private PointF[] points;

    /**
     * Big-eye and face-lift strengths; only values above zero count as set for isFace.
     */
    private float valueEyes, valueFace;
    /**
     * Five-senses strengths; any nonzero value, negative included, makes isAdjust true.
     */
    private float faceLift, chinWidth, chinHeight, forehead, noseWidth, noseHeight, smile,
            eyeTilt, eyeDistance, eyeWidth, eyeHeight, mouthUpper, mouthLower, mouthWidth;

    public BeautyFaceInfo(int faceId, float ratio, RectF rect, PointF[] points) {
        this.faceId = faceId;
        this.ratio = ratio;
        this.rect = rect;
        this.points = points;
    }

    /**
     * Copies the adjustment values of info; the detected face (id, rect, points) stays.
     */
    public void setFaceInfo(BeautyFaceInfo info) {
        // A null source leaves every value unchanged.
        if (info == null) {
            return;
        }
        valueEyes = info.valueEyes;
        valueFace = info.valueFace;
        faceLift = info.faceLift;
        chinWidth = info.chinWidth;
        chinHeight = info.chinHeight;
        forehead = info.forehead;
        noseWidth = info.noseWidth;
        noseHeight = info.noseHeight;
        smile = info.smile;
        eyeTilt = info.eyeTilt;
        eyeDistance = info.eyeDistance;
        eyeWidth = info.eyeWidth;
        eyeHeight = info.eyeHeight;
        mouthUpper = info.mouthUpper;
        mouthLower = info.mouthLower;
        mouthWidth = info.mouthWidth;
    }

    /**
     * 重置五官
     */
    public void resetFiveSenses() {
        // After this, isAdjust returns false.
        faceLift = chinWidth = chinHeight = forehead = noseWidth = noseHeight = smile = 0;
        eyeTilt = eyeDistance = eyeWidth = eyeHeight = mouthUpper = mouthLower = mouthWidth = 0;
    }

    /**
     * 重置大眼瘦脸
     */
    public void resetFace() {
        // After this, isFace returns false.
        valueEyes = 0;
        valueFace = 0;
    }

    /**
     * True when big eyes or face lift is set.
     */
    public boolean isFace() {
        // Negative strengths are treated like zero here.
        return valueEyes > 0 || valueFace > 0;
    }

    /**
     * True when any of the five senses differs from neutral.
     */
    public boolean isAdjust() {
        // This is an exact float comparison, so even a value like 0.0001 counts as an adjustment.
        return faceLift != 0 || chinWidth != 0 || chinHeight != 0 || forehead != 0 || noseWidth != 0
                || noseHeight != 0 || smile != 0 || eyeTilt != 0 || eyeDistance != 0 || eyeWidth != 0
                || eyeHeight != 0 || mouthUpper != 0 || mouthLower != 0 || mouthWidth != 0;
    }

    /**
     * Big eyes and face lift on the given face points; null without points.
     */
    public VisualFilterConfig.FaceAdjustment getFaceConfig(PointF[] facePoints) {
        // An empty array or a null first point gives null, and the recorder then receives no face
        // adjustment.
        if (facePoints == null || facePoints.length == 0 || facePoints[0] == null) {
            return null;
        }
        return new VisualFilterConfig.FaceAdjustment()
                .setBigEyes(valueEyes)
                .setFaceLift(valueFace)
                .setFacePoints(facePoints);
    }

    /**
     * The five senses on the given face's 106 key points (0-32 contour with the chin at 16, 43-51
     * and 80-83 nose, 52-57/72-74 left eye, 58-63/75-77 right eye, 84-95 outer lips, 98 lowest
     * point of the upper lip, 102 highest point of the lower lip); null without a full set.
     */
    public VisualFilterConfig.FaceAdjustmentExtra getFiveSensesConfig(BeautyFaceInfo face) {
        // The guard requires the full 106-point set. The highest index read is 102, so every range
        // below stays inside the array.
        if (face == null || face.points == null || face.points.length < 106 || face.points[0] == null) {
            return null;
        }
        // The points and ratio come from the face passed in, while every strength below comes from
        // this object. This lets a panel settings object be applied to a freshly detected face.
        PointF[] p = face.points;
        // Worked sizes: range(p, 0, 16) gives points 0-15 (16 entries) and range(p, 16, 33) gives
        // 16-32 (17 entries), so chin point 16 starts the second contour half and is also passed
        // on its own. The nose array has 9 + 4 = 13 points, each eye 6 + 3 = 9, and the outer lips
        // 84-95 have 12.
        return new VisualFilterConfig.FaceAdjustmentExtra()
                .setFacePoints(face.ratio, range(p, 0, 16), range(p, 16, 33), p[16],
                        concat(range(p, 43, 52), range(p, 80, 84)),
                        concat(range(p, 52, 58), range(p, 72, 75)),
                        concat(range(p, 58, 64), range(p, 75, 78)),
                        range(p, 84, 96), p[98], p[102])
                .setForehead(forehead)
                .setFaceWidth(faceLift)
                .setChinWidth(chinWidth)
                .setChinHeight(chinHeight)
                .setNoseWidth(noseWidth)
                .setNoseHeight(noseHeight)
                .setSmile(smile)
                .setEyeSlant(eyeTilt)
                .setEyeDistance(eyeDistance)
                .setEyeWidth(eyeWidth)
                .setEyeHeight(eyeHeight)
                .setLipUpper(mouthUpper)
                .setLipLower(mouthLower)
                .setMouthWidth(mouthWidth);
    }

    /**
     * Copies src[from..to-1] into a new array of length to - from; for example, range(p, 84, 96)
     * has 12 entries. The PointF objects are shared, not cloned.
     */
    private static PointF[] range(PointF[] src, int from, int to) {
        PointF[] dst = new PointF[to - from];
        System.arraycopy(src, from, dst, 0, dst.length);
        return dst;
    }

    /**
     * Returns a new array holding all of a followed by all of b; both inputs stay unchanged.
     */
    private static PointF[] concat(PointF[] a, PointF[] b) {
        PointF[] dst = new PointF[a.length + b.length];
        System.arraycopy(a, 0, dst, 0, a.length);
        System.arraycopy(b, 0, dst, a.length, b.length);
        return dst;
    }

    /**
     * 粒子用的人脸关键点：两眼中心（74、77）与鼻尖（46）
     */
    public FaceBean toFaceBean() {
        // Uses the same full-set guard as getFiveSensesConfig; with fewer points there is no face
        // for the particles.
        if (points == null || points.length < 106 || points[0] == null) {
            return null;
        }
        // Indices 74 and 77 lie in the eye ranges used above and 46 lies in the nose range. The
        // same PointF objects are handed over, not copies.
        return new FaceBean(points[74], points[77], points[46]);
    }

    public int getFaceId() {
        return faceId;
    }

    public float getRatio() {
        return ratio;
    }

    public RectF getRect() {
        return rect;
    }

    /**
     * Returns the held array, so edits to it change this face.
     */
    public PointF[] getPoints() {
        return points;
    }

    public float getValueEyes() {
        return valueEyes;
    }

    public void setValueEyes(float valueEyes) {
        this.valueEyes = valueEyes;
    }

    public float getValueFace() {
        return valueFace;
    }

    public void setValueFace(float valueFace) {
        this.valueFace = valueFace;
    }

    public float getFaceLift() {
        return faceLift;
    }

    public void setFaceLift(float faceLift) {
        this.faceLift = faceLift;
    }

    public float getChinWidth() {
        return chinWidth;
    }

    public void setChinWidth(float chinWidth) {
        this.chinWidth = chinWidth;
    }

    public float getChinHeight() {
        return chinHeight;
    }

    public void setChinHeight(float chinHeight) {
        this.chinHeight = chinHeight;
    }

    public float getForehead() {
        return forehead;
    }

    public void setForehead(float forehead) {
        this.forehead = forehead;
    }

    public float getNoseWidth() {
        return noseWidth;
    }

    public void setNoseWidth(float noseWidth) {
        this.noseWidth = noseWidth;
    }

    public float getNoseHeight() {
        return noseHeight;
    }

    public void setNoseHeight(float noseHeight) {
        this.noseHeight = noseHeight;
    }

    public float getSmile() {
        return smile;
    }

    public void setSmile(float smile) {
        this.smile = smile;
    }

    public float getEyeTilt() {
        return eyeTilt;
    }

    public void setEyeTilt(float eyeTilt) {
        this.eyeTilt = eyeTilt;
    }

    public float getEyeDistance() {
        return eyeDistance;
    }

    public void setEyeDistance(float eyeDistance) {
        this.eyeDistance = eyeDistance;
    }

    public float getEyeWidth() {
        return eyeWidth;
    }

    public void setEyeWidth(float eyeWidth) {
        this.eyeWidth = eyeWidth;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public void setEyeHeight(float eyeHeight) {
        this.eyeHeight = eyeHeight;
    }

    public float getMouthUpper() {
        return mouthUpper;
    }

    public void setMouthUpper(float mouthUpper) {
        this.mouthUpper = mouthUpper;
    }

    public float getMouthLower() {
        return mouthLower;
    }

    public void setMouthLower(float mouthLower) {
        this.mouthLower = mouthLower;
    }

    public float getMouthWidth() {
        return mouthWidth;
    }

    public void setMouthWidth(float mouthWidth) {
        this.mouthWidth = mouthWidth;
    }
}
