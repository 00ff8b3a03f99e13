/*
 * Holds three service URLs as an immutable Parcelable made through Builder. The Parcel constructor
 * reads them in the order writeToParcel writes them: type, app data, then sound.
 */
package com.dalrivio.camera.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网络资源配置：分类接口、数据接口、云音乐接口。An empty url turns its online content off.
 */
public class NetWorkConfiguration implements Parcelable {
    /**
     * 分类接口
     */
    public final String mTypeUrl;
    /**
     * 数据接口
     */
    public final String mAppDataUrl;
    /**
     * 云音乐接口；空则不显示音乐
     */
    public final String mSoundUrl;

    private NetWorkConfiguration(Builder builder) {
        mTypeUrl = builder.mTypeUrl;
        mAppDataUrl = builder.mAppDataUrl;
        mSoundUrl = builder.mSoundUrl;
    }

    public static class Builder {
        /**
         * Unset URLs stay empty strings rather than null. A setter given null stores null, and
         * writeString and readString carry that null through.
         */
        private String mTypeUrl = "";
        private String mAppDataUrl = "";
        private String mSoundUrl = "";

        public Builder setTypeUrl(String typeUrl) {
            mTypeUrl = typeUrl;
            return this;
        }

        public Builder setAppDataUrl(String appDataUrl) {
            mAppDataUrl = appDataUrl;
            return this;
        }

        public Builder setSoundUrl(String soundUrl) {
            mSoundUrl = soundUrl;
            return this;
        }

        /**
         * Each call returns a new instance, so reusing the builder leaves earlier results
         * unchanged.
         */
        public NetWorkConfiguration get() {
            return new NetWorkConfiguration(this);
        }
    }

    protected NetWorkConfiguration(Parcel in) {
        // Same order as writeToParcel; swapping two reads would silently swap two URLs.
        mTypeUrl = in.readString();
        mAppDataUrl = in.readString();
        mSoundUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTypeUrl);
        dest.writeString(mAppDataUrl);
        dest.writeString(mSoundUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetWorkConfiguration> CREATOR = new Creator<NetWorkConfiguration>() {
        @Override
        public NetWorkConfiguration createFromParcel(Parcel in) {
            return new NetWorkConfiguration(in);
        }

        @Override
        public NetWorkConfiguration[] newArray(int size) {
            return new NetWorkConfiguration[size];
        }
    };
}
