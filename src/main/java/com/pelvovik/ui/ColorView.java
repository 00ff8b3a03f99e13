/*
 * Draws one color swatch as either a circle or a rounded rectangle, with a highlight when checked
 * and a placeholder drawable over a dark fill when marked none. setChecked is the only setter that
 * calls invalidate, so a new color, mode or none flag shows only after the next redraw.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;

public class ColorView extends View implements Checkable {
    /**
     * Used only in drawCircle to pull the fill radius in from the edge; rectangle mode uses
     * literal 5 px insets instead.
     */
    private final int STROKE_WIDTH = 10;

    private int color = Color.RED;

    private final RectF mRectF = new RectF();
    private final Drawable mDrawableRect;
    private final Drawable mDrawableCircle;

    private final Rect mNoneRect = new Rect();

    private MODE mMODE  = MODE.Circle;
    private boolean isChecked = false;
    private boolean isNone = false;
    private final Paint mPaint;
    private final int mStrokeColor;
    private final int mCheckColor;
    private final int mBackgroundColor;
    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(5);
        // Both drawables load the same resource and are drawn only when isNone is set, over the
        // dark background fill.
        mDrawableRect = ContextCompat.getDrawable(context,R.drawable.none);
        mDrawableCircle = ContextCompat.getDrawable(context,R.drawable.none);
        mStrokeColor  = Color.parseColor("#272727");
        mCheckColor = Color.parseColor("#ffdc4d");
        mBackgroundColor = Color.parseColor("#1E1E1E");
    }


    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {

    }

    public enum MODE{
        Circle,
        Rectangle
    }


    public void setMode(MODE mode){
        mMODE = mode;
    }

    public void setColor(int color){
        this.color = color;
    }

    public void setNone(boolean isNone){
        this.isNone = isNone;
        if(isNone){
            // Marking none forces the stored color to white; clearing it later does not restore
            // the earlier color.
            color = Color.WHITE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    
        if(mMODE == MODE.Rectangle){
            drawRectangle(canvas);
        }else {
            drawCircle(canvas);
        }
    }

    private void drawRectangle(Canvas canvas){
        // When checked, a full-size rounded rect in the check color makes a frame around the
        // swatch, which is drawn 5 px inside it. If the swatch has that same color, the frame
        // turns red so the two differ.
        if(isChecked){
            mRectF.set(0,0,getWidth(),getHeight());
            if(mCheckColor == color){
                mPaint.setColor(Color.RED);
            }else {
                mPaint.setColor(mCheckColor);
            }
            canvas.drawRoundRect(mRectF,10,10,mPaint);

        }else{
            if(color == Color.BLACK){
                // An unchecked black swatch gets a stroke-color backing inset by about 3.3 px, so
                // a rim of about 1.7 px shows around the fill drawn 5 px in.
                mRectF.set(5f/1.5f,5f/1.5f,getWidth()-5f/1.5f,getHeight()-5f/1.5f);
                mPaint.setColor(mStrokeColor);
                canvas.drawRoundRect(mRectF,10,10,mPaint);
            }
        }
        mRectF.set(5,5,getWidth()-5,getHeight()-5);

        if(isNone){
            mPaint.setColor(mBackgroundColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(mRectF,10,10,mPaint);
            mNoneRect.set(5,5,getWidth()-5, getHeight() - 5);
            mDrawableRect.setBounds(mNoneRect);
            mDrawableRect.draw(canvas);
        }else{
            mPaint.setColor(color);
            canvas.drawRoundRect(mRectF, 10, 10, mPaint);
        }
    }


    private void drawCircle(Canvas canvas){
        int cx = getWidth()/2;
        int cy = getHeight()/2;
        // Example: a 60 x 60 view gives center 30 and radius 30 - 10 - 1 = 19. The check ring at
        // radius 24 with a 5 px stroke then covers 21.5 to 26.5, just outside the fill.
        int radius = Math.min(cx,cy) - STROKE_WIDTH - 1;
        // Reset clears any stroke style or width a previous draw left on the shared paint before
        // the fill.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        if(isNone){
            mPaint.setColor(mBackgroundColor);
            mPaint.setStyle(Paint.Style.FILL);
            // The none background uses radius + 5, the same radius as the check ring.
            canvas.drawCircle(cx,cy,radius + 5,mPaint);
            mNoneRect.set(5,5,getWidth()-5, getHeight() - 5);
            mDrawableCircle.setBounds(mNoneRect);
            mDrawableCircle.draw(canvas);
        }else{
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
        if(isChecked ){
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setColor(mCheckColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(5);
            canvas.drawCircle(cx, cy, radius + 5, mPaint);
        }else{
            if(color == Color.BLACK){
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setColor(mStrokeColor);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2.5f);
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
        }
    }
}
