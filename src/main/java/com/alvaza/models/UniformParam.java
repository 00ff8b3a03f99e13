/*
 * A named filter parameter with a type and a list of keyframes; a mark string is derived from the
 * name when it is built. Each frame remembers its starting value, so onReset can restore it, and
 * build passes only the first frame's value on to the filter parameters. Parceling writes mark,
 * name, type and frames, and readFromParcel reads them back in that same order.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;

/**
 * 滤镜参数配置
 */
public class UniformParam implements Parcelable {
    private String paramName;
    private String mark;
    private String type;
    private ArrayList<Frame> frameArray = new ArrayList<>();

    public UniformParam(String paramName, String type) {
        this.paramName = paramName;
        this.type = type;
        // An empty or null name gives the mark "mark"; otherwise the mark is the name's hash as
        // text, e.g. "a" gives "97".
        if (TextUtils.isEmpty(paramName)) {
            mark = "mark";
        } else {
            mark = String.valueOf(paramName.hashCode()) ;
        }

    }

    public String getParamName() {
        return paramName;
    }

    public String getMark() {
        return mark;
    }

    public void addFrame(UniformParam.Frame frame) {
        // Frames are kept in the order they are added and are not sorted by time.
        frameArray.add(frame);
    }

    public String getType() {
        return type;
    }

    public ArrayList<Frame> getFrameArray() {
        return frameArray;
    }

    public UniformParam copy() {
        UniformParam uniformParam = new UniformParam(paramName, type);
        if (frameArray.size() > 0) {
            for (Frame oldFrame : frameArray) {
                // Each new frame is built from the current value, so the copy's default becomes
                // that value rather than the original default; the mark is recomputed from the
                // name.
                uniformParam.addFrame(new Frame(oldFrame.time, oldFrame.value));
            }
        }
        return uniformParam;
    }

    public void onReset() {
        if (frameArray.size() > 0) {
            for (Frame frame : frameArray) {
                frame.onReset();
            }
        }
    }

    public void build(VisualM.FilterParameters oriParam) {
        if (frameArray.size() > 0) {
            // Only the first frame's value is used and its time is ignored; with no frames nothing
            // is put.
            oriParam.put(paramName, frameArray.get(0).value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mark);
        dest.writeString(paramName);
        dest.writeString(type);
        dest.writeTypedList(frameArray);
    }

    public void readFromParcel(Parcel in) {
        // The mark is read back as written rather than recomputed from the name.
        mark = in.readString();
        paramName = in.readString();
        type = in.readString();
        frameArray = in.createTypedArrayList(Frame.CREATOR);
    }

    protected UniformParam(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<UniformParam> CREATOR = new Creator<UniformParam>() {
        @Override
        public UniformParam createFromParcel(Parcel in) {
            return new UniformParam(in);
        }

        @Override
        public UniformParam[] newArray(int size) {
            return new UniformParam[size];
        }
    };


    /**
     * A keyframe of time and value; the value given to the constructor is also kept as the default
     * that onReset restores.
     */
    public static class Frame implements Parcelable {
        public float time;
        public float value;
        private float defaultValue;

        public void onReset() {
            this.value = defaultValue;
        }

        public Frame(float time, float value) {
            this.time = time;
            this.value = this.defaultValue = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(time);
            dest.writeFloat(value);
            // The default is written too, so onReset still works on a frame read from a parcel.
            dest.writeFloat(defaultValue);
        }

        public void readFromParcel(Parcel in) {
            time = in.readFloat();
            value = in.readFloat();
            defaultValue = in.readFloat();
        }

        protected Frame(Parcel in) {
            readFromParcel(in);
        }

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                return new Frame(in);
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };
    }
}
