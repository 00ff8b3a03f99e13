/*
 * Holds the frame list for one clip's animation and carries it as a Parcelable. Each IFrame pairs
 * a rotation with an AnimationObject. The outer class writes and reads the whole list as a typed
 * list through IFrame.CREATOR, so the parcel order lives in IFrame.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames an in/out animation was turned into for one clip: each frame's rotation (degrees)
 * and the AnimationObject set on the media.
 */
public class MediaAnimParam implements Parcelable {

    /**
     * Both fields are final. Its parcel form is the degree followed by the AnimationObject, in
     * that order.
     */
    public static class IFrame implements Parcelable {
        private final float mDegree;
        private final AnimationObject mAnimationObject;

        public IFrame(float degree, AnimationObject animationObject) {
            mDegree = degree;
            mAnimationObject = animationObject;
        }

        protected IFrame(Parcel in) {
            mDegree = in.readFloat();
            // A null AnimationObject written with writeParcelable comes back null here.
            mAnimationObject = in.readParcelable(AnimationObject.class.getClassLoader());
        }

        public float getDegree() {
            return mDegree;
        }

        public AnimationObject getAnimationObject() {
            return mAnimationObject;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(mDegree);
            dest.writeParcelable(mAnimationObject, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<IFrame> CREATOR = new Creator<IFrame>() {
            @Override
            public IFrame createFromParcel(Parcel in) {
                return new IFrame(in);
            }

            @Override
            public IFrame[] newArray(int size) {
                return new IFrame[size];
            }
        };
    }

    private ArrayList<IFrame> mList = new ArrayList<>();

    public MediaAnimParam() {
    }

    protected MediaAnimParam(Parcel in) {
        // Rebuilds the list with IFrame.CREATOR, matching writeTypedList in writeToParcel.
        mList = in.createTypedArrayList(IFrame.CREATOR);
    }

    public List<IFrame> getList() {
        // Returns the live list, so the caller's changes alter this param.
        return mList;
    }

    public void setList(List<IFrame> list) {
        // Copies the given list, so later changes to the caller's list don't reach this param;
        // null becomes an empty list.
        mList = list != null ? new ArrayList<>(list) : new ArrayList<IFrame>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaAnimParam> CREATOR = new Creator<MediaAnimParam>() {
        @Override
        public MediaAnimParam createFromParcel(Parcel in) {
            return new MediaAnimParam(in);
        }

        @Override
        public MediaAnimParam[] newArray(int size) {
            return new MediaAnimParam[size];
        }
    };
}
