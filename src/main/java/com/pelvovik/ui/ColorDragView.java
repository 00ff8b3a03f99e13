/*
 * Draws a horizontal strip of color swatches, one fixed-width cell for each entry of colorArr, and
 * tracks a selected index set by touch or by value. onLayout fills mRects with each cell's bounds,
 * and onDraw paints a circle per cell plus, when enabled, a rounded frame on the selected cell. On
 * down a probe rectangle is centered under the finger; a tap, fling or release maps it back to a
 * cell, which becomes mIndex and goes to the IColorListener unless the gesture scrolled.
 * setSelectColor selects by value and returns a scroll offset for an enclosing scroller.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 颜色控件
 */
public class ColorDragView extends View {

    /**
     * init replaces this with the built-in palette when it is null or empty, and sizes mRects from
     * its length.
     */
    protected int[] colorArr;

    private final Paint mPaint = new Paint();
    /**
     * Starts at 3. A value of -1 means setSelectColor found no match, and it stays so until the
     * next layout clamps it back into range.
     */
    private int mIndex = 3;

    private final Paint mSelectPaint = new Paint();

    private final int mItemWidth = CoreUtils.dpToPixel(32);
    private final int mRadius = CoreUtils.dpToPixel(25);
    private final int mPading = CoreUtils.dpToPixel(6);


    private Rect[] mRects = null;

    /**
     * Probe rectangle: onDown shifts it under the finger and setIndex maps it back to a cell.
     */
    private Rect mCurrentCheckedRect = new Rect();
    private int mHalfItemWidth;
    private PaintFlagsDrawFilter mFilter;
    private final int mRoundRadius = CoreUtils.dpToPixel(16);
    private boolean mIsShowSelect = false;
    private final RectF mRectF = new RectF();
    private GestureDetector mGesDetector;
    /**
     * True from onDown until onActionUp runs, so the UP branch in onTouchEvent selects only if no
     * tap or fling callback already did.
     */
    private boolean mIsForced = false;
    private ColorPicker.IColorListener mColorListener;
    private float mXPosition = -1;
    /**
     * Set by onScroll and cleared on down and after UP; while it is set, setLocation still updates
     * the index but does not notify the listener.
     */
    private boolean mIsMove = false;

    private int mWidth;

