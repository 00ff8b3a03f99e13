package com.rd.xpkuisdk.ui;

public class ExtEditPic extends android.view.View {
}
