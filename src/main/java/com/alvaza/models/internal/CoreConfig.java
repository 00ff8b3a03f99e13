/*
 * An immutable value object: all five fields are final and set once, either from the constructor
 * arguments or from a Parcel. It is parcelled as four strings followed by one byte for the
 * boolean, and the Parcel constructor must read them back in that exact order, or every later
 * field shifts. The getters only return the stored values and apply no checks, so null or empty
 * strings pass through unchanged.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The arguments CoreHelper was initialized with, kept so that the SDK can initialize itself again
 * in a new process.
 */
public class CoreConfig implements Parcelable {

    private final String rootPath;
    private final String appKey;
    private final String appSecret;
    private final String licenseKey;
    /**
     * Parcelled as a single byte of 1 or 0.
     */
    private final boolean forceSWDecoder;

    public CoreConfig(String rootPath, String appKey, String appSecret, String licenseKey,
                      boolean forceSWDecoder) {
        this.rootPath = rootPath;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.licenseKey = licenseKey;
        this.forceSWDecoder = forceSWDecoder;
    }

    protected CoreConfig(Parcel in) {
        rootPath = in.readString();
        appKey = in.readString();
        appSecret = in.readString();
        licenseKey = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 0 or 1.
        forceSWDecoder = in.readByte() != 0;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay in step with the Parcel constructor.
        dest.writeString(rootPath);
        dest.writeString(appKey);
        dest.writeString(appSecret);
        dest.writeString(licenseKey);
        dest.writeByte((byte) (forceSWDecoder ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoreConfig> CREATOR = new Creator<CoreConfig>() {
        @Override
        public CoreConfig createFromParcel(Parcel in) {
            return new CoreConfig(in);
        }

        @Override
        public CoreConfig[] newArray(int size) {
            return new CoreConfig[size];
        }
    };
}