    private void init(Context context) {
        if (colorArr == null || colorArr.length == 0) {
            colorArr = new int[]{
                    Color.parseColor("#ffffff"),Color.parseColor("#cccccc"),Color.parseColor("#999999"),Color.parseColor("#666666"),Color.parseColor("#000000"),
                    Color.BLUE,
                    Color.parseColor("#ffcdd2"),Color.parseColor("#ff8a80"),Color.parseColor("#fe5252"),Color.parseColor("#fe0000"),Color.parseColor("#ff1838"),Color.parseColor("#b61c1c"),
                    Color.parseColor("#ffd9c6"),Color.parseColor("#ffb18b"),Color.parseColor("#fa864b"),Color.parseColor("#ff7101"),Color.parseColor("#ab4a37"),
                    Color.parseColor("#f9f3c3"),Color.parseColor("#fff589"),Color.parseColor("#ffde00"),Color.parseColor("#ffbf17"),Color.parseColor("#ab7433"),
                    Color.parseColor("#ffd9e8"),Color.parseColor("#ffaac1"),Color.parseColor("#ff619c"),Color.parseColor("#fb00ff"),Color.parseColor("#fe287e"),Color.parseColor("#8f1e4a"),
                    Color.parseColor("#e7e2ff"), Color.parseColor("#c5c4fe"),Color.parseColor("#85808e"),Color.parseColor("#9055ff"),Color.parseColor("#42369a"),
                    Color.parseColor("#b7dcf6"), Color.parseColor("#8fc2f4"),Color.parseColor("#479df4"),Color.parseColor("#047afe"),Color.parseColor("#0024ff"),Color.parseColor("#2d5094"),
                    Color.parseColor("#c0f1f5"),Color.parseColor("#96e6ed"),Color.parseColor("#61dce4"),Color.parseColor("#00cce5"),Color.parseColor("#016f88"),
                    Color.parseColor("#d3f1e9"),Color.parseColor("#b6f5cb"),Color.parseColor("#69f0ae"),Color.parseColor("#00e676"),Color.parseColor("#00ff55"),Color.parseColor("#19893f"),
                    Color.parseColor("#e9eac8"),Color.parseColor("#c3cf47"),Color.parseColor("#899523"),Color.parseColor("#517933"),Color.parseColor("#3c5c37"),
                    Color.parseColor("#dad0ce"),Color.parseColor("#b3a6a0"),Color.parseColor("#88776d"),Color.parseColor("#6b5a50"),Color.parseColor("#4a4138"),
                    Color.parseColor("#efd2cc"),Color.parseColor("#d37971"),Color.parseColor("#a64f58"),
                    Color.parseColor("#f0c195"),Color.parseColor("#dd9775"),Color.parseColor("#bb7d56"),
                    Color.parseColor("#e9d8a4"),Color.parseColor("#edc654"),Color.parseColor("#c9a562"),
                    Color.parseColor("#c0c37e"),Color.parseColor("#899b73"),Color.parseColor("#4f6f58"),
                    Color.parseColor("#70a19d"),Color.parseColor("#009488"),Color.parseColor("#277f73"),
                    Color.parseColor("#90c2cd"),Color.parseColor("#70bec2"),Color.parseColor("#177e9d"),
                    Color.parseColor("#a4bdd3"),Color.parseColor("#6b8fc1"),Color.parseColor("#465773"),
                    Color.parseColor("#ceb7c9"),Color.parseColor("#a9a3a8"),Color.parseColor("#7e526d")};
        }

        // One Rect per color, allocated once here and filled in onLayout.
        mRects = new Rect[colorArr.length];
        for (int i = 0; i < mRects.length; i++) {
            mRects[i] = new Rect();
        }
        mPaint.setAntiAlias(true);
        mFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setStrokeWidth(5);
        mSelectPaint.setColor(ContextCompat.getColor(context, R.color.color_drag));
        // Half the screen width, which setSelectColor subtracts so the selected cell lands
        // mid-screen.
        mWidth = CoreUtils.getMetrics().widthPixels / 2;
        mGesDetector = new GestureDetector(context, new pressGestureListener());
    }

    /**
     * Returns a horizontal scroll offset that centers the selected swatch: index * (item width +
     * padding) - half screen, floored at 0. At density 3 (96 px items, 18 px padding) on a 1080 px
     * screen, index 10 gives 1140 - 540 = 600. With no match the previous index is used.
     */
    public int setSelectColor(int selectColor) {
        int old = mIndex;
        // An unmatched color leaves mIndex at -1: onDraw skips the frame and getColor returns
        // black until the next layout clamps the index to 0.
        mIndex = -1;
        for (int i = 0; i < colorArr.length; i++) {
            if (colorArr[i] == selectColor) {
                mIndex = i;
                break;
            }
        }
        invalidate();
        if( mIndex >= 0) {
            old = mIndex * (mItemWidth + mPading) - mWidth;
        } else {
            old = old * (mItemWidth + mPading) - mWidth;
        }
        return Math.max(old, 0);
    }

    public ColorDragView(Context context) {
        this(context, null);
    }

