/*
 * Holds the five texts of the cloud music licence notice and carries them in a Parcel, for example
 * inside UIConfiguration, which stores it with writeValue. All fields are set once in the
 * constructor and only read afterwards.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云音乐授权: who the cloud music is by, the home page it comes from and the licence page, each
 * with its title, shown under the music list.
 */
public class CloudAuthorizationInfo implements Parcelable {
    /**
     * Any of the five may be null; writeString and readString carry null through unchanged.
     */
    private final String mArtist;
    private final String mHomeTitle;
    private final String mHomeUrl;
    private final String mAuthorizationTitle;
    private final String mAuthorizationUrl;

    public CloudAuthorizationInfo(String artist, String homeTitle, String homeUrl,
                                  String authorizationTitle, String authorizationUrl) {
        mArtist = artist;
        mHomeTitle = homeTitle;
        mHomeUrl = homeUrl;
        mAuthorizationTitle = authorizationTitle;
        mAuthorizationUrl = authorizationUrl;
    }

    /**
     * Must read the strings in the order writeToParcel writes them: artist, home title, home url,
     * licence title, licence url. A swap would put a title where an address is expected.
     */
    protected CloudAuthorizationInfo(Parcel in) {
        mArtist = in.readString();
        mHomeTitle = in.readString();
        mHomeUrl = in.readString();
        mAuthorizationTitle = in.readString();
        mAuthorizationUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mArtist);
        dest.writeString(mHomeTitle);
        dest.writeString(mHomeUrl);
        dest.writeString(mAuthorizationTitle);
        dest.writeString(mAuthorizationUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks up this public static field by name to rebuild the object from a Parcel,
     * including when UIConfiguration reads it back with readValue.
     */
    public static final Creator<CloudAuthorizationInfo> CREATOR = new Creator<CloudAuthorizationInfo>() {
        @Override
        public CloudAuthorizationInfo createFromParcel(Parcel in) {
            return new CloudAuthorizationInfo(in);
        }

        @Override
        public CloudAuthorizationInfo[] newArray(int size) {
            return new CloudAuthorizationInfo[size];
        }
    };

    public String getArtist() {
        return mArtist;
    }

    public String getHomeTitle() {
        return mHomeTitle;
    }

    public String getHomeUrl() {
        return mHomeUrl;
    }

    public String getAuthorizationTitle() {
        return mAuthorizationTitle;
    }

    public String getAuthorizationUrl() {
        return mAuthorizationUrl;
    }
}
