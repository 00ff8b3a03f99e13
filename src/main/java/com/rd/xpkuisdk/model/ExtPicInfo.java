/*
 * Mutable holder of one text picture's look: text and background colours, the text, the ttf
 * string, an alignment value, and three picker positions (fontPosition, bgColorIndex,
 * textColorIndex) kept beside the values they select. It is Parcelable so it can pass between
 * screens, and VideoOb carries and parcels one per item.
 */
package com.rd.xpkuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The settings of an ext-pic (a picture of text): colours, text, font and alignment, and the
 * pickers' positions to show them again.
 */
public class ExtPicInfo implements Parcelable {
    /**
     * Colour values as ints; the matching picker positions are stored separately in textColorIndex
     * and bgColorIndex.
     */
    private int textColor;
    private int bgColor;
    private String text;
    private String ttf;
    private int align;
    private int fontPosition;
    private int bgColorIndex;
    private int textColorIndex;

    /**
     * Colour values and their picker indexes arrive as separate arguments, and nothing here checks
     * that an index matches its colour; each setter changes only its own field.
     */
    public ExtPicInfo(int textColor, int bgColor, String text, String ttf, int align, int fontPosition,
                      int bgColorIndex, int textColorIndex) {
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.text = text;
        this.ttf = ttf;
        this.align = align;
        this.fontPosition = fontPosition;
        this.bgColorIndex = bgColorIndex;
        this.textColorIndex = textColorIndex;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public String getText() {
        return text;
    }

    public String getTtf() {
        return ttf;
    }

    public int getAlign() {
        return align;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTtf(String ttf) {
        this.ttf = ttf;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getFontPosition() {
        return fontPosition;
    }

    public void setFontPosition(int fontPosition) {
        this.fontPosition = fontPosition;
    }

    public int getBgColorIndex() {
        return bgColorIndex;
    }

    public void setBgColorIndex(int bgColorIndex) {
        this.bgColorIndex = bgColorIndex;
    }

    public int getTextColorIndex() {
        return textColorIndex;
    }

    public void setTextColorIndex(int textColorIndex) {
        this.textColorIndex = textColorIndex;
    }

    /**
     * Reads the eight fields in writeToParcel's order: two colour ints, text, ttf, then align,
     * fontPosition, bgColorIndex, textColorIndex; both sides must change together or every later
     * field shifts.
     */
    protected ExtPicInfo(Parcel in) {
        textColor = in.readInt();
        bgColor = in.readInt();
        text = in.readString();
        ttf = in.readString();
        align = in.readInt();
        fontPosition = in.readInt();
        bgColorIndex = in.readInt();
        textColorIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(textColor);
        dest.writeInt(bgColor);
        dest.writeString(text);
        dest.writeString(ttf);
        dest.writeInt(align);
        dest.writeInt(fontPosition);
        dest.writeInt(bgColorIndex);
        dest.writeInt(textColorIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this static field by name to rebuild an ExtPicInfo, including when
     * VideoOb reads one with readParcelable.
     */
    public static final Creator<ExtPicInfo> CREATOR = new Creator<ExtPicInfo>() {
        @Override
        public ExtPicInfo createFromParcel(Parcel in) {
            return new ExtPicInfo(in);
        }

        @Override
        public ExtPicInfo[] newArray(int size) {
            return new ExtPicInfo[size];
        }
    };
}