    public ColorDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mFilter);
        final int n = mRects.length;
        for (int i = 0; i < n; i++) {
            mRectF.set(mRects[i]);

            // Black swatches get a white disc 1 px larger drawn first, which leaves a thin white
            // rim around them.
            if(colorArr[i] == Color.BLACK) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mRadius / 2f + 1, mPaint);
            }
            mPaint.setColor(colorArr[i]);
            canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), mRadius / 2f, mPaint);
        }
        // 画滑动的选中框
        if (mIsShowSelect) {
            if (mIndex < 0 || mIndex >= (mRects.length)) {
                return;
            }

            // 绘制方框
            mRectF.set(mRects[mIndex]);
            canvas.drawRoundRect(mRectF, mRoundRadius, mRoundRadius, mSelectPaint);
        }
    }

    public void setShowSelect(boolean isShow) {
        this.mIsShowSelect = isShow;
    }

    // initialize the size of the view
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width is item width plus padding, times color count. Height is the spec size whatever its mode.
        setMeasuredDimension((mItemWidth + mPading) * colorArr.length, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mHalfItemWidth = mItemWidth / 2;
        int x = 0;
        for (int i = 0, n = colorArr.length; i < n; i++) {
            // Each cell is inset by a quarter of the padding on every side. At density 3 (96 px
            // item, 18 px padding, 18 / 4 = 4) cell i spans x from 114i + 4 to 114i + 92.
            mRects[i].set(x + (mPading /4) , 0 + (mPading / 4),
                    x + mItemWidth - (mPading /4), (getHeight() - (mPading / 4)));
            x += mItemWidth + mPading;
        }
        // 偏移方框
        mIndex = Math.max(0 , Math.min(mIndex, mRects.length -1));
        mCurrentCheckedRect.set(mRects[mIndex]);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private long mDownTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN ) {
            // A down within 400 ms of the last accepted down is refused. Returning false on
            // ACTION_DOWN means the rest of that gesture is not delivered here, so rapid second
            // taps are dropped.
            if(System.currentTimeMillis() - mDownTime < 400) {
                return false;
            }
            mDownTime = System.currentTimeMillis();
        }
        // The detector runs before the UP branch, so on a tap onSingleTapUp has already called
        // onActionUp and cleared mIsForced, and the branch below skips a second selection.
        mGesDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            performClick();
            if(mIsForced) {
                mXPosition = event.getX();
                onActionUp();
            }
            mIsMove = false;
        }
        invalidate();
        return true;
    }

    // up or click
    private void onActionUp() {
        mIsForced = false;
        setIndex();
    }

    private void setIndex() {
        for (int i = 0; i < mRects.length; i++) {
        	Rect rect = mRects[i];
            // Picks the first cell whose bounds, widened by half an item on each side, hold the
            // probe. Example at density 3: a down at x = 300 moves the 88 px probe to 252..340;
            // cell 1 fails (340 >= 254), and cell 2 passes (252 >= 184 and 340 < 368).
            if (mCurrentCheckedRect.left >= rect.left - mHalfItemWidth && mCurrentCheckedRect.right < rect.right + mHalfItemWidth ) {
                mIndex = i;
                break;
            }
        }
        setLocation();
    }

    private void setLocation() {
        if (mIndex < 0) {
            return;
        }
        // have to new rect, otherwise it will follow mRects[mIndex] move
        Rect rect = mRects[mIndex];
        mCurrentCheckedRect = new Rect(rect);
        if (mColorListener != null && ! mIsMove) {
            mColorListener.getColor(colorArr[mIndex], mIndex);
        }
    }

    public int getColor() {
        if(colorArr != null && mIndex >= 0 && colorArr.length > mIndex) {
            return colorArr[mIndex];
        }
        // Black is the fallback when there is no valid index or no palette.
        return Color.BLACK;
    }

    public void setColorChangedListener(ColorPicker.IColorListener listener) {
       mColorListener = listener;
    }

    private class pressGestureListener extends GestureDetector.SimpleOnGestureListener {
        //call while sliding
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mIsMove = true;
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            mIsMove = false;
            mIsForced = true;
            mXPosition = e.getX();
            // Centers the probe horizontally on the finger; its width stays that of the last
            // selected cell.
            mCurrentCheckedRect.offsetTo((int)mXPosition - mItemWidth/2,mCurrentCheckedRect.top);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Ends selection at once; if scrolling came before, onScroll has set mIsMove, so no
            // color is reported.
            onActionUp();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mXPosition = e.getX();
            onActionUp();
            // onTouchEvent ignores the detector's result and consumes the event anyway.
            return false;
        }
    }
}
