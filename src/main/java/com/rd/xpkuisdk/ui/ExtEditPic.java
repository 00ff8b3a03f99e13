package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * The text of a text picture: an edit field on a background colour, with the font file and the
 * alignment it was set to, to save them with the picture.
 */
public class ExtEditPic extends EditText {
    private String ttf = "";
    private int align;
    private int bgColor = Color.BLACK;
    private int textColorValue = Color.WHITE;
    private ArrayList<String> textLines = new ArrayList<String>();

    public ExtEditPic(Context context) {
        this(context, null);
    }

    public ExtEditPic(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(bgColor);
        super.setTextColor(textColorValue);
    }

    /** The font file; "" for the system font. */
    public String getTtf() {
        return ttf;
    }

    public void setTtf(String ttf) {
        this.ttf = ttf == null ? "" : ttf;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int color) {
        bgColor = color;
        setBackgroundColor(color);
    }

    @Override
    public void setTextColor(int color) {
        textColorValue = color;
        super.setTextColor(color);
    }

    public int getTextColorValue() {
        return textColorValue;
    }

    /** The finished lines of the text (all but the one being typed). */
    public void setTextLines(ArrayList<String> lines) {
        textLines = lines;
    }

    public ArrayList<String> getTextLines() {
        return textLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
