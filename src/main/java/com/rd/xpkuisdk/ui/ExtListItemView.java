package com.rd.xpkuisdk.ui;

public class ExtListItemView extends android.view.View {
}
