package com.rd.xpkuisdk.crop2;

public class CropView extends android.view.View {
}
