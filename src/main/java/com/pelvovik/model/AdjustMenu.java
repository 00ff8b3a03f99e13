package com.pelvovik.model;

/**
 * One adjustable parameter of an effect: its mark (the uniform's key), the title shown and the
 * current value.
 */
public class AdjustMenu {
    private final String mMark;
    private final String mTitle;
    private float mValue;

    public AdjustMenu(String mark, String title, float value) {
        mMark = mark;
        mTitle = title;
        mValue = value;
    }

    public String getMark() {
        return mMark;
    }

    public String getTitle() {
        return mTitle;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }
}
