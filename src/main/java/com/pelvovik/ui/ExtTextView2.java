/*
 * A TextView subclass that adds no behavior: three constructors call an empty init, the
 * four-argument one skips it, and the setText and onDraw overrides only delegate to TextView.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class ExtTextView2 extends TextView {

    public ExtTextView2(Context context) {
        super(context);
        init(context);
    }

    public ExtTextView2(Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtTextView2(Context context, @Nullable  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ExtTextView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Empty hook; code added here would run from every constructor except the four-argument one.
     */
    private void init(Context context){
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
