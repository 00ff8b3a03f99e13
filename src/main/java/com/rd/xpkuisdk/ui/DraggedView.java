package com.rd.xpkuisdk.ui;

public class DraggedView extends android.view.View {
}
