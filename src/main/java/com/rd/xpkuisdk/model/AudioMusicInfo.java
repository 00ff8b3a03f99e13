package com.rd.xpkuisdk.model;

public class AudioMusicInfo implements android.os.Parcelable {
}
