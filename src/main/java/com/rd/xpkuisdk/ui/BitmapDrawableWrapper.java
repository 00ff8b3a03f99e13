package com.rd.xpkuisdk.ui;

public class BitmapDrawableWrapper extends android.graphics.drawable.BitmapDrawable {
}
