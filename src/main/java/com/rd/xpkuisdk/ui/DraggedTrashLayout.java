package com.rd.xpkuisdk.ui;

public class DraggedTrashLayout extends android.widget.RelativeLayout {
}
