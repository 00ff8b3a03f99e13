package com.rd.xpkuisdk.crop;

public class CropView extends android.view.View {
}
