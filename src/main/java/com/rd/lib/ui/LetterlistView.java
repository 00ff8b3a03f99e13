/*
 * Vertical index strip that draws a default list of 28 labels in equal-height rows and highlights
 * the one under the finger. dispatchTouchEvent maps the touch y to a row, stores it in
 * selectedIndex and sets pressed. onDraw reads both: it paints a grey background while pressed and
 * the selected label in teal.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LetterlistView extends View {


    OnLetterSelectedListener listener;

    public interface OnLetterSelectedListener {
    }

    // 选中的索引
    int selectedIndex = -1;

    Paint paint = new Paint();

    boolean pressed = false;
    // 默认字母表
    String[] letters = new String[]{"*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public LetterlistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LetterlistView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * 13 scaled to pixels by screen density, so 39 px at density 3.
     */
    private float textSize = 13 * getResources().getDisplayMetrics().density;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pressed) {
            canvas.drawColor(Color.parseColor("#EDEDED"));
        }
        int height = getHeight() - (getPaddingTop() + getPaddingBottom());
        int width = getWidth() - (getPaddingLeft() + getPaddingRight());

        // Integer division: a 560 px content area gives 20 px rows, and any remainder is left
        // empty at the bottom.
        int singleHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {
            paint.setTextSize(textSize);

            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);

            if (i == selectedIndex) {
                paint.setColor(Color.rgb(0, 190, 190));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2 + getPaddingLeft();
            // The baseline sits at the bottom of each row; in the 20 px example, label 2 is drawn
            // at y = 60 plus the top padding.
            float yPos = singleHeight * i + singleHeight + getPaddingTop();
            canvas.drawText(letters[i], xPos, yPos, paint);
            // Resetting keeps the highlight colour and bold flag from carrying over to the next
            // label.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelected = selectedIndex;
        final OnLetterSelectedListener listener = this.listener;
        // Uses the full view height without padding: y = 100 on a 560 px view gives 100/560*28 =
        // 5, the "E".
        final int index = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // 点击后对应的按钮要改变颜色
                if (oldSelected != index && listener != null) {
                    // The range check ignores touches above or below the strip. Selection also
                    // changes only while a listener is set.
                    if (index >= 0 && index < letters.length) {
                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                // 重置颜色
                selectedIndex = -1;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // 点击的是不一样的字母表
                if (oldSelected != index && listener != null) {
                    if (index >= 0 && index < letters.length) {
                        selectedIndex = index;// 选中改变
                        invalidate();
                    }
                }
                break;
        }

        // Returning true consumes every touch event, so the whole gesture stays with this view.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
