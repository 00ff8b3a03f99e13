/*
 * Draws a trimming bar: a white band between two draggable handle bitmaps, with a background
 * bitmap drawn over the band. init runs after every layout pass; it loads the bitmaps and places
 * the handles at the far edges of the view. onTouchEvent picks the touched handle on ACTION_DOWN,
 * moves that handle's inner edge on ACTION_MOVE and redraws. On ACTION_UP it reports the selected
 * range to the UpListener as fractions of the track between the handles. whiteLeft, whiteRight,
 * leftRect and rightRect are the shared state: the rects are the hit areas, rebuilt from the edges
 * after each move.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.R;

/**
 * 用于音乐裁剪
 */
public class CropMusicView extends View {
    private Bitmap bgBitmap;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Paint mPaint;
    /**
     * Hit areas of the handles; after each move leftRect.right equals whiteLeft and rightRect.left
     * equals whiteRight.
     */
    private Rect leftRect, rightRect;
    private Rect whiteRect;

    /**
     * Inner edges of the white band in view pixels: the left handle ends at whiteLeft and the
     * right handle starts at whiteRight.
     */
    private int whiteLeft = 0, whiteRight = 0;
    private boolean leftCanMove = false;
    private boolean rightCanMove = false;

    /**
     * Last touch X seen for each handle, so each move adds only the change since the previous
     * event.
     */
    private int startLeftX = 0;
    private int startRightX = 0;

    private UpListener upListener;

    public CropMusicView(Context context) {
        this(context, null);
    }

    public CropMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout, so any layout pass puts both handles back at the view's edges;
        // getWidth() has its real value here.
        init();
    }

    public void init() {
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.duikouxing_ripple);
        leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.duikouxing_left);
        rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.duikouxing_right);
        whiteLeft = leftBitmap.getWidth();
        leftRect = new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight());

        whiteRight = getWidth() - rightBitmap.getWidth();

        rightRect = new Rect(getWidth() - rightBitmap.getWidth(), 0, getWidth(), leftBitmap.getHeight());

        whiteRect = new Rect();
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmaps stay null until the first layout has run init, which also creates whiteRect
        // and mPaint.
        if (leftBitmap != null && rightBitmap != null && bgBitmap != null) {
            whiteRect.set(whiteLeft, 0, whiteRight, getHeight());
            canvas.drawRect(whiteRect, mPaint);
            // The background bitmap is drawn after the white band and over it, then the handles go
            // on top.
            canvas.drawBitmap(bgBitmap, 0, 0, null);
            // The left handle is placed so that its right edge sits on whiteLeft.
            canvas.drawBitmap(leftBitmap, whiteLeft - leftBitmap.getWidth(), 0, null);
            canvas.drawBitmap(rightBitmap, whiteRight, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The comparisons are strict, so a touch exactly on a rect border selects neither
                // handle.
                leftCanMove = (event.getX() > leftRect.left && event.getX() < leftRect.right
                        && event.getY() > leftRect.top && event.getY() < leftRect.bottom);
                rightCanMove = (event.getX() > rightRect.left && event.getX() < rightRect.right
                        && event.getY() > rightRect.top && event.getY() < rightRect.bottom);
                if (leftCanMove)
                    startLeftX = (int) event.getX();
                if (rightCanMove)
                    startRightX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (leftCanMove) { // 说明左边

                    // If the handles have met, the left edge snaps to one pixel left of whiteRight
                    // instead of following the finger.
                    if (leftRect.right < rightRect.left)
                        whiteLeft = (int) (whiteLeft + (event.getX() - startLeftX));
                    else
                        whiteLeft = whiteRight - 1;
                    if (whiteLeft >= whiteRight) {
                        whiteLeft = whiteRight - 1;
                    }
                    // Keeps the left handle fully inside the view; with a 40 px handle, a drag to
                    // whiteLeft 25 becomes 40.
                    if (whiteLeft < leftBitmap.getWidth()) {
                        whiteLeft = leftBitmap.getWidth();
                    }
                    leftRect = new Rect(whiteLeft - leftBitmap.getWidth(), 0, whiteLeft , leftBitmap.getHeight());
                    startLeftX = (int) event.getX();
                    invalidate();

                }
                if (rightCanMove) {

                    if (leftRect.right < rightRect.left)
                        whiteRight = (int) (whiteRight + (event.getX() - startRightX));
                    else
                        whiteRight = whiteLeft + 1;
                    if (whiteRight <= whiteLeft) {
                        whiteRight = whiteLeft + 1;
                    }

                    // The right edge may not pass the point where the right handle would leave the
                    // view's width.
                    if (whiteRight > getWidth() - rightBitmap.getWidth()) {
                        whiteRight = getWidth() - rightBitmap.getWidth();
                    }
                    rightRect = new Rect(whiteRight , 0, whiteRight + rightBitmap.getWidth(),
                            leftBitmap.getHeight());
                    startRightX = (int) event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (upListener != null && (leftCanMove || rightCanMove)) {
                    // Example: width 1000 and two 50 px handles give a 900 px track; whiteLeft 230
                    // and whiteRight 680 give span 450/900 = 0.5 and start 180/900 = 0.2.
                    float whiteCurrentWidth = whiteRight - whiteLeft;
                    float rightSpace = getWidth() - leftBitmap.getWidth() - rightBitmap.getWidth();
                    float span = (whiteCurrentWidth) / rightSpace;
                    float start = (float) (whiteLeft - leftBitmap.getWidth()) / rightSpace;
                    upListener.onUp(span, start);
                }
                break;
        }
        // Consuming every event keeps the ACTION_MOVE and ACTION_UP events coming to this view.
        return true;
    }


    public void setUpListener(UpListener upListener) {
        this.upListener = upListener;
    }

    public interface UpListener {
        /**
         * 保存手势抬起的时候的裁剪比例数据
         *
         * @param span  截取长度变量
         * @param start 偏移量
         */
        void onUp(float span, float start);
    }
}
