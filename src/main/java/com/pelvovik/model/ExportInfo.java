/*
 * Holds export settings (encoder, bit rate, fps, output size and GIF options) and turns them into
 * a VideoConfig for encoding. The Parcel form starts with a tag and a version, so data written
 * without that header can still be read. The copy constructor reuses that form to duplicate an
 * instance. setMinSide takes a preset index rather than pixels, and keeps the pixel size and its
 * label in step.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.VideoConfig;

public class ExportInfo implements Parcelable {
    public static final int SIZE_480P = 480;
    public static final int SIZE_720P = 720;
    public static final int SIZE_1080P = 1080;
    public static final int SIZE_2K_4k = 2160;

    public static final int VIDEO_MP4 = 0;
    public static final int VIDEO_MOV = 1;

    private static final String TAG = "ExportInfo";

    /**
     * Header marker that readFromParcel uses to tell header data from data that begins directly
     * with the encoder type.
     */
    private static final String VER_TAG = "221206Export";

    /**
     * Controls which header fields are read: 1 adds videoType, and 2 adds the GIF fields.
     */
    private static final int VER = 2;

    private int mEncoderType = 1;
    private int mEncoderProfile = 1;


    /**
     * In megabits per second; getVideoConfig multiplies it by 1,000,000.
     */
    private float mBitRate = 8;
    private int mFps = 24;
    private int mMinSide = 720;
    private String mResolution = "720 P";
    private int videoType = 0;
    //----------------GIF相关信息------------------
    private int mMinGIFSide = 240;
    private boolean isGIFMode = false;

    public ExportInfo() {
    }

    protected ExportInfo(Parcel in) {
        readFromParcel(in);
    }

    public ExportInfo(ExportInfo info) {
        // Writes info into a pooled Parcel and rewinds to position 0 so reading starts at the tag.
        // It then reads the data back into this instance and returns the Parcel to the pool.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
    }


    public int getMinGIFSide() {
        return mMinGIFSide;
    }

    public void setMinGIFSide(int minGIFSide) {
        mMinGIFSide = minGIFSide;
    }

    public boolean isGIFMode() {

        return isGIFMode;
    }

    public void setGIFMode(boolean GIFMode) {
        isGIFMode = GIFMode;
    }

    /**
     * Uses the isGifMode argument, not the isGIFMode field. GIF output uses mMinGIFSide, 1,000,000
     * bps and 5 fps. Otherwise it uses mMinSide, mBitRate in Mbps (the default 8 gives 8,000,000)
     * and mFps.
     */
    public VideoConfig getVideoConfig(boolean isGifMode,float ratio,int backgroundColor) {
        VideoConfig config = new VideoConfig();
        config.setAspectRatio(isGifMode ? mMinGIFSide : mMinSide, ratio);
        config.setVideoEncodingBitRate((int) (isGifMode ? 1000 * 1000 : mBitRate * 1000 * 1000));
        config.setVideoFrameRate(isGifMode ? 5 : mFps);
        config.setBackgroundColor(backgroundColor);
        // Encoder type 1 maps to config type 0 and passes profiles 1 to 3 through, leaving the
        // profile unset for any other value. Type 2 maps to 2, and any other type sets no encoder
        // type.
        if (mEncoderType == 1) {
            config.setEncoderType(0);
            if (mEncoderProfile == 1)
                config.setEncoderProfile(1);
            else if (mEncoderProfile == 2)
                config.setEncoderProfile(2);
            else if (mEncoderProfile == 3)
                config.setEncoderProfile(3);
        } else if (mEncoderType == 2) {
            config.setEncoderType(2);
        }
        return config;
    }

    /**
     * 获取分辨率描述
     *
     * @return
     */
    public String getResolution() {
        return mResolution;
    }

    public int getEncoderType() {
        return mEncoderType;
    }

    public void setEncoderType(int encoderType) {
        mEncoderType = encoderType;
    }

    public int getEncoderProfile() {
        return mEncoderProfile;
    }

    public void setEncoderProfile(int encoderProfile) {
        mEncoderProfile = encoderProfile;
    }

    public float getBitRate() {
        return mBitRate;
    }

    public void setBitRate(float bitRate) {
        mBitRate = bitRate;
    }

    /**
     * 帧率
     *
     * @return
     */
    public int getFps() {
        return mFps;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    /**
     * 较短边
     *
     * @return
     */
    public int getMinSide() {
        return mMinSide;
    }

    /**
     * 0表示480P
     * 1表示720P
     * 2表示1080P
     * 3表示2k/4k
     *
     * @param minSide
     */
    public void setMinSide(int minSide) {
        // Any index other than 0, 2 or 3 selects 720P, so setMinSide(720) also gives 720 and "720
        // P". For example, setMinSide(2) gives 1080 and "1080 P".
        if (minSide == 0) {
            mMinSide = SIZE_480P;
            mResolution = "480 P";
        } else if (minSide == 2) {
            mMinSide = SIZE_1080P;
            mResolution = "1080 P";
        } else if (minSide == 3) {
            mMinSide = SIZE_2K_4k;
            mResolution = "2K/4K";
        } else {
            mMinSide = SIZE_720P;
            mResolution = "720 P";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the header first, then the version-gated fields in the order readFromParcel
        // expects them, then the fields shared with header-less data.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte((byte) (isGIFMode ? 1 : 0));
        dest.writeInt(mMinGIFSide);
        dest.writeInt(videoType);

        dest.writeInt(mEncoderType);
        dest.writeInt(mEncoderProfile);
        dest.writeFloat(mBitRate);
        dest.writeInt(mFps);
        dest.writeInt(mMinSide);
        dest.writeString(mResolution);
    }

    public void readFromParcel(Parcel in) {
        // Saved so the read can rewind if the first string is not VER_TAG.
        int position = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            // Field order must match writeToParcel, where the GIF fields come before videoType.
            if (ver >= 2) {
                isGIFMode = in.readByte() == 1;
                mMinGIFSide = in.readInt();
            }
            if (ver >= 1) {
                videoType = in.readInt();
            }
        } else {
            // No header was found, so the read rewinds and the encoder type is read from where the
            // string read began. The header fields keep their defaults.
            in.setDataPosition(position);
        }

        mEncoderType = in.readInt();
        mEncoderProfile = in.readInt();
        mBitRate = in.readFloat();
        mFps = in.readInt();
        mMinSide = in.readInt();
        mResolution = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExportInfo> CREATOR = new Creator<ExportInfo>() {
        @Override
        public ExportInfo createFromParcel(Parcel in) {
            return new ExportInfo(in);
        }

        @Override
        public ExportInfo[] newArray(int size) {
            return new ExportInfo[size];
        }
    };

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    @Override
    public String toString() {
        // hashCode tells instances apart in logs, since copies made by the copy constructor have
        // equal fields.
        return "ExportInfo{" +
                "hash=" + hashCode() +
                ", mEncoderType=" + mEncoderType +
                ", mEncoderProfile=" + mEncoderProfile +
                ", mBitRate=" + mBitRate +
                ", mFps=" + mFps +
                ", mMinSide=" + mMinSide +
                ", mResolution='" + mResolution + '\'' +
                ", videoType=" + videoType +
                ", mMinGIFSide=" + mMinGIFSide +
                ", isGIFMode=" + isGIFMode +
                '}';
    }
}
