package com.rd.xpkuisdk.ui;

public class ExtColorPicker extends android.view.View {
}
