package com.rd.xpkuisdk.model;

public class ExtPicInfo implements android.os.Parcelable {
}
