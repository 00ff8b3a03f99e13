/*
 * Holds the video export settings (short side, bit rate, frame rate, watermark, and whether the
 * host takes over before export) and carries them across process or intent boundaries as a
 * Parcelable. Instances come only from the nested Builder, which fills one object in place, or
 * from a Parcel through CREATOR. The Parcel constructor and writeToParcel must keep the same field
 * order: three ints, then two bytes.
 */
package com.pelvovik.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 导出的配置
 */
public class ExportConfiguration implements Parcelable {

    /**
     * 默认: 短边 720, 4 Mbps, 30 帧
     */
    private int mVideoMinSide = 720;
    private int mVideoBitRateBps = 4 * 1000 * 1000;
    private int mVideoFrameRate = 30;
    private boolean mWatermark = false;
    /**
     * 导出前交给宿主 (IExportCallBack), 由宿主继续导出
     */
    private boolean mUseCustomExportGuide = false;

    /**
     * Private, so callers start from Builder and keep the defaults above until a setter changes
     * them.
     */
    private ExportConfiguration() {
    }

    public int getVideoMinSide() {
        return mVideoMinSide;
    }

    public int getVideoBitRateBps() {
        return mVideoBitRateBps;
    }

    public int getVideoFrameRate() {
        return mVideoFrameRate;
    }

    /**
     * 是否加水印
     */
    public boolean isWatermark() {
        return mWatermark;
    }

    public boolean isUseCustomExportGuide() {
        return mUseCustomExportGuide;
    }

    public static class Builder {
        /**
         * One object is filled in place, and get() hands back this same instance rather than a
         * copy, so setter calls made after get() still change it.
         */
        private final ExportConfiguration mConfiguration = new ExportConfiguration();

        public Builder setVideoMinSide(int minSide) {
            mConfiguration.mVideoMinSide = minSide;
            return this;
        }

        public Builder setVideoBitRateBps(int bitRate) {
            mConfiguration.mVideoBitRateBps = bitRate;
            return this;
        }

        public Builder setVideoFrameRate(int frameRate) {
            mConfiguration.mVideoFrameRate = frameRate;
            return this;
        }

        public Builder setWatermark(boolean watermark) {
            mConfiguration.mWatermark = watermark;
            return this;
        }

        public Builder setUseCustomExportGuide(boolean custom) {
            mConfiguration.mUseCustomExportGuide = custom;
            return this;
        }

        public ExportConfiguration get() {
            return mConfiguration;
        }
    }

    /**
     * Reads in the order writeToParcel writes: the short side, bit rate and frame rate as ints,
     * then the watermark and host-guide flags as bytes, where any nonzero byte means true.
     */
    protected ExportConfiguration(Parcel in) {
        mVideoMinSide = in.readInt();
        mVideoBitRateBps = in.readInt();
        mVideoFrameRate = in.readInt();
        mWatermark = in.readByte() != 0;
        mUseCustomExportGuide = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVideoMinSide);
        dest.writeInt(mVideoBitRateBps);
        dest.writeInt(mVideoFrameRate);
        // Each boolean takes one byte, 1 for true and 0 for false, to match the != 0 test when
        // reading.
        dest.writeByte((byte) (mWatermark ? 1 : 0));
        dest.writeByte((byte) (mUseCustomExportGuide ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks up this public static field by name to rebuild an ExportConfiguration
     * from a Parcel.
     */
    public static final Creator<ExportConfiguration> CREATOR = new Creator<ExportConfiguration>() {
        @Override
        public ExportConfiguration createFromParcel(Parcel in) {
            return new ExportConfiguration(in);
        }

        @Override
        public ExportConfiguration[] newArray(int size) {
            return new ExportConfiguration[size];
        }
    };
}
