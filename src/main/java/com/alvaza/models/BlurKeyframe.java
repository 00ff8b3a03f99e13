/*
 * Describes one keyframe of a blur effect: its type, a centre point, an intensity, an inner radius
 * and a timeline time. All values are Parcelable. Setters clamp the centre, intensity and radius
 * to 0..1. build turns this keyframe together with another into the filter parameters used
 * internally, pairing each value of this keyframe with the value from the argument.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * 多段模糊的关键帧
 */

public class BlurKeyframe implements Parcelable {

    private VisualFilterConfig.BlurConfig.BlurType mBlurType;
    /**
     * Final and changed only through set, so copies and parcels never share this PointF.
     * getCenterPointF returns the live object, and writes to it skip the clamping.
     */
    private final PointF centerPointF = new PointF(0.5f, 0.5f);
    private float intensity = 0.1f;  //0~1
    private float innerRadius = 0;   // 0~1
    private float atTime;   //相对于时间线

    protected BlurKeyframe(Parcel in) {
        int tmpBlurType = in.readInt();
        // -1 marks a null type, matching writeToParcel. The enum ordinal is stored, so reordering
        // BlurType changes what stored data decodes to.
        mBlurType = tmpBlurType == -1 ? null : VisualFilterConfig.BlurConfig.BlurType.values()[tmpBlurType];
        PointF point = in.readParcelable(PointF.class.getClassLoader());
        // Routing through the setter re-clamps the parcelled point into 0..1.
        setCenterPointF(point.x, point.y);//必须调用这个
        intensity = in.readFloat();
        innerRadius = in.readFloat();
        atTime = in.readFloat();
    }

    public BlurKeyframe(VisualFilterConfig.BlurConfig.BlurType vvBlurType) {
        mBlurType = vvBlurType;
    }


    public BlurKeyframe copy() {
        BlurKeyframe blurKeyframe = new BlurKeyframe(mBlurType);
        // Copies values into the new keyframe's own point rather than sharing centerPointF.
        blurKeyframe.setCenterPointF(centerPointF).setInnerRadius(innerRadius).setIntensity(intensity).setAtTime(atTime);
        return blurKeyframe;
    }


    public BlurKeyframe setBlurType(VisualFilterConfig.BlurConfig.BlurType blurType) {
        mBlurType = blurType;
        return this;
    }

    /**
     * 设置模糊中心点,坐标取值 0~1
     */
    public BlurKeyframe setCenterPointF(PointF pointF) {
        return setCenterPointF(pointF.x, pointF.y);
    }

    public BlurKeyframe setCenterPointF(float x, float y) {
        // For example, (1.4, -0.2) is stored as (1, 0).
        centerPointF.set(Math.max(0, Math.min(1, x)), Math.max(0, Math.min(1, y)));
        return this;
    }

    /**
     * 设置聚焦区域 取值 0~1
     *
     * @param innerRadius 默认 0
     */
    public BlurKeyframe setInnerRadius(float innerRadius) {
        this.innerRadius = Math.max(0, Math.min(1, innerRadius));
        return this;
    }

    /**
     * 设置模糊强度 取值 0~1
     *
     * @param intensity 默认 0.1
     */
    public BlurKeyframe setIntensity(float intensity) {
        this.intensity = Math.max(0, Math.min(1, intensity));
        return this;
    }

    /**
     * 相对于时间线的时间
     */

    public BlurKeyframe setAtTime(float time) {
        // Not clamped; any float is accepted.
        atTime = time;
        return this;
    }

    public VisualFilterConfig.BlurConfig.BlurType getBlurType() {
        return mBlurType;
    }

    public PointF getCenterPointF() {
        return centerPointF;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public float getIntensity() {
        return intensity;
    }

    public float getAtTime() {
        return atTime;
    }

    //内部使用
    public VisualM.FilterParameters build(BlurKeyframe blurKeyframe) {
        VisualM.FilterParameters parameters = new VisualM.FilterParameters();


        // Gaussian keyframes get their own filter type and no innerRadius entry. Other types use
        // filter type 65563 and always carry innerRadius.
        if (mBlurType == VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
            parameters.filterType = VisualM.FILTER_TYPE_GAUSSIAN_BLUR;
        } else {
            if (mBlurType == VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                // Radial blur always sends 0 for both inner radii, whatever innerRadius holds.
                parameters.put("innerRadius", 0, 0);
            } else {
                parameters.put("innerRadius", innerRadius, blurKeyframe.innerRadius);
            }
            parameters.filterType = 65563;

        }
        // Intensity is put under both "default" and "strength".
        parameters.put("default", intensity, blurKeyframe.intensity);  //模糊强度
        parameters.put("center", centerPointF, blurKeyframe.centerPointF);//中点位置
        parameters.put("strength", intensity, blurKeyframe.intensity);//模糊强度
        return parameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor: type, centre, intensity, inner
        // radius, time.
        dest.writeInt(mBlurType == null ? -1 : mBlurType.ordinal());
        dest.writeParcelable(centerPointF, flags);
        dest.writeFloat(intensity);
        dest.writeFloat(innerRadius);
        dest.writeFloat(atTime);
    }


    public static final Creator<BlurKeyframe> CREATOR = new Creator<BlurKeyframe>() {
        @Override
        public BlurKeyframe createFromParcel(Parcel in) {
            return new BlurKeyframe(in);
        }

        @Override
        public BlurKeyframe[] newArray(int size) {
            return new BlurKeyframe[size];
        }
    };
}
