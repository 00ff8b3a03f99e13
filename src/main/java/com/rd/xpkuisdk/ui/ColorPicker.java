package com.rd.xpkuisdk.ui;

public class ColorPicker extends android.view.View {
}
