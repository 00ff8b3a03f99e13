/*
 * Holds fourteen face-shape values from the beauty panel and turns them into the engine's face
 * adjustment settings for one detected face. Values are plain floats, with 0 meaning untouched.
 * isAdjust tells callers whether any value is set, and getFiveSensesConfig copies them all into a
 * FaceAdjustmentExtra, adding the detector's landmarks when at least 106 points are given. The
 * Parcel constructor, writeToParcel and copy each walk the same fourteen fields, so a new feature
 * must be added to all three, in the same order for the first two.
 */
package com.pelvovik.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.VisualFilterConfig;

/**
 * 五官: the face-shape values of the beauty panel (0 leaves a feature as it is) and the filter
 * they make for a face found by the detector.
 */
public class BeautyFaceInfo implements Parcelable {

    /**
     * All fields start at 0, which isAdjust reads as unchanged.
     */
    private float mForehead;
    private float mFaceLift;
    private float mChinWidth;
    private float mChinHeight;
    private float mEyeWidth;
    private float mEyeHeight;
    private float mEyeTilt;
    private float mEyeDistance;
    private float mNoseWidth;
    private float mNoseHeight;
    private float mMouthWidth;
    private float mMouthUpper;
    private float mMouthLower;
    private float mSmile;

    public BeautyFaceInfo() {
    }

