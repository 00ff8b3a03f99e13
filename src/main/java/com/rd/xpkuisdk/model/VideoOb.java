package com.rd.xpkuisdk.model;

public class VideoOb implements android.os.Parcelable {
}
