package com.rd.xpkuisdk.ui;

public class MultiLineRadioGroup extends android.widget.LinearLayout {
}