    /**
     * Reads the fourteen floats in the order writeToParcel writes them; a swap would move one
     * feature's value into another.
     */
    protected BeautyFaceInfo(Parcel in) {
        mForehead = in.readFloat();
        mFaceLift = in.readFloat();
        mChinWidth = in.readFloat();
        mChinHeight = in.readFloat();
        mEyeWidth = in.readFloat();
        mEyeHeight = in.readFloat();
        mEyeTilt = in.readFloat();
        mEyeDistance = in.readFloat();
        mNoseWidth = in.readFloat();
        mNoseHeight = in.readFloat();
        mMouthWidth = in.readFloat();
        mMouthUpper = in.readFloat();
        mMouthLower = in.readFloat();
        mSmile = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match BeautyFaceInfo(Parcel).
        dest.writeFloat(mForehead);
        dest.writeFloat(mFaceLift);
        dest.writeFloat(mChinWidth);
        dest.writeFloat(mChinHeight);
        dest.writeFloat(mEyeWidth);
        dest.writeFloat(mEyeHeight);
        dest.writeFloat(mEyeTilt);
        dest.writeFloat(mEyeDistance);
        dest.writeFloat(mNoseWidth);
        dest.writeFloat(mNoseHeight);
        dest.writeFloat(mMouthWidth);
        dest.writeFloat(mMouthUpper);
        dest.writeFloat(mMouthLower);
        dest.writeFloat(mSmile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BeautyFaceInfo> CREATOR = new Creator<BeautyFaceInfo>() {
        @Override
        public BeautyFaceInfo createFromParcel(Parcel in) {
            return new BeautyFaceInfo(in);
        }

        @Override
        public BeautyFaceInfo[] newArray(int size) {
            return new BeautyFaceInfo[size];
        }
    };

    /**
     * Copies all fourteen values into a new object, so edits to either one do not reach the other.
     */
    public BeautyFaceInfo copy() {
        BeautyFaceInfo info = new BeautyFaceInfo();
        info.mForehead = mForehead;
        info.mFaceLift = mFaceLift;
        info.mChinWidth = mChinWidth;
        info.mChinHeight = mChinHeight;
        info.mEyeWidth = mEyeWidth;
        info.mEyeHeight = mEyeHeight;
        info.mEyeTilt = mEyeTilt;
        info.mEyeDistance = mEyeDistance;
        info.mNoseWidth = mNoseWidth;
        info.mNoseHeight = mNoseHeight;
        info.mMouthWidth = mMouthWidth;
        info.mMouthUpper = mMouthUpper;
        info.mMouthLower = mMouthLower;
        info.mSmile = mSmile;
        return info;
    }

    /**
     * Whether any feature is changed, so the face needs detecting.
     */
    public boolean isAdjust() {
        // A value set back to exactly 0 counts as unchanged, while any other value, however small,
        // makes this true.
        return mForehead != 0 || mFaceLift != 0 || mChinWidth != 0 || mChinHeight != 0 || mEyeWidth != 0 || mEyeHeight != 0 || mEyeTilt != 0 || mEyeDistance != 0 || mNoseWidth != 0 || mNoseHeight != 0 || mMouthWidth != 0 || mMouthUpper != 0 || mMouthLower != 0 || mSmile != 0;
    }

    public float getForehead() {
        return mForehead;
    }

    public void setForehead(float value) {
        mForehead = value;
    }

    public float getFaceLift() {
        return mFaceLift;
    }

    public void setFaceLift(float value) {
        mFaceLift = value;
    }

    public float getChinWidth() {
        return mChinWidth;
    }

    public void setChinWidth(float value) {
        mChinWidth = value;
    }

    public float getChinHeight() {
        return mChinHeight;
    }

    public void setChinHeight(float value) {
        mChinHeight = value;
    }

    public float getEyeWidth() {
        return mEyeWidth;
    }

    public void setEyeWidth(float value) {
        mEyeWidth = value;
    }

    public float getEyeHeight() {
        return mEyeHeight;
    }

    public void setEyeHeight(float value) {
        mEyeHeight = value;
    }

    public float getEyeTilt() {
        return mEyeTilt;
    }

    public void setEyeTilt(float value) {
        mEyeTilt = value;
    }

    public float getEyeDistance() {
        return mEyeDistance;
    }

    public void setEyeDistance(float value) {
        mEyeDistance = value;
    }

    public float getNoseWidth() {
        return mNoseWidth;
    }

    public void setNoseWidth(float value) {
        mNoseWidth = value;
    }

    public float getNoseHeight() {
        return mNoseHeight;
    }

    public void setNoseHeight(float value) {
        mNoseHeight = value;
    }

    public float getMouthWidth() {
        return mMouthWidth;
    }

    public void setMouthWidth(float value) {
        mMouthWidth = value;
    }

    public float getMouthUpper() {
        return mMouthUpper;
    }

    public void setMouthUpper(float value) {
        mMouthUpper = value;
    }

    public float getMouthLower() {
        return mMouthLower;
    }

    public void setMouthLower(float value) {
        mMouthLower = value;
    }

    public float getSmile() {
        return mSmile;
    }

    public void setSmile(float value) {
        mSmile = value;
    }

    /**
     * The five-senses filter for one face. points are the detector's 106 landmarks (0-32 contour
     * with the chin at 16, 43-51 and 78-83 nose, 52-57 and 58-63 eyes, 84-95 outer lip, 96-103
     * inner lip); with fewer the values apply without face points.
     *
     * @param asp width / height of the frame the points are in
     */
    public VisualFilterConfig.FaceAdjustmentExtra getFiveSensesConfig(float asp, PointF[] points) {
        VisualFilterConfig.FaceAdjustmentExtra extra = new VisualFilterConfig.FaceAdjustmentExtra();
        // Some names differ between the two sides: mFaceLift goes to face width, mEyeTilt to eye
        // slant, and the mouth upper and lower values to the lips.
        extra.setForehead(mForehead)
                .setFaceWidth(mFaceLift)
                .setChinWidth(mChinWidth)
                .setChinHeight(mChinHeight)
                .setEyeWidth(mEyeWidth)
                .setEyeHeight(mEyeHeight)
                .setEyeSlant(mEyeTilt)
                .setEyeDistance(mEyeDistance)
                .setNoseWidth(mNoseWidth)
                .setNoseHeight(mNoseHeight)
                .setMouthWidth(mMouthWidth)
                .setLipUpper(mMouthUpper)
                .setLipLower(mMouthLower)
                .setSmile(mSmile);
        // With null or fewer than 106 points, the values are set without landmarks. 106 points
        // cover the highest index read, 102.
        if (points != null && points.length >= 106) {
            // Upper bounds are exclusive. 0-15 (16 points) and 17-32 (16 points) are the contour
            // around chin point 16. The nose is 43-51 plus 78-83 (15 points), each eye is 6
            // points, and the outer lip is 84-95 (12 points), followed by inner-lip points 98 and
            // 102.
            extra.setFacePoints(asp, range(points, 0, 16), range(points, 17, 33), points[16],
                    concat(range(points, 43, 52), range(points, 78, 84)),
                    range(points, 52, 58), range(points, 58, 64),
                    range(points, 84, 96), points[98], points[102]);
        }
        return extra;
    }

    /**
     * Copies points[from] up to but not including points[to]; for example, range(points, 52, 58)
     * gives six points, 52 to 57. Needs from <= to <= points.length.
     */
    private static PointF[] range(PointF[] points, int from, int to) {
        PointF[] result = new PointF[to - from];
        System.arraycopy(points, from, result, 0, to - from);
        return result;
    }

    /**
     * Puts a first and b after it in a new array; the nose uses this to place 43-51 before 78-83.
     */
    private static PointF[] concat(PointF[] a, PointF[] b) {
        PointF[] result = new PointF[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
