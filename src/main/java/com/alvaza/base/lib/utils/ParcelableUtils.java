/*
 * Converts a Parcelable to a one-line Base64 string and back. The object is written into a pooled
 * Parcel and its raw bytes are encoded. Decoding reverses this through the caller's Creator, which
 * must read the fields in the order writeToParcel wrote them.
 */
package com.alvaza.base.lib.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Parcelable 与字符串互转（Parcel 序列化后 Base64），用于保存到 SharedPreferences、Intent
 */
public class ParcelableUtils {

    public static String toParcelStr(Parcelable parcelable) {
        if (parcelable == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            // NO_WRAP keeps line breaks out of the string, so it can be stored as a single value.
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            // Returns the parcel to the pool, even when writeToParcel throws.
            parcel.recycle();
        }
    }

    public static <T> T toParcelObj(String str, Parcelable.Creator<T> creator) {
        if (TextUtils.isEmpty(str) || creator == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before the
            // creator reads.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (Exception e) {
            LogUtil.w("ParcelableUtils", "toParcelObj: " + e);
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
